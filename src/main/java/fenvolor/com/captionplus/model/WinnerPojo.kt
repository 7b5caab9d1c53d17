/*
 * Pairs a comment with a full CaptionData object and uses no JSON-name annotations.
 */
package fenvolor.com.captionplus.model

data class WinnerPojo(
    val comment: String,
    val caption: CaptionData
)
