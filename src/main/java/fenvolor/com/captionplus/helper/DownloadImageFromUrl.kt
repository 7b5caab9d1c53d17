package fenvolor.com.captionplus.helper

import android.graphics.Bitmap
import android.os.AsyncTask
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.model.DownloadImageFromUrlPojo
import fenvolor.com.captionplus.utils.Config

/**
 * Downloads the image of params[0] off the main thread, then saves it to the gallery through
 * SaveImageHelper, which reports the result in a snackbar.
 */
class DownloadImageFromUrl : AsyncTask<DownloadImageFromUrlPojo, String, Bitmap?>() {

    private lateinit var pojo: DownloadImageFromUrlPojo

    override fun doInBackground(vararg params: DownloadImageFromUrlPojo?): Bitmap? {
        pojo = params[0]!!
        return Config.getBitmapfromUrl(pojo.imageUrl)
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) {
            SaveImageHelper.saveImage(result, pojo.activity)
        } else {
            CustomSnackbar.make("Image could not be downloaded", pojo.activity)
        }
    }
}
