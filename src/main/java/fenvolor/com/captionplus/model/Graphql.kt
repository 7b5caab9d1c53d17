/*
 * Wraps the "hashtag" JSON object so Gson can reach the nested Hashtag.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class Graphql(
        @SerializedName("hashtag")
        val hashtag: Hashtag
)
