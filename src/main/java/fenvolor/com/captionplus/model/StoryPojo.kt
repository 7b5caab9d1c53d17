/*
 * Gson maps the response keys "details" and "success" onto these two properties.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StoryPojo(
    @SerializedName("details")
    val details: List<Story>,
    @SerializedName("success")
    val success: Boolean
) : Serializable
