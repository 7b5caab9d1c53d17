/*
 * Gson target for a JSON object carrying only a message and a success flag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class UpdateCaptionPojo(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
