/*
 * Holds one leaderboard user as mutable properties with non-null defaults, so an instance can
 * start empty and be filled by Gson or field by field.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets instances go through standard Java serialization.
 */
class UserLeaderBoardModel : Serializable {
    @SerializedName("user_score")
    var userScore: Long = 0

    @SerializedName("user_id")
    var userId: String = ""

    /**
     * Gson maps the JSON "_id" key here, kept apart from userId.
     */
    @SerializedName("_id")
    var id: String = ""

    @SerializedName("user_email")
    var userEmail: String = ""

    @SerializedName("user_gid")
    var userGid: String = ""

    @SerializedName("user_fid")
    var userFid: String = ""

    @SerializedName("user_iid")
    var userIid: String = ""

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("user_dp")
    var userDp: String = ""

    @SerializedName("user_name_insta")
    var userNameInsta: String = ""

    @SerializedName("user_gender")
    var userGender: String = ""
}
