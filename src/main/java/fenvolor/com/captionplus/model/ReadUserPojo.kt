/*
 * Gson maps a response's success flag, message and UserModel list onto these fields.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ReadUserPojo(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("details")
    val details: List<UserModel>
)
