/*
 * Holds a single flag telling whether the user is logged in.
 */
package fenvolor.com.captionplus.model

data class AuthEvent(val isLoggedIn: Boolean)
