/*
 * Lets the user pick an image, shows it in a square frame, and puts one of three backgrounds
 * behind it: plain white (letterbox), a blurred copy of the image, or a colour from a list.
 * Picking an image in onActivityResult sets imageUri, prepends palette colours to colorArray and
 * wires the effect and save buttons, so no effect can run before an image exists. The show methods
 * hide the other effects' controls before showing their own. Saving renders the imageBg layout to
 * a bitmap and hands it to ImageDownloadHelper, either on click when storage permission is already
 * held or after it is granted.
 */
package fenvolor.com.captionplus.ui.activity.squarePost

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.helper.ImageDownloadHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.ZoomingHelper
import fenvolor.com.captionplus.model.ImageDownloadHelperPojo
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ToolbarHelper

class SquarePostActivity : BaseMvpActivity<SquarePostContract.View, SquarePostPresenter>(), SquarePostContract.View,View.OnClickListener{

    override var presenter: SquarePostPresenter = SquarePostPresenter()
    /**
     * Request code matched in onActivityResult to recognise the image picker's reply.
     */
    private val REQUEST_CHOOSE_IMAGE = 999
    /**
     * Content URI string of the picked image; it stays empty until onActivityResult, and
     * showBlurEffect parses it.
     */
    private var imageUri: String = ""
    /**
     * Background colour choices: the bg_color resource colours, with seven palette colours
     * prepended each time an image is picked.
     */
    private var colorArray : ArrayList<Int> = arrayListOf()
    private var menu: Menu? = null
    /**
     * Accumulated rotation in degrees, given to the animator as an absolute target; for example,
     * clockwise twice gives 180, then anti-clockwise once gives 90.
     */
    private var imageOrientation = 0f
    /**
     * One-shot flag set when an image is picked and consumed by onPrepareOptionsMenu to make the
     * rotate items visible.
     */
    private var isImageSelected = false
    /**
     * Set only by the onClick save path; onBackPressed shows the interstitial ad only when it is
     * true.
     */
    private var isTaskComplete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_crop)

        // The status bar colour can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor = Color.WHITE
        }

        ToolbarHelper.setToolbar(this, "Square Image", true)
        findViewById<AppCompatTextView>(R.id.uploadMsg).text = resources.getString(R.string.no_crop_txt)
        findViewById<AppCompatButton>(R.id.pickImage).setOnClickListener(this)
        // Copies the colours out of the typed array, where an index with no colour yields 0, and
        // recycle() then releases the TypedArray.
        val colorsArray = resources.obtainTypedArray(R.array.bg_color)
        for (index in 0 until colorsArray.length()) {
            colorArray.add(colorsArray.getColor(index, 0))
        }
        colorsArray.recycle()

        InterstitialAdHelper.loadAd(this)
    }

    override fun onCreateOptionsMenu(mn: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_rotate, mn)
        // Keeps the menu so onPrepareOptionsMenu can toggle the rotate items; mn!! throws if the
        // framework passes null.
        menu = mn!!
        Log.e("mmeennuu cs",menu!!.findItem(R.id.clockwise).isVisible.toString())
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clockwise -> try {
                // The animation targets the new absolute angle before the field is updated, so
                // repeated taps keep adding 90 degrees instead of snapping back.
                findViewById<AppCompatImageView>(R.id.imageView).animate().rotation(imageOrientation+90f)
                imageOrientation += 90f

            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.anti_clockwise -> try {
                findViewById<AppCompatImageView>(R.id.imageView).animate().rotation(imageOrientation-90f)
                imageOrientation -= 90f

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.pickImage -> {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                        Intent.createChooser(intent, "Select Picture"), REQUEST_CHOOSE_IMAGE)
            }

            R.id.letterboxEffect -> {
                showLetterboxEffect()
            }

            R.id.blurEffect -> {
                showBlurEffect()
            }

            R.id.bgEffect -> {
                showColorRecyclerView()
            }

            R.id.downloadImage -> {
                // Without permission this branch saves nothing; onRequestPermissionsResult runs
                // the same save when request code Constants.STORAGE_PERMISSION_INT is granted.
                if (Config.haveStoragePermission(this)){
                    CustomToast.getInstance().setCustomToast(this, "Processing")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    val bitmaps = ArrayList<Bitmap>()
                    // Renders the imageBg layout, background and image as currently drawn, into
                    // the single bitmap that gets saved.
                    bitmaps.add(Config.viewToBitmap(findViewById<RelativeLayout>(R.id.imageBg)))
                    ImageDownloadHelper().execute(ImageDownloadHelperPojo(this,
                            findViewById<ProgressBar>(R.id.progressBar), bitmaps, null, "noAction", ""))
                    isTaskComplete = true
                }
            }
        }
    }

    /**
     * Hides the blurred layer so imageBg's own colour shows through, then builds a fresh
     * horizontal adapter over colorArray on each call; tapping a colour changes imageBg directly.
     */
    override fun showColorRecyclerView() {
        hideBlurEffect()
        findViewById<AppCompatImageView>(R.id.bgImageView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.colorOptions).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.colorOptions).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.colorOptions).adapter = ColorOptionAdapter(findViewById<RelativeLayout>(R.id.imageBg), colorArray,this)
    }

    override fun hideColorOptions() {
        findViewById<RecyclerView>(R.id.colorOptions).visibility = View.GONE
    }

    override fun showBlurEffect() {
        hideColorOptions()
        // Decodes the full image again from imageUri on every call, then scales it to a 300x300
        // thumbnail without keeping the aspect ratio, so blurring works on 90,000 pixels whatever
        // the source size.
        val imgBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.parse(imageUri))
        val imageThum = Bitmap.createScaledBitmap(imgBitmap,300,300,true)
        findViewById<AppCompatSeekBar>(R.id.blurControl).visibility = View.VISIBLE
        findViewById<AppCompatSeekBar>(R.id.blurControl).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // Integer division maps seek progress to the blur argument: progress 20 gives 2,
                // and progress 9 gives 0.
                findViewById<AppCompatImageView>(R.id.bgImageView).setImageBitmap(ImageLoadingHelper.blurImage(imageThum,p1/10))
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
        // Setting progress fires onProgressChanged only if the value changes; either way, the call
        // below then shows the image blurred with argument 5.
        findViewById<AppCompatSeekBar>(R.id.blurControl).progress = 20
        // A white background sits under the blurred layer.
        findViewById<RelativeLayout>(R.id.imageBg).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<AppCompatImageView>(R.id.bgImageView).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.bgImageView).setImageBitmap(ImageLoadingHelper.blurImage(imageThum,5))
    }

    override fun hideBlurEffect() {
        findViewById<AppCompatSeekBar>(R.id.blurControl).visibility = View.GONE
    }

    /**
     * Gives a white background behind the image, with no blurred layer and no colour list.
     */
    override fun showLetterboxEffect() {
        hideColorOptions()
        hideBlurEffect()
        findViewById<AppCompatImageView>(R.id.bgImageView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.imageBg).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.imageBg).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK){
            // Swaps the picker prompt for the editing frame.
            findViewById<View>(R.id.layoutPickImage).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.noCropFrame).visibility = View.VISIBLE
            // data!! throws if a RESULT_OK reply carries no intent.
            imageUri = data!!.data.toString()
            val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.parse(imageUri))
            // Palette generation runs asynchronously, and its callback prepends seven swatch
            // colours, each 0 when absent, so the list then starts with dark muted, light muted,
            // muted, dark vibrant, light vibrant, vibrant and dominant.
            Palette.from(bitmap)
                    .generate { pallete ->
                        pallete?.let {
                            colorArray.add(0,pallete.getDominantColor(0))
                            colorArray.add(0,pallete.getVibrantColor(0))
                            colorArray.add(0,pallete.getLightVibrantColor(0))
                            colorArray.add(0,pallete.getDarkVibrantColor(0))
                            colorArray.add(0,pallete.getMutedColor(0))
                            colorArray.add(0,pallete.getLightMutedColor(0))
                            colorArray.add(0,pallete.getDarkMutedColor(0))
                        }
                    }
            ZoomingHelper().enableZooming(findViewById<AppCompatImageView>(R.id.imageView))
            ImageLoadingHelper.loadImageWithUri(findViewById<AppCompatImageView>(R.id.imageView), imageUri, this)
            // The effect and save buttons get their listeners only here, so none of them can run
            // before imageUri is set.
            findViewById<LinearLayout>(R.id.letterboxEffect).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.blurEffect).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.bgEffect).setOnClickListener(this)
            findViewById<AppCompatButton>(R.id.downloadImage).setOnClickListener(this)
            // Lets the next onPrepareOptionsMenu reveal the rotate items.
            isImageSelected = true
        }
    }

    /**
     * Repeats the onClick save path once storage permission is granted, while a denial or an empty
     * result array does nothing; isTaskComplete is not set on this path.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constants.STORAGE_PERMISSION_INT) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                CustomToast.getInstance().setCustomToast(this, "Processing")
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                val bitmaps = ArrayList<Bitmap>()
                bitmaps.add(Config.viewToBitmap(findViewById<RelativeLayout>(R.id.imageBg)))
                ImageDownloadHelper().execute(ImageDownloadHelperPojo(this,
                        findViewById<ProgressBar>(R.id.progressBar), bitmaps, null, "noAction", ""))
            }
        }
    }

    /**
     * The ad is shown after super.onBackPressed() and before the transition finish, and only when
     * a save was started from onClick.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        if (isTaskComplete){
            InterstitialAdHelper.showAd(this)
        }
        supportFinishAfterTransition()
    }

    /**
     * Reveals the rotate items once after an image is picked and clears the flag, so later
     * prepares leave their visibility as it is.
     */
    override fun onPrepareOptionsMenu(mn: Menu?): Boolean {
        menu = mn!!
        Log.e("mmeennuu cp ",menu!!.findItem(R.id.clockwise).isVisible.toString())
        if (isImageSelected){
            isImageSelected = false
            menu?.findItem(R.id.clockwise)?.isVisible = true
            menu?.findItem(R.id.anti_clockwise)?.isVisible = true
        }
        return super.onPrepareOptionsMenu(menu)
    }

}
