/*
 * Carries one Boolean, isDeleted, in a data class that compares instances by value.
 */
package fenvolor.com.captionplus.model

data class NotificationDeleteEvent(val isDeleted: Boolean)
