/*
 * Gson response wrapper holding Story items from details, plus message and success fields.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class NewStoryPojo(
    @SerializedName("details")
    val details: List<Story>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
