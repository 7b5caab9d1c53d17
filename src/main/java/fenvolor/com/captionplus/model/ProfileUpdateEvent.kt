/*
 * Carries one Boolean, isLogin, in a data class that compares instances by value.
 */
package fenvolor.com.captionplus.model

data class ProfileUpdateEvent(val isLogin: Boolean)
