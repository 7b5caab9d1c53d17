package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.net.Uri

import java.io.Serializable

/**
 * Same shape as CardItem, but holds a Uri to the image instead of a Bitmap.
 */
data class CardItem2(var caption: String,val storyImage: Uri) : Serializable
