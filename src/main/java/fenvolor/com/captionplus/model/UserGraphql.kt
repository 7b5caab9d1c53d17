/*
 * Wraps a User nested under the JSON "user" key for Gson parsing.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class UserGraphql (

    @SerializedName("user")
    val user : User
)
