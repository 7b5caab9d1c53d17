/*
 * Wraps a caption list response: Gson fills captionData from the JSON "details" array, next to the
 * message text and success flag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CaptionPojo(
    @SerializedName("details")
    val captionData: List<CaptionData>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
