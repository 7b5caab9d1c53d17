/*
 * Runs a caption camera screen: until a photo arrives it loops a bundled intro video, and once the
 * user takes a photo or picks one from the gallery, the bitmap goes to the presenter for image
 * labelling. Captions come back through showRecycler, which hides the video and camera prompt and
 * fills a ViewPager of story-design cards through NewSmartCameraStoryDesignsAdapter and
 * ShadowTransformer. Card pages are found by the tag "myview" plus the pager index, and both the
 * page-scroll listener and the save/share path depend on that. Capture steps run in a fixed order:
 * permission check, temp file, path stored in Prefs, capture launcher, then compression.
 */
package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import java.io.File
import kotlinx.android.synthetic.main.activity_new_smart_camera.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.helper.CompressImage
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.StoryDesignModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

/**
 * The activity is its own click listener for the camera prompt, and it attaches itself to the
 * presenter in onCreate.
 */
class NewSmartCameraActivity :
    BaseMvpActivity<NewSmartCameraActivityContract.View, NewSmartCameraActivityPresenter>(), NewSmartCameraActivityContract.View,
    View.OnClickListener {

    var CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA2: View? = null
    var CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA: CardView? = null

    /**
     * Filled by showRecycler. The change-caption button draws its random index from this list.
     */
    private val captionList = arrayListOf<CaptionData>()

    private var mCardShadowTransformer: ShadowTransformer? = null
    private lateinit var mCardAdapter : NewSmartCameraStoryDesignsAdapter
    /**
     * Absolute path of the last temp file from createImageFile. The capture result reads the path
     * back from Prefs rather than from this field.
     */
    var mCurrentPhotoPath: String? = null

    val REQUEST_IMAGE_CAPTURE :Int= 42
    /**
     * onRequestPermissionsResult matches this code to route the camera permission result.
     */
    private  val MY_PERMISSIONS_REQUEST  : Int = 1100
    /**
     * Passed as the temp-file prefix, so createTempFile gives names such as photo.jpg123456.jpg,
     * with a random number between prefix and suffix.
     */
    private  val FILE_NAME  = "photo.jpg"
    /**
     * All three are checked together before capture. If any one is missing, the whole array is
     * requested again.
     */
    var  PERMISSIONS= arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    )

    override var presenter: NewSmartCameraActivityPresenter = NewSmartCameraActivityPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_smart_camera)

        renderVideoPlayer()

        // The adapter is built here with the fixed design list, but it is attached to the pager
        // only in showRecycler.
        mCardAdapter = NewSmartCameraStoryDesignsAdapter(StoryDesignModel.smartCameraStoryDesigns())

        // This guard stops the view from being attached a second time if the presenter already
        // holds it.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }

        ToolbarHelper.setToolbar(this, "Caption Camera", true)


        findViewById<LinearLayout>(R.id.camera_layout).setOnClickListener(this)

        // Swaps the caption on the visible card for one at a random index. With 15 captions, for
        // example, the index falls in 0..14.
        findViewById<CardView>(R.id.changeCaptionBtn).setOnClickListener{
            mCardAdapter
                .changeCaption(
                    viewPager.currentItem,
                    (0 until captionList.size).random()
                )
        }

        findViewById<CardView>(R.id.shareBtn).setOnClickListener{
            saveImageAndTakeAction("share")
        }

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

            }

            // Any change in swipe state hides the cursor and blocks touch focus on edit_text_2 of
            // the card at the current pager index.
            override fun onPageScrollStateChanged(state: Int) {

                var myview: View? = viewPager.findViewWithTag("myview" + viewPager.currentItem)

                // The page for that index may not exist yet, so a missing tag is skipped.
                if (myview != null) {

                    val et = myview.findViewById<EditText>(R.id.edit_text_2)

                    et.isCursorVisible = false
                    et.isFocusableInTouchMode = false

                }
            }
        })

    }

    /**
     * Creates the temp file, gives the camera app a FileProvider content URI for it, and launches
     * resultCaptureImage. The full image is written to that file, so the result is read from disk.
     */
    fun dispatchTakePictureIntent() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app handles image capture, and then only a toast is
        // shown.
        if (cameraIntent.resolveActivity(packageManager) != null) {
            try {
                var photoFile = createImageFile(FILE_NAME)
                Log.d("img 2",photoFile.toString())
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,   getString(R.string.file_provider_authority), photoFile))
                resultCaptureImage.launch(cameraIntent)
            } catch (e: java.lang.Exception) {
                // A failure to create the file, or getUriForFile rejecting a path outside the
                // provider's configured roots, ends up here as a toast.
                displayMessage(baseContext, e.message.toString())
            }
        } else {
            displayMessage(baseContext, "Null")
        }
    }

    /**
     * Gallery result: the chosen content URI is decoded into a bitmap and passed with the URI to
     * the presenter. A cancelled pick does nothing, and read or decode errors end in a toast.
     */
    var resultChooseImage: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode === Activity.RESULT_OK) {
            result.data?.let { data ->
                data.data?.let {
                    try {
                        val path = FileUtils(this).  getPath(it)
                        val bitmapImage = MediaStore.Images.Media.getBitmap(this.contentResolver, data.data)
                        presenter.startImageLabelling(bitmapImage, this, data.data!!)
                    }catch (e: Exception){
                        e.printStackTrace()
                        displayMessage(this, "Could not load the selected image.")
                    }

                }
            }
        }
    }

    /**
     * Camera result: with EXTRA_OUTPUT set, the result intent may carry no image, so the path
     * comes from Prefs and is then compressed and decoded. The presenter gets the compressed
     * bitmap but a URI built from the uncompressed path.
     */
    var resultCaptureImage: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode === Activity.RESULT_OK) {
            result.data

            val path = Prefs.getString("ImagePath")
            Log.d("img 22 ", path)
            val pathTO = CompressImage(this).compressCameraImage(path)
            val bitmapImage = BitmapFactory.decodeFile(pathTO)
            Log.d("img 2 ", pathTO)
            // Uri.parse on a bare absolute path gives a URI with no scheme, holding just the file
            // path.
            presenter.startImageLabelling(bitmapImage, this, Uri.parse(path))
        }
    }

    private fun createImageFile(fileName: String): File {
        // Each call makes a new file, so captures don't overwrite each other. If
        // getExternalFilesDir returns null, createTempFile falls back to the default temp
        // directory.
        val image: File = File.createTempFile(
            fileName,  /* prefix */".jpg",  /* suffix */getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        )
        mCurrentPhotoPath = image.getAbsolutePath()
        Log.d("img ", image.getAbsolutePath())

        // Stored under the key that resultCaptureImage reads back.
        Prefs.putString("ImagePath", image.getAbsolutePath())
        return image
    }

    private fun displayMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }


    /**
     * Returns true when every listed permission is granted. Below API 23, or with a null context,
     * it returns true without checking, since runtime grants only exist from that level on.
     */
    fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission!!) !== PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // Only the CAMERA result is checked, since the capture file lives in app-specific storage.
            val cameraIndex = permissions.indexOf(Manifest.permission.CAMERA)
            if (cameraIndex >= 0 && grantResults.size > cameraIndex && grantResults[cameraIndex] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == Constants.READ_PERMISSION_INT) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE)
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Resets the screen for a new image: clears old cards, keeps the new captions, and builds one
     * card per caption for the first 15, each using the same image URI.
     */
    override fun showRecycler(captionList: List<CaptionData>, bitmap: Bitmap, data: Uri) {
        videoView_ll.visibility = View.GONE
        this.captionList.clear()
        this.captionList.addAll(captionList)
        camera_layout.visibility = View.GONE
        uiControls.visibility = View.VISIBLE

        mCardAdapter.cleanUpViewAndDataList()

        mCardAdapter.setCaptionsList(captionList)

        // With fewer than 15 captions, the first index past the end throws and the catch stops the
        // loop. Nine captions give nine cards, for example.
        try {
            for (i in 0 until 15) {
                val caption = captionList[i].caption
                mCardAdapter.addCardItem(CardItem2(caption, data))
            }
        }catch (e: Exception){ e.printStackTrace() }


        mCardShadowTransformer = ShadowTransformer(viewPager, mCardAdapter)
        mCardShadowTransformer!!.enableScaling(true)

        // The negative margin makes neighbouring cards overlap by 24 px so their edges show.
        // offscreenPageLimit 3 keeps up to three pages alive on each side of the current one.
        viewPager.setPageMargin(-24)
        viewPager.adapter = mCardAdapter
        viewPager.setPageTransformer(false, mCardShadowTransformer)
        viewPager.offscreenPageLimit = 3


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
     * Tapping the camera prompt follows the same permission-then-capture path as the toolbar
     * camera item.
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

    /**
     * Camera and gallery items are handled but still return false. Only download reports the event
     * as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_camera -> {
                if (!hasPermissions(this, *PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST)
                } else {
                    dispatchTakePictureIntent()
                }
            }
            R.id.menu_gallery -> {
                if (presenter.checkForReadPermission(this@NewSmartCameraActivity)){
                    presenter.chooseImageIntent(this@NewSmartCameraActivity, Constants.REQUEST_CHOOSE_IMAGE)
                }
            }
            R.id.menu_download -> {
                saveImageAndTakeAction("download")
                return true
            }
        }
        return false
    }

    /**
     * Draws the visible card's captionDesign view into a bitmap, scales it, and saves it. The
     * saved URIs then go to a View snackbar for "download" or to sharing for "share".
     */
    private fun saveImageAndTakeAction(actionType: String){

        try {
            // Before any card exists findViewWithTag returns null, and assigning that to a
            // non-null View throws. The catch turns this into the "select an image" toast.
            val myview: View = viewPager.findViewWithTag("myview" + viewPager.currentItem)

            val layoutRoot = myview.findViewById<CardView>(R.id.crdv_container)

            val viewToBitmap = myview.findViewById<View>(R.id.captionDesign)

            if (viewToBitmap != null && layoutRoot != null){

                val et = layoutRoot.findViewById<EditText>(R.id.edit_text_2)
                val et2 = layoutRoot.findViewById<EditText>(R.id.edit_text_1)

                // Cursor and focus are switched off before drawing so no caret appears in the
                // bitmap.
                et.isCursorVisible = false
                et.isFocusableInTouchMode = false
                et2?.isCursorVisible = false
                et2?.isFocusableInTouchMode = false

                var scaledBitmapImage = Config.viewToBitmap(viewToBitmap)
                // The bitmap is scaled to a fixed 1080x1920 with filtering, whatever the card's
                // shape. A 540x900 card, for example, is stretched 2x in width and about 2.13x in
                // height.
                scaledBitmapImage = Bitmap.createScaledBitmap(
                    scaledBitmapImage,
                    1080,
                    1920,
                    true
                )

                SaveImageHelper.saveImage(
                    scaledBitmapImage,
                    this,
                    object : SaveImageCallback {
                        override fun onImageSave(images: List<Uri>) {

                            runOnUiThread {

                            }

                            // actionType is compared as a plain string, so only "download" and
                            // "share" lead to any action. Both use only the first saved URI.
                            if (actionType == "download"){
                                CustomSnackbar.dynamicSnackbar("Image saved", this@NewSmartCameraActivity, "View",
                                    View.OnClickListener {
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_VIEW
                                        intent.setDataAndType(images[0], "image/*")
                                        startActivity(intent)
                                    })
                            }else if (actionType == "share"){
                                Config.shareCard(this@NewSmartCameraActivity, images[0])
                            }

                        }

                        override fun onFailure() {

                        }
                    })

            }

        } catch (e: Exception) {
            CustomToast.getInstance().setCustomToast(this, "Please select an image. ")
            e.printStackTrace()
        }
    }

    /**
     * Plays the raw clip through an android.resource URI and restarts it on completion, so it
     * loops until showRecycler hides videoView_ll.
     */
    fun renderVideoPlayer(){

        val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.new_smart_camera)

        videoView.setVideoURI(uri)

        val mvc = MediaController(this)
        mvc.setAnchorView(videoView)
        mvc.setMediaPlayer(videoView)
        videoView.setMediaController(null)
        videoView.requestFocus()

        // Playback starts only after the video is prepared, and the completion listener restarts
        // it from the end.
        videoView.setOnPreparedListener { mp -> videoView.start() }
        videoView.setOnCompletionListener { mediaPlayer -> videoView.start() }

    }

}
