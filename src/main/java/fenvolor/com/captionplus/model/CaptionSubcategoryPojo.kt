/*
 * Maps a subcategory response: the JSON "details" array becomes subcategoryData and "success"
 * becomes the flag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CaptionSubcategoryPojo(
    @SerializedName("details")
    val subcategoryData: List<SubcategoryData>,
    @SerializedName("success")
    val success: Boolean
)
