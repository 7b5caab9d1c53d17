package fenvolor.com.captionplus.model

class SearchHistoryModel(searchWord: String, type: String) {
    /**
     * Stamped once at construction, in epoch milliseconds, not when the search is stored.
     */
    var createdAt = System.currentTimeMillis()
    var searchWord = searchWord
    var type = type
}
