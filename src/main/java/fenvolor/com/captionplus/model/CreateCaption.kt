/*
 * Holds a caption-creation reply: message, success flag and the caption details it returns.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CreateCaption(
        @SerializedName("caption_details")
        val captionDetails: CaptionDetails,
        @SerializedName("message")
        val message: String,
        @SerializedName("success")
        val success: Boolean
)
