package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.graphics.Bitmap

import java.io.Serializable

/**
 * The caption can be reassigned after the card is built, but storyImage cannot.
 */
data class CardItem(var caption: String,val storyImage: Bitmap) : Serializable
