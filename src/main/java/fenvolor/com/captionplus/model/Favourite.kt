/*
 * Gson-mapped, Serializable record of one favourited caption, mapping snake_case JSON keys to
 * camelCase properties.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only imageUrlApp and contributorIdentity are declared nullable, but Gson sets fields by
 * reflection, so a missing key can still leave a non-null property null.
 */
data class Favourite(
	@SerializedName("_id")
	val id: String,

	@SerializedName("caption_id")
	val captionId: String,

	@SerializedName("caption")
	val caption: String,

	@SerializedName("image_url_app")
	val imageUrlApp: String?,

	@SerializedName("contributor")
	val contributor: String,

	@SerializedName("contributor_link")
	val contributorLink: String,

	@SerializedName("category_name")
	val categoryName: String,

	@SerializedName("status")
	val status: String,

	@SerializedName("comment")
	val comment: String,

	@SerializedName("contributor_identity")
	val contributorIdentity: String?,

	@SerializedName("card_type")
	val cardType: String
) : Serializable
