/*
 * Models a JSON rank response for Gson, with a success flag, the caller's numeric rank and a
 * nested OwnDetails user record. Each property is bound to its JSON key by @SerializedName.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both this class and OwnDetails implement Serializable, because Java serialization of the outer
 * object also writes its ownDetails field.
 */
data class ReadUserRank(
    @SerializedName("own_details")
    val ownDetails: OwnDetails,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("your_rank")
    val yourRank: Int
): Serializable {
    /**
     * Gson fills these fields reflectively, so a key missing from the JSON can leave a non-null
     * property null. Elements of userInterests arrive as untyped Gson values.
     */
    data class OwnDetails(
        @SerializedName("_id")
        val id: String,
        @SerializedName("user_dp")
        val userDp: String,
        @SerializedName("user_email")
        val userEmail: String,
        @SerializedName("user_favourites")
        val userFavourites: List<String>,
        @SerializedName("user_fcm")
        val userFcm: String,
        @SerializedName("user_gender")
        val userGender: String,
        @SerializedName("user_gid")
        val userGid: String,
        @SerializedName("user_id")
        val userId: String,
        @SerializedName("user_interests")
        val userInterests: List<Any>,
        @SerializedName("user_lang")
        val userLang: List<String>,
        @SerializedName("user_name")
        val userName: String,
        @SerializedName("user_name_insta")
        val userNameInsta: String,
        @SerializedName("user_score")
        val userScore: Int,
        @SerializedName("user_status")
        val userStatus: String,
        @SerializedName("user_type")
        val userType: String,
        @SerializedName("__v")
        val v: Int,
        @SerializedName("verified")
        val verified: Boolean
    ): Serializable
}
