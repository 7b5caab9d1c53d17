/*
 * Gson binds the JSON "message" and "success" keys to these two properties.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ReportResponse(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
