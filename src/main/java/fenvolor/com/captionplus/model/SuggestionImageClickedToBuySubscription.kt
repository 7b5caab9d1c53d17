/*
 * Carries a click flag, which is true unless a caller passes another value.
 */
package fenvolor.com.captionplus.model

data class SuggestionImageClickedToBuySubscription(
    val isClicked: Boolean = true
)
