package fenvolor.com.captionplus.helper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a camera photo so its longer side is at most MAX_SIDE pixels, turns it upright as its
 * EXIF orientation says, and writes it as a JPEG to the app's cache.
 */
class CompressImage(private val activity: Activity) {

    private val MAX_SIDE = 1080

    /**
     * Returns the path of the compressed copy, or the given path when the file does not decode.
     */
    fun compressCameraImage(path: String): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // Halving keeps the decoded size at or above MAX_SIDE, so the scaling below only shrinks.
        while (maxOf(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return path

        val longerSide = maxOf(bitmap.width, bitmap.height)
        val matrix = Matrix()
        if (longerSide > MAX_SIDE) {
            val scale = MAX_SIDE.toFloat() / longerSide
            matrix.postScale(scale, scale)
        }
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }
        if (!matrix.isIdentity) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        val dir = File((activity.externalCacheDir ?: activity.cacheDir).absolutePath + "/ImageCompressor")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val compressed = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        FileOutputStream(compressed).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return compressed.absolutePath
    }
}
