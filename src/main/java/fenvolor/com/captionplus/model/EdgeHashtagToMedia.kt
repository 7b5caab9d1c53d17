/*
 * Reads a JSON count as Long, so values beyond Int range still fit.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class EdgeHashtagToMedia(
    @SerializedName("count")
    val count: Long
)
