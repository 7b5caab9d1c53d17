/*
 * Event object that wraps a single SearchHistoryModel search entry.
 */
package fenvolor.com.captionplus.model

data class SearchEvent(val search:SearchHistoryModel)
