/*
 * Gson wrapper mapping the top-level graphql key to a UserGraphql value.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class InstagramUserProfileModel(
	@SerializedName("graphql")
	val graphql: UserGraphql
)
