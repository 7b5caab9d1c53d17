/*
 * Bundles what an image download step needs: the activity, its progress bar, the bitmaps, an
 * action, and an optional grid type and caption id.
 */
package fenvolor.com.captionplus.model

import android.graphics.Bitmap
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity

import java.util.ArrayList

data class ImageDownloadHelperPojo(
    val activity: FragmentActivity,
    val progressBar: ProgressBar,
    val bitmapArray: ArrayList<Bitmap>,
    val gridType: String?,
    val action: String,
    val captionId: String?
)
