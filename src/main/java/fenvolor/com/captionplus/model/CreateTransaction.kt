/*
 * Gson reads a reply carrying a success flag and a message.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CreateTransaction(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
