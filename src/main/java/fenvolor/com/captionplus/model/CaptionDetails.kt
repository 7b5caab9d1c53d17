/*
 * Holds one caption record as Gson reads it from JSON: each property takes the value of the key
 * named in its SerializedName annotation, so Kotlin names can change freely while the annotation
 * strings must match the payload keys exactly.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * Counts arrive as Int and timestamps stay plain strings; the List<Any> fields keep whatever
 * element types Gson builds from each JSON array.
 */
data class CaptionDetails(
    @SerializedName("__v")
    val v: Int,
    @SerializedName("_id")
    val id: String,
    @SerializedName("caption")
    val caption: String,
    @SerializedName("caption_id")
    val captionId: String,
    @SerializedName("category")
    val category: String,
    @SerializedName("category_name")
    val categoryName: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("contributor")
    val contributor: String,
    @SerializedName("contributor_link")
    val contributorLink: String,
    @SerializedName("copies")
    val copies: Int,
    @SerializedName("country")
    val country:String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("ext_tags")
    val extTags: List<Any>,
    @SerializedName("favourites")
    val favourites: Int,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("shares")
    val shares: Int,
    @SerializedName("status")
    val status: String,
    @SerializedName("sub_category")
    val subCategory: List<Any>,
    @SerializedName("sub_category_name")
    val subCategoryName: List<Any>,
    @SerializedName("tags")
    val tags: List<Any>,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("views")
    val views: Int
)
