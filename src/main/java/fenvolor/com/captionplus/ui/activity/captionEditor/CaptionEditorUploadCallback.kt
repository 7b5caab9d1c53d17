/*
 * Once the image is saved, shows the progress spinner and starts the upload with the first saved
 * URI; a save failure does nothing.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback

class CaptionEditorUploadCallback(private val activity: CaptionEditorActivity) : SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        activity.uploadService(activity, images[0])
    }

    override fun onFailure() {}
}
