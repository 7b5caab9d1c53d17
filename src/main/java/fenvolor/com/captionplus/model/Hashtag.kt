/*
 * Gson fills this immutable value from a hashtag JSON object: its name, its media edge and its
 * related-tags edge.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class Hashtag(
    @SerializedName("name")
    val name: String,
    @SerializedName("edge_hashtag_to_media")
    val edgeHashtagToMedia: EdgeHashtagToMedia,
    @SerializedName("edge_hashtag_to_related_tags")
    val edgeHashtagToRelatedTags: EdgeHashtagToRelatedTags
)
