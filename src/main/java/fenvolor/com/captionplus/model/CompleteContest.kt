/*
 * Models a JSON response that Gson parses: the outer object carries a success flag and a message,
 * and its nested Details holds one caption record. Each SerializedName annotation ties a property
 * to its JSON key, so renaming a Kotlin property leaves parsing unchanged.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * When this class is the target type, Gson builds the outer object and its Details together in one
 * pass, reading details from the nested "details" JSON object.
 */
data class CompleteContest(
    @SerializedName("details")
    val details: Details,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * The keys "_id" and "__v" map to id and v, and createdAt and updatedAt stay raw strings with
     * no date parsing. The counters are Int, so a fractional or out-of-range JSON number makes the
     * parse fail. Elements of the List<Any> fields come back as String, Double, Boolean or
     * LinkedTreeMap, as Gson does for untyped values.
     */
    data class Details(
        @SerializedName("caption")
        val caption: String,
        @SerializedName("caption_id")
        val captionId: String,
        @SerializedName("category_name")
        val categoryName: String,
        @SerializedName("comment")
        val comment: String,
        @SerializedName("contest")
        val contest: String,
        @SerializedName("contributor")
        val contributor: String,
        @SerializedName("contributor_identity")
        val contributorIdentity: String,
        @SerializedName("contributor_link")
        val contributorLink: String,
        @SerializedName("copies")
        val copies: Int,
        @SerializedName("country")
        val country: String,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("ext_tags")
        val extTags: List<Any>,
        @SerializedName("favourites")
        val favourites: Int,
        @SerializedName("_id")
        val id: String,
        @SerializedName("lang")
        val lang: String,
        @SerializedName("permission")
        val permission: String,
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
        @SerializedName("upvote")
        val upvote: Int,
        @SerializedName("__v")
        val v: Int,
        @SerializedName("views")
        val views: Int
    )
}
