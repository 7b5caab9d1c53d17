/*
 * Gson maps the JSON "message" and "success" keys onto these two properties.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ReportPojo(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
