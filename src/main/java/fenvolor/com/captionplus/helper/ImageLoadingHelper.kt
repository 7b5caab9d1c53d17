package fenvolor.com.captionplus.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

import java.security.MessageDigest

/**
 * Glide loads for the app's images. The "blur effect" loads first show a small blurred copy of
 * the image, which the full image then replaces.
 */
object ImageLoadingHelper {

    private const val BLUR_THUMBNAIL_SIZE = 64
    private const val BLUR_THUMBNAIL_RADIUS = 4

    fun loadImageWithBlurEffect(imageView: ImageView, url: String?, context: Context) {
        Glide.with(context)
            .load(url)
            .thumbnail(
                Glide.with(context).load(url)
                    .override(BLUR_THUMBNAIL_SIZE)
                    .transform(BlurTransformation(BLUR_THUMBNAIL_RADIUS))
            )
            .into(imageView)
    }

    fun loadCentreCropImageWithBlurEffect(imageView: ImageView, url: String?, context: Context) {
        Glide.with(context)
            .load(url)
            .centerCrop()
            .thumbnail(
                Glide.with(context).load(url)
                    .override(BLUR_THUMBNAIL_SIZE)
                    .transform(BlurTransformation(BLUR_THUMBNAIL_RADIUS))
            )
            .into(imageView)
    }

    /**
     * Member-import form, e.g. `userDp.loadImageWithBlurEffect(url, this)`.
     */
    @JvmName("loadImageWithBlurEffectInto")
    fun ImageView.loadImageWithBlurEffect(url: String?, context: Context) {
        loadImageWithBlurEffect(this, url, context)
    }

    fun loadRound(imageView: ImageView, url: String?, context: Context) {
        Glide.with(context)
            .load(url)
            .circleCrop()
            .into(imageView)
    }

    /**
     * Member-import form, e.g. `userDp.loadRound(url, this)`.
     */
    @JvmName("loadRoundInto")
    fun ImageView.loadRound(url: String?, context: Context) {
        loadRound(this, url, context)
    }

    fun loadRoundImage(context: Context, url: String?, imageView: ImageView) {
        loadRound(imageView, url, context)
    }

    fun urlToImageView(imageView: ImageView, url: String?, context: Context) {
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    /**
     * uri may be a web URL or a content/file URI string, as given by the pickers.
     */
    fun loadImageWithUri(imageView: ImageView, uri: String?, context: Context) {
        Glide.with(context)
            .load(uri?.let { Uri.parse(it) })
            .into(imageView)
    }

    /**
     * Sets the loaded image as the view's background, so it works for layouts and text fields
     * as well as image views.
     */
    fun setImageBackground(view: View, url: String?, context: Context) {
        Glide.with(context)
            .load(url)
            .into(object : CustomViewTarget<View, Drawable>(view) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    view.background = resource
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {}

                override fun onResourceCleared(placeholder: Drawable?) {
                    view.background = placeholder
                }
            })
    }

    /**
     * Returns a blurred copy; the given bitmap is left as it is. A radius below 1 gives an
     * unblurred copy. Three box-blur passes in each direction approximate a Gaussian blur.
     */
    fun blurImage(bitmap: Bitmap, radius: Int): Bitmap {
        val blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return blurred
        val width = blurred.width
        val height = blurred.height
        val pixels = IntArray(width * height)
        val buffer = IntArray(width * height)
        blurred.getPixels(pixels, 0, width, 0, 0, width, height)
        repeat(3) {
            boxBlur(pixels, buffer, width, height, radius, true)
            boxBlur(buffer, pixels, width, height, radius, false)
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height)
        return blurred
    }

    /**
     * Averages each pixel with the radius pixels on either side along rows (horizontal) or
     * columns, repeating the edge pixels past the borders.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val step = if (horizontal) 1 else width
        val window = 2 * radius + 1
        for (line in 0 until lines) {
            val start = if (horizontal) line * width else line
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            for (i in -radius..radius) {
                val p = src[start + i.coerceIn(0, length - 1) * step]
                a += p ushr 24
                r += (p shr 16) and 0xFF
                g += (p shr 8) and 0xFF
                b += p and 0xFF
            }
            for (i in 0 until length) {
                dst[start + i * step] =
                    ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val leaving = src[start + (i - radius).coerceIn(0, length - 1) * step]
                val entering = src[start + (i + radius + 1).coerceIn(0, length - 1) * step]
                a += (entering ushr 24) - (leaving ushr 24)
                r += ((entering shr 16) and 0xFF) - ((leaving shr 16) and 0xFF)
                g += ((entering shr 8) and 0xFF) - ((leaving shr 8) and 0xFF)
                b += (entering and 0xFF) - (leaving and 0xFF)
            }
        }
    }

    /**
     * Glide transformation that applies blurImage. Equality and the cache key depend on the
     * radius, as Glide's caches require.
     */
    private class BlurTransformation(private val radius: Int) : BitmapTransformation() {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            return blurImage(toTransform, radius)
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("$ID$radius".toByteArray(Key.CHARSET))
        }

        override fun equals(other: Any?): Boolean {
            return other is BlurTransformation && other.radius == radius
        }

        override fun hashCode(): Int {
            return ID.hashCode() + radius
        }

        companion object {
            private const val ID = "fenvolor.com.captionplus.helper.ImageLoadingHelper.BlurTransformation"
        }
    }
}
