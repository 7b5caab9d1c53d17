/*
 * Carries a single changePage flag; as a data class, two instances with the same flag compare
 * equal.
 */
package fenvolor.com.captionplus.model

data class ChangePageEvent(val changePage: Boolean)
