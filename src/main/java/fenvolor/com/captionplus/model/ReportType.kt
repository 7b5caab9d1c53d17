/*
 * Gson binds the JSON "details" string array to types, alongside the message and success fields.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ReportType(
    @SerializedName("details")
    val types: List<String>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
