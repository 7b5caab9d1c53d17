/*
 * Writes bitmaps to storage in two ways. Cropped images go as PNGs into a cache subfolder and come
 * back as FileProvider content URIs. The other methods save one bitmap into the public
 * Pictures/CaptionPlus folder: through MediaStore on Android Q and later, or before that by
 * writing the file directly and then running a media scan. Results reach the caller either as a
 * snackbar whose View action opens the image, or through SaveImageCallback's onImageSave and
 * onFailure. The public-folder methods check Config.haveStoragePermission first, and two private
 * helpers build the MediaStore metadata and stream a PNG into the content URI.
 */
package fenvolor.com.captionplus.helper

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.utils.Config

object SaveImageHelper {

    /**
     * Saves each bitmap as a PNG in the ImageCompressor folder of the external cache and collects
     * one FileProvider URI per file, in input order. A failed write calls onFailure for that
     * bitmap and the loop moves on, so onFailure can fire several times in one run. An empty list
     * gives zero URIs, which equals zero bitmaps, so onImageSave then receives an empty list.
     */
    fun saveCroppedImage(
        callback: SaveImageCallback,
        activity: Activity,
        bitmaps: List<Bitmap>
    ) {
        val imageUriList = ArrayList<Uri>()
        for (i in bitmaps.indices) {
            // The folder path is rebuilt and checked on every pass; mkdirs only does work the
            // first time.
            val file = File(
                activity.externalCacheDir!!.absolutePath + "/ImageCompressor"
            )
            if (!file.exists()) {
                file.mkdirs()
            }
            val croppedImage = File(file, System.currentTimeMillis().toString() + ".png")
            try {
                val out: OutputStream = FileOutputStream(croppedImage)
                bitmaps[i].setHasAlpha(true)
                // PNG is lossless, so the quality argument of 10 has no effect. Calling
                // setHasAlpha(true) beforehand keeps transparent pixels in the saved file.
                bitmaps[i].compress(Bitmap.CompressFormat.PNG, 10, out)
                out.flush()
                out.close()
                // The authority string must match a provider declared for this app, or
                // getUriForFile cannot map the cache file to a URI.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "fenvolor.com.captionplus.fileprovider",
                    croppedImage
                )
                imageUriList.add(uri)
            } catch (e: FileNotFoundException) {
                callback.onFailure()
                e.printStackTrace()
            } catch (e: IOException) {
                callback.onFailure()
                e.printStackTrace()
            }
        }
        // Called only when every bitmap was written; a failed write has already called onFailure.
        if (imageUriList.size == bitmaps.size) callback.onImageSave(imageUriList)
    }

    //Function to save image in External storage
    fun saveImageInDevice(activity: Activity, bitmap: Bitmap) {
        // Without storage permission the method returns with no message. Otherwise it writes a
        // full-quality JPEG named Img_<millis>.jpg to Pictures/CaptionPlus, first deleting any
        // file with that name.
        if (Config.haveStoragePermission(activity)) {
            val root: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val myDir = File("$root/CaptionPlus")
            myDir.mkdirs()
            val random = "Img_${System.currentTimeMillis()}.jpg"
            val file = File(myDir, random)
            if (file.exists()) {
                file.delete()
            }
            Log.i("LOAD", root + random)
            try {
                val out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Returning here skips the media scan, so no snackbar appears after a failed
                // write.
                return
            }
            // The scan registers the file with the media store, and its completion listener
            // supplies the content URI that the View action hands to an image viewer.
            MediaScannerConnection.scanFile(activity, arrayOf(file.toString()), null) { _, uri ->
                CustomSnackbar.dynamicSnackbar("Image saved",activity,"View"){
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(uri, "image/*")
                    activity.startActivity(intent)
                }
            }
        }
    }


    //Function to save image in External storage after reward ad
    fun saveImageInDeviceAfterReward(activity: Activity, bitmap: Bitmap) {
        // Follows the same steps as saveImageInDevice; only the snackbar differs, using the
        // rewarded variant.
        if (Config.haveStoragePermission(activity)) {
            val root =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val myDir = File("$root/CaptionPlus")
            myDir.mkdirs()
            val random = "Img_${System.currentTimeMillis()}.jpg"
            val file = File(myDir, random)
            if (file.exists()) {
                file.delete()
            }
            Log.i("LOAD", root + random)
            try {
                val out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            MediaScannerConnection.scanFile(activity, arrayOf(file.toString()), null) { _, uri ->
                CustomSnackbar.dynamicRewardedSnackbar(
                    "Image saved",
                    activity,
                    "View"
                ) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(uri, "image/*")
                    activity.startActivity(intent)
                }
            }
        }
    }

    fun saveImage(bitmap: Bitmap, context: Activity) {
        if (Config.haveStoragePermission(context)) {
            // On Q and later the image goes through MediaStore. The row is inserted with
            // IS_PENDING set so other apps skip it while the bytes are written, and the update
            // clears the flag once the stream is closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = contentValues()
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/CaptionPlus")
                contentValues.put(MediaStore.Images.Media.IS_PENDING, true)
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                // If insert returns null, nothing is written and no message is shown.
                if (uri != null) {
                    // This branch stores PNG data, matching the image/png MIME type set in
                    // contentValues, while the file branch below writes JPEG.
                    saveImageToStream(bitmap, context.contentResolver.openOutputStream(uri))
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                    context.contentResolver.update(uri, contentValues, null, null)
                    CustomSnackbar.dynamicSnackbar("Image saved",context,"View"){

                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.setDataAndType(uri, "image/*")
                        context.startActivity(intent)
                    }
                }
            } else {
                // Before Q the file is written directly and then scanned, as in saveImageInDevice.
                val root =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val myDir = File("$root/CaptionPlus")
                myDir.mkdirs()
                val random = "Img_${System.currentTimeMillis()}.jpg"
                val file = File(myDir, random)
                if (file.exists()) {
                    file.delete()
                }
                Log.i("LOAD", root + random)
                try {
                    val out = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null) { _, uri ->
                    CustomSnackbar.dynamicSnackbar("Image saved", context, "View") {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.setDataAndType(uri, "image/*")
                        context.startActivity(intent)
                    }
                }
            }
        } else {
            // The two saveImageInDevice variants stay silent when permission is missing; this
            // overload tells the user instead.
            CustomSnackbar.make("No permission granted", context)
        }
    }

    /**
     * openOutputStream can throw FileNotFoundException for the new URI. It is not caught here, so
     * it reaches the caller and neither callback method runs.
     */
    @Throws(FileNotFoundException::class)
    fun saveImage(
        bitmap: Bitmap,
        context: Activity,
        callback: SaveImageCallback
    ) {
        if (Config.haveStoragePermission(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = contentValues()
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/CaptionPlus")
                contentValues.put(MediaStore.Images.Media.IS_PENDING, true)
                val uri = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                if (uri != null) {
                    // The callback receives the URI after the bitmap is written and the entry is
                    // no longer pending.
                    saveImageToStream(bitmap, context.contentResolver.openOutputStream(uri))
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                    context.contentResolver.update(uri, contentValues, null, null)
                    callback.onImageSave(listOf(uri))
                } else {
                    // A failed insert reports failure instead of a URI.
                    callback.onFailure()
                }
            } else {
                val root: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val myDir = File("$root/CaptionPlus")
                myDir.mkdirs()
                val random = "Img_${System.currentTimeMillis()}.jpg"
                val file = File(myDir, random)
                if (file.exists()) {
                    file.delete()
                }
                Log.i("LOAD", root + random)
                try {
                    val out = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback.onFailure()
                    return
                }
                // The scan runs only when writing succeeded, so onFailure is never followed by
                // onImageSave.
                MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null) { _, uri ->
                    callback.onImageSave(listOf(uri))
                }
            }
        } else {
            // Missing permission reports failure to the callback first, then shows the message.
            callback.onFailure()
            CustomSnackbar.make("No permission granted", context)
        }
    }

    /**
     * DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so a clock reading of 5250
     * ms becomes 5 and 5250 respectively.
     */
    private fun contentValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        return values
    }

    /**
     * A null stream writes nothing. Errors are only printed and not rethrown, so callers go on to
     * clear IS_PENDING either way. The stream is closed here, so callers must not reuse it.
     */
    private fun saveImageToStream(
        bitmap: Bitmap,
        outputStream: OutputStream?
    ) {
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
