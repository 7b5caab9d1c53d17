/*
 * Parses a follower-creation reply: message, success flag and a nested Details record of the
 * stored follow entry.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CreateFollower(
        @SerializedName("details")
        val details: Details,
        @SerializedName("message")
        val message: String,
        @SerializedName("success")
        val success: Boolean
) {
    /**
     * Timestamps and status stay raw strings, with no date or enum parsing.
     */
    data class Details(

            @SerializedName("created_at")
            val createdAt: String,
            @SerializedName("follower_id")
            val followerId: String,
            @SerializedName("_id")
            val _id: String,
            @SerializedName("id")
            val id: String,
            @SerializedName("status")
            val status: String,
            @SerializedName("updated_at")
            val updatedAt: String,
            @SerializedName("user_oid")
            val userOid: String,
            @SerializedName("__v")
            val v: Int
    )
}
