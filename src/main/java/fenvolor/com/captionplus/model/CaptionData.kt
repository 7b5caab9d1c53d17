/*
 * Holds one caption as delivered in JSON: its text and category with sub-categories, contributor
 * details, usage counters and display settings such as card type and theme colour. It is
 * Serializable so an instance can be passed or stored whole.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * With no no-argument constructor, Gson builds this without running the constructor, so a missing
 * key can leave a non-null field such as caption holding null. Only contest and
 * contributorIdentity are declared nullable. upvote and favourites are the only var fields, so
 * those two counts can change after creation.
 */
data class CaptionData(
        @SerializedName("_id")
        val id: String,
        @SerializedName("caption")
        val caption: String,
        @SerializedName("caption_id")
        val captionId: String,
        @SerializedName("category_name")
        val categoryName: String,
        @SerializedName("sub_category_name")
        val subCategoryName: List<String>,
        @SerializedName("comment")
        val comment: String,
        @SerializedName("contributor")
        val contributor: String,
        @SerializedName("contributor_link")
        val contributorLink: String,
        @SerializedName("copies")
        val copies: Long,
        @SerializedName("upvote")
        var upvote: Long,
        @SerializedName("country")
        val country: String,
        @SerializedName("favourites")
        var favourites: Long,
        @SerializedName("image_url_app")
        val imageUrlApp: String,
        @SerializedName("lang")
        val lang: String,
        @SerializedName("shares")
        val shares: Int,
        @SerializedName("status")
        val status: String,
        @SerializedName("views")
        val views: Int,
        @SerializedName("contest")
        val contest: ContestData?,
        @SerializedName("contributor_identity")
        val contributorIdentity: String?,
        @SerializedName("card_type")
        val cardType: String,
        @SerializedName("contributor_uid")
        val contributorUid: String,
        @SerializedName("theme_color")
        val themeColor: String,
        @SerializedName("is_following")
        val isFollowing: Boolean
) : Serializable
