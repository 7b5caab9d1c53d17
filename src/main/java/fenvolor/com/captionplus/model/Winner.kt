/*
 * A Serializable pair of a comment and a caption id; the JSON key caption fills captionId.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Winner(
    @SerializedName("comment") val comment: String,
    @SerializedName("caption") val captionId: String): Serializable {



}
