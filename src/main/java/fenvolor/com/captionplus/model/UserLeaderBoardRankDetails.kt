/*
 * Models one ranked entry, pairing a user link with its integer rank and total score.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class UserLeaderBoardRankDetails(
    @SerializedName("total_score")
    val totalScore: Int,
    @SerializedName("user_link")
    val userLink: String,
    @SerializedName("user_rank")
    val userRank: Int
)
