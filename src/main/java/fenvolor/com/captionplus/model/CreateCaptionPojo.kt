/*
 * Holds only a reply's message and success flag, with no details.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CreateCaptionPojo(
        @SerializedName("message")
        val message: String,
        @SerializedName("success")
        val success: Boolean
)
