/*
 * Wraps a category-list response: the parsed categories plus a success flag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class HashtagCategoryPojo(
    @SerializedName("details")
    val details: List<HashtagCategory>,
    @SerializedName("success")
    val success: Boolean
)
