/*
 * Maps the snake_case JSON keys, such as "_id", "caption_id" and "contributor_link", onto
 * camelCase properties. All five properties hold String values.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class SuggestionData(
    @SerializedName("_id")
    val id: String,
    @SerializedName("caption")
    val caption: String,
    @SerializedName("caption_id")
    val captionId: String,
    @SerializedName("category_name")
    val categoryName: String,
    @SerializedName("contributor_link")
    val contributorLink: String
)
