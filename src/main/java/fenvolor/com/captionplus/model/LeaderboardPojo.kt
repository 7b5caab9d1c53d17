/*
 * Models a Gson-parsed leaderboard response: the user's rank, a success flag, every entry and the
 * user's own entry.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * Only userOwnDetails is declared nullable among these four properties.
 */
data class LeaderboardPojo(
    @SerializedName("your_rank")
    val yourRank:Long,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("details")
    val userDetails:List<UserLeaderBoardModel>,
    @SerializedName("own_details")
    val userOwnDetails: UserLeaderBoardModel?
)
