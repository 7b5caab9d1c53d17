/*
 * Carries one Boolean, isClicked, which is true when the constructor omits it.
 */
package fenvolor.com.captionplus.model

data class OnCategoryUploadCardClicked(val isClicked: Boolean = true)
