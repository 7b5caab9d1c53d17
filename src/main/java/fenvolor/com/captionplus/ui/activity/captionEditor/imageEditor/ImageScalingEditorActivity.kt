/*
 * Shows an image from the URI in the "openInternalLink" extra, lets the user zoom it and rotate it
 * in 90-degree steps from the menu, and saves the result. On download, the background view is
 * hidden and, 100 ms later, imageView is turned into a bitmap and saved. The first saved URI goes
 * back to the caller as "editTextValue" with RESULT_OK, and the activity finishes.
 * imageOrientation holds the rotation target shared by both menu actions.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor.imageEditor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_image_scaling_editor.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.ZoomingHelper
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ToolbarHelper

class ImageScalingEditorActivity : AppCompatActivity() {

    private var isTaskComplete = false
    private var menu: Menu? = null
    /**
     * Cumulative rotation in degrees, never wrapped: two clockwise taps and one anticlockwise tap
     * leave 90, and four clockwise taps leave 360.
     */
    private var imageOrientation = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_scaling_editor)
        ToolbarHelper.setToolbar(this, "Edit Photo", true)
        ZoomingHelper().enableZooming(imageView)
        // The extra must be present, because a missing one throws here through the non-null
        // assertion.
        ImageLoadingHelper.loadImageWithUri(imageView, this.intent.extras?.getString("openInternalLink")!!, this)

        downloadImage.setOnClickListener {
            bgImageView.visibility = View.GONE
            // Give the layout a moment to hide the background before capturing the image
            Handler().postDelayed({
                // The bitmap is taken when the delayed task runs, after the background has been
                // hidden.
                SaveImageHelper.saveCroppedImage(object : SaveImageCallback {
                    override fun onImageSave(images: List<Uri>) {
                        // Only one bitmap is passed in, so the first URI is the saved image.
                        Log.d("uri ", images[0].toString())
                        val data = Intent()
                        data.putExtra("editTextValue", images[0].toString())
                        setResult(RESULT_OK, data)
                        finish()

                    }

                    // On failure the activity stays open with the background still hidden.
                    override fun onFailure() {
                    }
                }, this, listOf(Config.viewToBitmap(imageView)))


            }, 100)
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.menu_rotate, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.clockwise -> {
                try {
                    // Rotation is animated to an absolute angle, so each tap continues from the
                    // previous target, not from the original orientation.
                    imageView.animate().rotation(imageOrientation + 90f)
                    // The stored angle changes only if starting the animation did not throw.
                    imageOrientation += 90f
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.anti_clockwise -> {
                try {
                    imageView.animate().rotation(imageOrientation - 90f)
                    imageOrientation -= 90f
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The superclass result is returned even for the two rotate items.
        return super.onOptionsItemSelected(item)
    }


}
