/*
 * Immutable value holding one Boolean, isLogin; equality compares only that flag.
 */
package fenvolor.com.captionplus.model

data class InstaNameUpdatedEvent(val isLogin: Boolean)
