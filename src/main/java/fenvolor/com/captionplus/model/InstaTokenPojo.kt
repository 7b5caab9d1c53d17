/*
 * Gson target pairing an access token string with a Long user id.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class InstaTokenPojo(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("user_id")
    val userId: Long
)
