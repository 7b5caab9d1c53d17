package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * Each detail carries the same main_img and thumbnail keys as CustomisedGenreList.
 */
data class ReadGenre(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("details")
    val details: List<CustomisedGenreList>
)
