/*
 * Models a leaderboard response: a success flag, a message and the ranked entries in list.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class UserLeaderBoardRank(
    @SerializedName("list")
    val list: List<UserLeaderBoardRankDetails>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
