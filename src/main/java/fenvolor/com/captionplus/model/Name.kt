/*
 * Wraps the single string read from JSON key en, and is Serializable.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Name(
    @SerializedName("en")
    val en: String

):Serializable
