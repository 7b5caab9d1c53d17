/*
 * Gson reads the reply's success flag and its details array into banners.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class BannerPojo(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("details")
    val banners: List<Banner>
)
