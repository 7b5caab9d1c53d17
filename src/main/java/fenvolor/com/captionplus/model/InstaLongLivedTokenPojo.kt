/*
 * Gson reads a long-lived token response into the token, its expiresIn Int and its type.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class InstaLongLivedTokenPojo(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Int,
    @SerializedName("token_type")
    val tokenType: String
)
