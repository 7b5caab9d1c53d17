/*
 * Gson model of one story record, with each property bound to a JSON key through SerializedName.
 * It implements Serializable, so a whole Story can go through Java object serialization.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills values typed Any or List<Any> with whatever JSON it finds there, such as a string, a
 * number, a map or null. Gson does not enforce Kotlin non-null types, so a missing key leaves a
 * null value.
 */
data class Story(
    @SerializedName("card_type")
    val cardType: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("contributor")
    val contributor: String,
    @SerializedName("contributor_link")
    val contributorLink: Any,
    @SerializedName("copies")
    val copies: Long,
    @SerializedName("country")
    val country: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("favourites")
    val favourites: Long,
    @SerializedName("_id")
    val id: String,
    @SerializedName("image_url_app")
    val imageUrlApp: String,
    @SerializedName("image_url_web")
    val imageUrlWeb: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("shares")
    val shares: Long,
    @SerializedName("status")
    val status: String,
    @SerializedName("story")
    val story: String,
    @SerializedName("story_id")
    val storyId: String,
    @SerializedName("story_title")
    val storyTitle: String,
    @SerializedName("sub_category")
    val subCategory: List<Any>,
    @SerializedName("sub_category_name")
    val subCategoryName: List<Any>,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("__v")
    val v: Long,
    @SerializedName("views")
    val views: Long
):Serializable
