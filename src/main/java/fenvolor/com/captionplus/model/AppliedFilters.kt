package fenvolor.com.captionplus.model

import java.io.Serializable

/**
 * One caption filter: filterKey and filterValue are sent with the caption request, filterName is
 * the label the user picked, and optype is "Add" or "Remove". Serializable, since the applied list
 * is handed to the filters sheet in its arguments.
 */
data class AppliedFilters(
    val filterKey: String,
    val filterValue: String,
    val filterName: String,
    val optype: String
) : Serializable
