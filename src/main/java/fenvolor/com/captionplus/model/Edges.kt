package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * One related hashtag; node.name is the tag without its "#".
 */
data class Edges(
    @SerializedName("node")
    val node: Node
)
