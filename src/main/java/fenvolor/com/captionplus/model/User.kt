/*
 * Describes a profile that Gson fills from JSON, mapping each snake_case key in the annotations
 * onto a camelCase property.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class User (

    @SerializedName("biography")
    val biography : String,
    @SerializedName("edge_followed_by")
    val followers: Count,
    @SerializedName("edge_follow")
    val following: Count,
    @SerializedName("full_name")
    val fullName : String,
    @SerializedName("profile_pic_url_hd")
    val userDpHd : String
)
