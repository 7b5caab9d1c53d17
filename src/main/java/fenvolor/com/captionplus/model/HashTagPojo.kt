/*
 * Response shape with a success flag and a list of TagDetail entries.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class HashTagPojo(
	@SerializedName("success")
	val success: Boolean,
	@SerializedName("details")
	val details: List<TagDetail>
)
