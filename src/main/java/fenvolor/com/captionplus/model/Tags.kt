/*
 * Holds the list under the en JSON key; Serializable allows Java serialization of it.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Tags(
    @SerializedName("en")
    val en: List<String>
):Serializable
