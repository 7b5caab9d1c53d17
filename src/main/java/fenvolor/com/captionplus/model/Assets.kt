package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only the square artwork is shown.
 */
data class Assets(
    @SerializedName("square")
    val square: String
) : Serializable
