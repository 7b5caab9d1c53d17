/*
 * Gson maps a JSON object with message, success and suggestion_data keys onto these three fields.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class SuggestionModel(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("suggestion_data")
    val suggestionData: List<SuggestionData>
)
