/*
 * Holds a design's name together with its image string.
 */
package fenvolor.com.captionplus.model

data class StoryDesign(val name:String,val image:String)
