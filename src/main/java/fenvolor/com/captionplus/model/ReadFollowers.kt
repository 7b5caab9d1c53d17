/*
 * Gson model for a JSON response carrying a success flag, a message and a list of follow records,
 * each embedding the followed and follower user objects. Gson matches JSON keys through
 * @SerializedName, so the Kotlin property names may differ from the keys. Gson fills fields by
 * reflection and ignores Kotlin nullability, so a non-null property can still hold null if its key
 * is missing.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ReadFollowers(
    @SerializedName("details")
    val details: List<Detail>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * One follow record. Both the "_id" key and the "id" key are kept, as the properties _id and
     * id. Only followedOId is declared nullable; the embedded followerOId is not.
     */
    data class Detail(
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("followed_oid")
        val followedOId: FollowedOId?,
        @SerializedName("_id")
        val _id: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("updated_at")
        val updatedAt: String,
        @SerializedName("follower_oid")
        val followerOId: FollowerOId,
        @SerializedName("__v")
        val v: Int
    ) {
        /**
         * Embedded user on the followed side. Here the property id reads the "_id" key, unlike
         * Detail.id, which reads "id". Lists typed List<Any> come back as Gson's generic values:
         * strings as String, numbers as Double, objects as maps.
         */
        data class FollowedOId(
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
            @SerializedName("user_UpVotes")
            val userUpVotes: List<Any>,
            @SerializedName("__v")
            val v: Int,
            @SerializedName("verified")
            val verified: Boolean
        )

        /**
         * Embedded user on the follower side, with fewer fields than FollowedOId: no email, fcm,
         * gender, gid or score. Its favourites and languages are List<Any>, not List<String>.
         */
        data class FollowerOId(
            @SerializedName("_id")
            val id: String,
            @SerializedName("user_dp")
            val userDp: String,
            @SerializedName("user_name")
            val userName: String,
            @SerializedName("user_name_insta")
            val userNameInsta: String,
            @SerializedName("user_favourites")
            val userFavourites: List<Any>,
            @SerializedName("user_id")
            val userId: String,
            @SerializedName("user_interests")
            val userInterests: List<Any>,
            @SerializedName("user_lang")
            val userLang: List<Any>,
            @SerializedName("user_status")
            val userStatus: String,
            @SerializedName("user_type")
            val userType: String,
            @SerializedName("user_UpVotes")
            val userUpVotes: List<Any>,
            @SerializedName("__v")
            val v: Int,
            @SerializedName("verified")
            val verified: Boolean
        )
    }
}
