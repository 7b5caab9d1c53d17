package fenvolor.com.captionplus.helper

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import java.io.File
import java.io.FileOutputStream
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.model.ImageDownloadHelperPojo

/**
 * Saves every bitmap of params[0] as a PNG in Pictures/CaptionPlus, where the gallery lists it.
 * The file names carry the grid type or caption id when given, and grid tiles keep their order
 * through a 1-based index. The progress bar shows while saving; afterwards a snackbar offers to
 * view the first image. Only the action "noAction" is used, so nothing else follows the save.
 */
class ImageDownloadHelper : AsyncTask<ImageDownloadHelperPojo, String, List<Uri>>() {

    private lateinit var pojo: ImageDownloadHelperPojo

    override fun doInBackground(vararg params: ImageDownloadHelperPojo?): List<Uri> {
        pojo = params[0]!!
        pojo.activity.runOnUiThread { pojo.progressBar.visibility = View.VISIBLE }
        val prefix = listOfNotNull("Img", pojo.gridType, pojo.captionId?.ifEmpty { null }).joinToString("_")
        val time = System.currentTimeMillis()
        val savedUris = ArrayList<Uri>()
        for (i in pojo.bitmapArray.indices) {
            try {
                saveBitmap(pojo.bitmapArray[i], "${prefix}_${time}_${i + 1}.png")?.let { savedUris.add(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return savedUris
    }

    override fun onPostExecute(result: List<Uri>?) {
        super.onPostExecute(result)
        pojo.progressBar.visibility = View.GONE
        if (result.isNullOrEmpty()) {
            CustomSnackbar.make("Image could not be saved", pojo.activity)
        } else {
            CustomSnackbar.dynamicSnackbar(if (result.size > 1) "${result.size} images saved" else "Image saved", pojo.activity, "View") {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(result[0], "image/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                pojo.activity.startActivity(intent)
            }
        }
    }

    /**
     * Returns the content URI of the new gallery entry, or null when the entry could not be made.
     */
    private fun saveBitmap(bitmap: Bitmap, name: String): Uri? {
        val resolver = pojo.activity.contentResolver
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/CaptionPlus")
            // Hidden from other apps until the bytes are written.
            values.put(MediaStore.Images.Media.IS_PENDING, true)
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, false)
            resolver.update(uri, values, null, null)
            return uri
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CaptionPlus")
            dir.mkdirs()
            val file = File(dir, name)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
    }
}
