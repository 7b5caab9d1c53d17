/*
 * Holds one refresh flag with no default, so every construction must pass isRefresh.
 */
package fenvolor.com.captionplus.model

data class RefreshLeaderBoardEvent(val isRefresh: Boolean)
