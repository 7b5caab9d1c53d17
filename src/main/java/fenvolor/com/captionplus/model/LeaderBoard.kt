/*
 * Gson maps a response's list, message and success keys onto these three properties.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class LeaderBoard(
    @SerializedName("list")
    val list: List<LeaderBoardList>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
