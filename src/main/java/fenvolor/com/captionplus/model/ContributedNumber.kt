/*
 * Maps a contribution reply from Gson: contributions left, total contributions, slab type, status,
 * comment and success flag. Unlike the contest models, it is not Serializable.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ContributedNumber(
        @SerializedName("comment")
        val comment: String,
        @SerializedName("contri_left")
        val contriLeft: Int,
        @SerializedName("slab_type")
        val slabType: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("success")
        val success: Boolean,
        @SerializedName("total_contributions")
        val totalContributions: Int
)
