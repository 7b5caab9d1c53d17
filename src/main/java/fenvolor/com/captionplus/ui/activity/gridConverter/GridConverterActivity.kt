/*
 * Lets the user pick an image, preview it under a grid overlay, rotate and zoom it, and cut it
 * into tiles. Picking starts a content chooser, and onActivityResult then shows the image as a 3x3
 * grid. Only after that does it wire the layout buttons and the chop button. Each layout button
 * sets gridType and rebuilds the preview through showImageView, which records row and col and
 * resets the rotation. Chopping asks the presenter for one bitmap per cell of the current view and
 * passes them, with gridType, to ImageDownloadHelper. onRequestPermissionsResult repeats that chop
 * once storage permission is granted.
 */
package fenvolor.com.captionplus.ui.activity.gridConverter

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import kotlinx.android.synthetic.main.activity_grid_converter.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.helper.ImageDownloadHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.PixelGridView
import fenvolor.com.captionplus.helper.ZoomingHelper
import fenvolor.com.captionplus.model.ImageDownloadHelperPojo
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ToolbarHelper

class GridConverterActivity : BaseMvpActivity<GridConverterContract.View, GridConverterPresenter>(),
    GridConverterContract.View, View.OnClickListener {

    /**
     * Replaced by a fresh view on every showImageView call and null until the first pick; the
     * rotate handlers catch the exception the !! throws while it is null.
     */
    var imageView: ImageView? = null
    /**
     * Rows of the current grid (col below holds its columns); both are written only by
     * showImageView and read when chopping.
     */
    var row: Int = 0
    var col: Int = 0
    /**
     * Request code that lets onActivityResult recognise the result of the image chooser.
     */
    private val REQUEST_CHOOSE_IMAGE = 999
    /**
     * Rotation in degrees, accumulated in steps of plus or minus 90 by the menu and reset to 0 by
     * each new preview. It does not wrap: four clockwise taps leave it at 360. It is also passed
     * to generateGrids, so the tiles are cut with this rotation.
     */
    private var imageOrientation = 0.0f
    /**
     * Set by a successful pick; onPrepareOptionsMenu consumes it once to show the rotate items,
     * then clears it.
     */
    private var isImageSelected = false
    private var myMenu: Menu? = null
    /**
     * Content URI string of the picked image, kept so that the layout buttons can reload it into a
     * new preview.
     */
    private var imageUri = ""
    /**
     * Layout name, columns first: "grid3x2" means 3 columns by 2 rows. It is passed with the tiles
     * to ImageDownloadHelper.
     */
    private var gridType = ""
    /**
     * Once a chop has been started, leaving the screen shows the interstitial ad.
     */
    private var isTaskComplete = false

    override var presenter: GridConverterPresenter = GridConverterPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_converter)
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.WHITE
        }

        ToolbarHelper.setToolbar(this, "Grid Maker", true)
        uploadMsg.text = resources.getString(R.string.grid_txt)
        // Only the pick button is wired here; the layout and chop buttons get this listener after
        // an image has been picked.
        pickImage.setOnClickListener(this)
        // Loaded up front so the ad is available to show on back press after a chop.
        InterstitialAdHelper.loadAd(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_rotate, menu)

        Log.e("mmeennuu C", menu.findItem(R.id.clockwise).isVisible.toString())
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clockwise -> {
                try {
                    // rotation() takes an absolute angle, so the target is the stored orientation
                    // plus 90. The field is updated only after the call, so a null imageView
                    // throws first and leaves the orientation unchanged.
                    imageView!!.animate().rotation(imageOrientation + 90f)
                    imageOrientation += 90f
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.anti_clockwise -> {
                try {
                    imageView!!.animate().rotation(imageOrientation - 90f)
                    imageOrientation -= 90f
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Every item, including the two rotate items, is also passed on to the superclass, whose
        // result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pickImage -> {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    REQUEST_CHOOSE_IMAGE
                )
            }

            R.id.chopImage -> {
                // Without storage permission nothing happens here. The
                // Constants.STORAGE_PERMISSION_INT branch of onRequestPermissionsResult runs the
                // same chop.
                if (Config.haveStoragePermission(this@GridConverterActivity)) {
                    CustomToast.getInstance().setCustomToast(this, "Processing...")
                    progressBar.visibility = View.VISIBLE
                    // The tiles are cut synchronously by generateGrids before execute is called,
                    // so they capture what imageView shows at this moment, including the current
                    // rotation and zoom.
                    ImageDownloadHelper().execute(
                        ImageDownloadHelperPojo(
                            this@GridConverterActivity,
                            progressBar,
                            presenter.generateGrids(
                                this,
                                imageView!!,
                                row,
                                col,
                                imageOrientation
                            ),
                            gridType,
                            "noAction",
                            null
                        )
                    )
                    // Set as soon as the helper has been started, not when it finishes.
                    isTaskComplete = true
                }
            }

            // Preview sizes come from the full display width in pixels (system metrics), not from
            // the layout. For 3x3, a 1080-pixel-wide screen gives a 1080 x 1080 preview with 360 x
            // 360 cells.
            R.id.dimen1 -> {
                gridType = "grid3x3"
                showImageView(
                    Resources.getSystem().displayMetrics.widthPixels,
                    Resources.getSystem().displayMetrics.widthPixels,
                    imageUri, 3, 3
                )
            }

            // Three columns by two rows: 1080 * 2 / 3 = 720, giving a 1080 x 720 preview. The
            // multiply comes before the integer divide, so only the final result is rounded down.
            R.id.dimen2 -> {
                gridType = "grid3x2"
                Log.d("imgRat", (Resources.getSystem().displayMetrics.widthPixels * 2 / 3).toString())
                showImageView(
                    Resources.getSystem().displayMetrics.widthPixels,
                    Resources.getSystem().displayMetrics.widthPixels * 2 / 3,
                    imageUri, 2, 3
                )
            }

            // Three columns by one row: a 1080 x 360 strip on a 1080-pixel-wide screen.
            R.id.dimen3 -> {
                gridType = "grid3x1"
                showImageView(
                    Resources.getSystem().displayMetrics.widthPixels,
                    Resources.getSystem().displayMetrics.widthPixels * 1 / 3,
                    imageUri, 1, 3
                )
            }

            // One column by three rows: width and height swap roles, giving a 360 x 1080 preview
            // on a 1080-pixel-wide screen.
            R.id.dimen4 -> {
                gridType = "grid1x3"
                showImageView(
                    Resources.getSystem().displayMetrics.widthPixels * 1 / 3,
                    Resources.getSystem().displayMetrics.widthPixels,
                    imageUri, 3, 1
                )
            }

            // Two columns by three rows: a 720 x 1080 preview, again with 360-pixel square cells.
            R.id.dimen5 -> {
                gridType = "grid2x3"
                showImageView(
                    Resources.getSystem().displayMetrics.widthPixels * 2 / 3,
                    Resources.getSystem().displayMetrics.widthPixels,
                    imageUri, 3, 2
                )
            }
        }
    }

    /**
     * Rebuilds the preview from scratch: a new ImageView of width x height, with a PixelGridView
     * of the same size and grid, then reloads the image from uri.
     */
    override fun showImageView(width: Int, height: Int, uri: String, gridRow: Int, gridCol: Int) {
        imageView = ImageView(this@GridConverterActivity)
        imageView!!.layoutParams = ViewGroup.LayoutParams(width, height)
        // MATRIX draws the bitmap through the view's image matrix instead of fitting it to the
        // view's bounds.
        imageView!!.scaleType = ImageView.ScaleType.MATRIX

        val pixelGridView = PixelGridView(this@GridConverterActivity, width, height)
        pixelGridView.setNumColumns(gridCol)
        pixelGridView.setNumRows(gridRow)

        // Recorded from the same values as the overlay, so that the chop cuts along the lines the
        // user sees.
        row = gridRow
        col = gridCol

        // Add order matters: the overlay is added after the image, so it draws on top of it.
        imageLayout.removeAllViews()
        imageLayout.addView(imageView)
        imageLayout.addView(pixelGridView)

        ZoomingHelper().enableZooming(imageView!!)

        ImageLoadingHelper.loadImageWithUri(imageView!!,uri,this)
        // The new view starts unrotated, so the stored angle must return to 0 to match it.
        imageOrientation = 0f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick, or any other request code, leaves the screen unchanged.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {

            layoutPickImage.visibility = View.GONE
            mainLayout.visibility = View.VISIBLE

            imageUri = data!!.data.toString()
            gridType = "grid3x3"
            showImageView(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.widthPixels, data.data.toString(), 3, 3
            )
            // Attached on every successful pick; setting the listener again just replaces it with
            // the same one.
            dimen1.setOnClickListener(this)
            dimen2.setOnClickListener(this)
            dimen3.setOnClickListener(this)
            dimen4.setOnClickListener(this)
            dimen5.setOnClickListener(this)
            chopImage.setOnClickListener(this)
            // Read on the next onPrepareOptionsMenu to reveal the rotate items.
            isImageSelected = true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Constants.STORAGE_PERMISSION_INT -> {
                // Runs the same chop as the chopImage branch of onClick. A denied or cancelled
                // request, which gives empty grantResults, does nothing. Unlike onClick, this
                // branch does not set isTaskComplete.
                run {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        CustomToast.getInstance().setCustomToast(this, "Processing...")
                        progressBar.visibility = View.VISIBLE
                        ImageDownloadHelper().execute(
                            ImageDownloadHelperPojo(
                                this@GridConverterActivity,
                                progressBar,
                                presenter.generateGrids(
                                    this,
                                    imageView!!,
                                    row,
                                    col,
                                    imageOrientation
                                ),
                                gridType,
                                "noAction",
                                null
                            )
                        )
                    }
                    // A return inside run exits onRequestPermissionsResult itself.
                    return
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The interstitial is shown only if a chop was started from onClick during this screen's
        // lifetime.
        if (isTaskComplete) {
            InterstitialAdHelper.showAd(this)
        }
        supportFinishAfterTransition()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        myMenu = menu
        Log.e("mmeennuu P", menu.findItem(R.id.clockwise).isVisible.toString())
        // The flag is cleared after one use, so the items are switched on once per pick, and
        // nothing here hides them again.
        if (isImageSelected) {
            isImageSelected = false
            myMenu?.findItem(R.id.clockwise)?.isVisible = true
            myMenu?.findItem(R.id.anti_clockwise)?.isVisible = true
        }
        return super.onPrepareOptionsMenu(menu)
    }
}
