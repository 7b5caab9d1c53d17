/*
 * Holds main image and thumbnail strings read from JSON by Gson.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

class CustomisedGenreList(
    @SerializedName("main_img")
    val mainImg: String,
    @SerializedName("thumbnail")
    val thumbnail: String
)
