package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A promo slide. todo names the action a tap takes and target is its argument (an id or a URL).
 * Serializable, since each slide goes to its fragment in the arguments.
 */
data class Banner(
    @SerializedName("image")
    val image: String,
    @SerializedName("todo")
    val todo: String,
    @SerializedName("target")
    val target: String,
    @SerializedName("featured_index")
    val featured_index: Int
) : Serializable
