/*
 * Holds category names listed under the JSON "en" key; Serializable lets it travel in Intent or
 * Bundle extras.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Categories(
    @SerializedName("en")
    val en: List<String>
):Serializable
