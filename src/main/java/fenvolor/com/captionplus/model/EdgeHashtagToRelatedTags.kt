/*
 * Holds the "edges" list that Gson parses from a JSON object.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class EdgeHashtagToRelatedTags(
        @SerializedName("edges")
        val edges: List<Edges>
)
