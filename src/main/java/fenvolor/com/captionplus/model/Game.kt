/*
 * Gson-mapped, Serializable record of one game: its code, url, portrait flag and integer width and
 * height, plus nested name, description, assets, categories and tags objects.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Game(
		@SerializedName("code")
		val code: String,
		@SerializedName("url")
		val url: String,
		@SerializedName("name")
		val name: Name,
		@SerializedName("isPortrait")
		val isPortrait: Boolean,
		@SerializedName("description")
		val description: Description,
		@SerializedName("assets")
		val assets: Assets,
		@SerializedName("categories")
		val categories: Categories,
		@SerializedName("tags")
		val tags: Tags,
		@SerializedName("width")
		val width: Int,
		@SerializedName("height")
		val height: Int
		) : Serializable
