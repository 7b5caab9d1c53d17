package fenvolor.com.captionplus.callbacks

import android.net.Uri

/**
 * SaveImageHelper reports the content URIs of the images it wrote, or a failure.
 */
interface SaveImageCallback {
    fun onImageSave(images: List<Uri>)
    fun onFailure()
}
