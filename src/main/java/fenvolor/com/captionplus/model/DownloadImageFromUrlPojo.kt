/*
 * Pairs an image URL with an Activity; nothing here maps it to JSON.
 */
package fenvolor.com.captionplus.model

import android.app.Activity

data class DownloadImageFromUrlPojo(
    val imageUrl: String,
    val activity: Activity
)
