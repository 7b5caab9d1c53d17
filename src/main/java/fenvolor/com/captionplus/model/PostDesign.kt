/*
 * Pairs a design name with an image URL string, and equality compares both.
 */
package fenvolor.com.captionplus.model

data class PostDesign(val name: String, val image: String)
