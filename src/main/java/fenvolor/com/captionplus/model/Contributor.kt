/*
 * Describes one contributor's profile read by Gson: ids, email, names, picture, Instagram name,
 * FCM value and gender.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field starts as an empty string, so a key missing from the JSON leaves that value empty,
 * not null.
 */
class Contributor : Serializable {



    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("_id")
    var id: String = ""

    @SerializedName("user_email")
    var userEmail: String = ""

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("user_dp")
    var userDp: String = ""

    @SerializedName("user_name_insta")
    var userNameInsta: String = ""

    @SerializedName("user_fcm")
    var userFcm: String = ""

    @SerializedName("user_gender")
    var userGender: String = ""

}
