/*
 * Pairs a Term string with two Int positions, Index and OriginalIndex, as one immutable value.
 */
package fenvolor.com.captionplus.model

data class Terms(
    val Index: Int,
    val OriginalIndex: Int,
    val Term: String
)
