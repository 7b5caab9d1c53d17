/*
 * Describes one story record parsed by Gson, with its ids, text, title, app image URL, creation
 * time, card type and four Long counters for copies, favourites, shares and views.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implementing Serializable lets instances go through Java object serialization, and created_at
 * stays a raw String with no date parsing.
 */
data class NStory(
    @SerializedName("_id")
    val id: String,
    @SerializedName("story_id")
    val storyId: String,
    @SerializedName("story")
    val story: String,
    @SerializedName("story_title")
    val storyTitle: String,
    @SerializedName("image_url_app")
    val imageUrlApp: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("copies")
    val copies: Long,
    @SerializedName("favourites")
    val favourites: Long,
    @SerializedName("shares")
    val shares: Long,
    @SerializedName("views")
    val views: Long,
    @SerializedName("card_type")
    val cardType: String
):Serializable
