/*
 * Room row for the SearchModel table, storing a search word with its type.
 */
package fenvolor.com.captionplus.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "SearchModel")
class SearchHistoryModel(searchWord: String, type: String) {
    /**
     * The key is the creation time in milliseconds, so two entries created in the same millisecond
     * get the same key.
     */
    @PrimaryKey
    var createdAt = System.currentTimeMillis()
    var searchWord = searchWord
    var type = type
}
