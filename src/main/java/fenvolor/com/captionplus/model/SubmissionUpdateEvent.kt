/*
 * Carries a single login flag, as an immutable value with data-class equality.
 */
package fenvolor.com.captionplus.model

data class SubmissionUpdateEvent(
    val isLogin: Boolean
)
