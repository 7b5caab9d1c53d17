/*
 * Wraps a category-list reply: the details array, the server's message and a success flag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CaptionCategoryPojo(
    @SerializedName("details")
    val categoryData: List<CaptionCategory>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
