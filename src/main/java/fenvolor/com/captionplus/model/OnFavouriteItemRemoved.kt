/*
 * Carries one Boolean, isClicked, with no default, so callers must pass it.
 */
package fenvolor.com.captionplus.model

data class OnFavouriteItemRemoved(val isClicked: Boolean)
