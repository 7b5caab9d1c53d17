/*
 * Maps a JSON object's "en" key to one text string.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class Description(
    @SerializedName("en")
    val en: String
)
