/*
 * Wraps a single integer read from the JSON key count.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class Count(
        @SerializedName("count")
        val count: Int
)
