/*
 * Holds one leaderboard row as parsed by Gson, with each snake_case JSON key mapped to a camelCase
 * property and the total score kept as an Int.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class LeaderBoardList(
    @SerializedName("total_score")
    val totalScore: Int,
    @SerializedName("user_dp")
    val userDp: String,
    @SerializedName("user_email")
    val userEmail: String,
    @SerializedName("user_link")
    val userLink: String,
    @SerializedName("user_name")
    val userName: String
)
