/*
 * Immutable event value that carries only whether the user is logged in.
 */
package fenvolor.com.captionplus.model

data class InAppLoginCheckPlanPurchaseUpdateEvent(
    val isLogin : Boolean
)
