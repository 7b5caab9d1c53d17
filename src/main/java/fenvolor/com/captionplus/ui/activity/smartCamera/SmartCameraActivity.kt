/*
 * Runs the caption camera screen. Tapping the camera card or the camera menu item checks storage
 * and camera permissions and requests them when any is missing; once permitted, it launches the
 * system camera, which writes into a temp file exposed through a FileProvider. The file's path is
 * saved in Prefs under "ImagePath" before launch. onActivityResult reads that path back,
 * compresses and decodes the image, and hands the Bitmap to the presenter for labelling.
 * showRecycler then swaps the camera card for a horizontal, snapping list of story designs; a
 * scroll listener remembers the first fully visible design, which the download menu item renders
 * and saves.
 */
package fenvolor.com.captionplus.ui.activity.smartCamera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.CompressImage
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.StoryDesignModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

class SmartCameraActivity :
    BaseMvpActivity<SmartCameraActivityContract.View, SmartCameraActivityPresenter>(),
    SmartCameraActivityContract.View,
    View.OnClickListener {
    var CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA: CardView? = null
    /**
     * Set by the scroll listener in showRecycler to the first completely visible story view; it
     * stays null until the list has scrolled, and while it is null the download item saves
     * nothing.
     */
    var CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA2: View? = null

    /**
     * Written by createImageFile, but onActivityResult reads the path from Prefs rather than from
     * this field.
     */
    var mCurrentPhotoPath: String? = null
    val REQUEST_IMAGE_CAPTURE = 42
    private val MY_PERMISSIONS_REQUEST = 1100
    private val FILE_NAME = "photo.jpg"

    /**
     * hasPermissions needs all three to be granted, yet onRequestPermissionsResult decides only on
     * the CAMERA grant.
     */
    var PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    override var presenter: SmartCameraActivityPresenter = SmartCameraActivityPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_camera)

        // The guard keeps a second attach from happening if the presenter already holds a view.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)

        }
        ToolbarHelper.setToolbar(this, "Caption Camera", true)
        findViewById<CardView>(R.id.camera_layout).setOnClickListener(this)

    }

    /**
     * The camera app writes the full image to the EXTRA_OUTPUT uri, so the result intent carries
     * no picture and the path has to be recovered from Prefs. If no app handles
     * ACTION_IMAGE_CAPTURE, a toast is shown instead. Failures from file creation or getUriForFile
     * surface as a toast of the exception message.
     */
    fun dispatchTakePictureIntent() {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (captureIntent.resolveActivity(packageManager) != null) {
            try {
                val photoFile = createImageFile(FILE_NAME)
                Log.d("img 2", photoFile.toString() + "")
                // The camera runs in another app and cannot write to a raw file path, so the file
                // is wrapped in a content uri under the app's FileProvider authority.
                val photoUri = FileProvider.getUriForFile(
                    this,
                    getString(R.string.file_provider_authority),
                    photoFile
                )

                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(captureIntent, REQUEST_IMAGE_CAPTURE)
            } catch (e: Exception) {
                displayMessage(baseContext, e.message.toString())
            }

        } else {
            displayMessage(baseContext, "Null")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a capture request that returns RESULT_OK is processed. Every other request code or
        // result gets the toast and is passed on to super.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // createImageFile stored this path before the camera was started.
            val path = Prefs.getString("ImagePath")
            Log.d("img 22 ", path)
            val imagePath = CompressImage(this as Activity).compressCameraImage(path)
            var drawableImage: Bitmap = BitmapFactory.decodeFile(imagePath)
            Log.d("img 2 ", imagePath)
            // The activity itself goes along as the context argument the contract requires.
            presenter.startImageLabelling(drawableImage, this)
        } else {
            displayMessage(baseContext, "Request cancelled or something went wrong.")
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * createTempFile puts random characters between the prefix and the suffix, so the file is
     * named like "photo.jpg123456.jpg". It lands in the app-specific external Pictures directory.
     * The absolute path is kept both in mCurrentPhotoPath and in Prefs.
     */
    private fun createImageFile(fileName: String): File {
        return File.createTempFile(
            fileName, ".jpg",
            getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        ).apply {
            mCurrentPhotoPath = absolutePath
            Log.d("img ", absolutePath)
        }.also {
            Prefs.putString("ImagePath", it.absolutePath)
        }
    }

    private fun displayMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    // PERMISSIONS //

    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // Below API 23 there are no runtime permissions, so this returns true, as it also does for
        // a null context. Otherwise it returns false at the first permission that is not granted.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST -> {
                // If request is cancelled, the result arrays are empty.
                val cameraIndex = permissions.indexOf(Manifest.permission.CAMERA)
                if (cameraIndex >= 0 && grantResults.getOrNull(cameraIndex) == PackageManager.PERMISSION_GRANTED) {

                    // Starting the camera here finishes the click that triggered the permission
                    // request.
                    dispatchTakePictureIntent()

                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()

                }
                return
            }

        }
    }

    /**
     * Called with the labelled captions and the captured bitmap. It hides the progress bar and the
     * camera card, then fills storyRecycler with the smart-camera story designs.
     */
    override fun showRecycler(captionList: List<CaptionData>, bitmap: Bitmap) {
        Log.d("in rec ", captionList.size.toString() + "")
        findViewById<ProgressBar>(R.id.progressSmartCamera).visibility = View.GONE
        findViewById<CardView>(R.id.camera_layout).visibility = View.GONE

        findViewById<RecyclerView>(R.id.storyRecycler).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // LinearSnapHelper settles each fling with one design centred.
        val helper = LinearSnapHelper()
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.storyRecycler))

        findViewById<RecyclerView>(R.id.storyRecycler).adapter = SmartCameraStoryDesignsAdapter(
            StoryDesignModel.smartCameraStoryDesigns(),
            this,
            captionList,
            presenter,
            this,
            bitmap
        )

        // findFirstCompletelyVisibleItemPosition returns -1 when no item fits fully on screen. In
        // that case the previously remembered view is kept.
        findViewById<RecyclerView>(R.id.storyRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstPos = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (firstPos > -1) {
                    val v = layoutManager.findViewByPosition(firstPos)!!
                    CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA2 = v
                    Log.d("pot ", firstPos.toString() + "")
                }
            }
        })
        Log.d("in rec out ", captionList.size.toString() + "")
    }


    override fun highlightFeatures() {
        TODO("Not yet implemented")
    }

    override fun showImagePreview(uri: Uri) {
        TODO("Not yet implemented")
    }

    override fun showUploadPreview() {
        TODO("Not yet implemented")
    }

    /**
     * If any permission is missing, the camera launch is deferred to onRequestPermissionsResult;
     * otherwise it starts at once.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_layout -> {
                if (!hasPermissions(this, *PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST)
                } else {
                    dispatchTakePictureIntent()
                }
            }
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_smart_camera, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_camera -> {
                if (!hasPermissions(this, *PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST)
                } else {
                    dispatchTakePictureIntent()
                }
            }

            // The remembered design view is drawn to a bitmap, scaled with filtering to 1080x1920,
            // and saved. The item is reported as handled even when no view has been remembered
            // yet.
            R.id.menu_download -> {

                CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA2?.let {
                    val bitmap = Bitmap.createScaledBitmap(
                        Config.viewToBitmap(it), 1080, 1920,
                        true
                    )
                    SaveImageHelper.saveImage(bitmap, this)
                    return true
                }

                return true
            }
        }
        // Unmatched items return false so that other handlers can still process them.
        return false
    }

}
