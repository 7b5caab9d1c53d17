/*
 * Models a user response: status flag, message, matching UserModel records and a user token
 * string.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class UserPojo (

    @SerializedName("message") val message : String,
    @SerializedName("success") val success : Boolean,
    @SerializedName("user_details") val userDetails : List<UserModel>,
    @SerializedName("user_token") val userToken : String
)
