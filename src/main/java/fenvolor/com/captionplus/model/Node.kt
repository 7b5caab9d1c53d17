/*
 * Gson reads the name field of one hashtag node into name.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class Node(
    @SerializedName("name")
    val name: String
)
