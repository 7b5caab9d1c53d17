/*
 * Holds a single flag telling whether ads are visible.
 */
package fenvolor.com.captionplus.model

data class AdVisibility(val isVisible: Boolean)
