/*
 * Wraps a contest list reply: its message, its success flag, and the list read from the JSON key
 * details.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ContestPojo(
        @SerializedName("message")
        val message: String,
        @SerializedName("success")
        val success: Boolean,
        @SerializedName("details")
        val contestData: List<Contest>
):Serializable
