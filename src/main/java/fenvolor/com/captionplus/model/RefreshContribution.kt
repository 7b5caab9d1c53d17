/*
 * Holds one refresh flag, which defaults to true when constructed without arguments.
 */
package fenvolor.com.captionplus.model

data class RefreshContribution(
    val isRefresh: Boolean = true
)
