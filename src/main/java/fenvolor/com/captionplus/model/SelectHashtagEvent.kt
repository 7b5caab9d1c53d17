/*
 * Event object that carries the text of one selected hashtag.
 */
package fenvolor.com.captionplus.model

data class SelectHashtagEvent(val hashtag:String)
