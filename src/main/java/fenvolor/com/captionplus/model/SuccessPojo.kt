/*
 * Gson reads the message and success keys through annotations on the backing fields.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class SuccessPojo(

    @field:SerializedName("message")
    val message: String,

    @field:SerializedName("success")
    val success: Boolean
)
