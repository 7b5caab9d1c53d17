/*
 * Event object telling whether a rewarded video was watched to completion.
 */
package fenvolor.com.captionplus.model

data class RewardedVideoEvent(val isVideoCompleted:Boolean)
