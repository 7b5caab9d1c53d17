/*
 * Gson wrapper mapping the top-level graphql key to a Graphql value.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class InstagramHashtagPojo(
    @SerializedName("graphql")
    val graphql: Graphql
)
