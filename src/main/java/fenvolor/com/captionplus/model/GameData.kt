/*
 * Top-level Serializable payload pairing a list of Game entries with a publisherName string.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GameData(
        @SerializedName("games")
        val games: List<Game>,
        @SerializedName("publisherName")
        val publisherName: String
) : Serializable
