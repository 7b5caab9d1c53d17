/*
 * Response model parsed by Gson, holding a message, a list of report type names and a success
 * flag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class Reports(
    @SerializedName("message")
    val message: String,
    @SerializedName("report_types")
    val reportTypes: List<String>,
    @SerializedName("success")
    val success: Boolean
)
