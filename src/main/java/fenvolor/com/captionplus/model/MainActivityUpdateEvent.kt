/*
 * Holds a single value stating whether the user is logged in.
 */
package fenvolor.com.captionplus.model

data class MainActivityUpdateEvent(val isLogin:Boolean)
