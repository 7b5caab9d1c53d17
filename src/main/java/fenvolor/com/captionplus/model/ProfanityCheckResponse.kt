/*
 * Gson reads OriginalText under its own field name, and terms under the Terms key, which may be
 * null.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ProfanityCheckResponse(
    val OriginalText: String,
    @SerializedName("Terms")
    val terms: List<Terms>?
)
