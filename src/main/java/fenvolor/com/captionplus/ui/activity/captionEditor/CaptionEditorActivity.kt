/*
 * Hosts a square caption card where the user styles a caption passed in the launching intent:
 * alignment, bold, font, text size, text and background colour, background image and its opacity.
 * A single onClick dispatches every dock button by view id. onCreate reads the caption,
 * contributor and category extras, sizes the card from the screen width and, when
 * isFromContribution is set, shows the contribution save and skip buttons. Save and share turn the
 * card view into a bitmap and pass it to ImageDownloadHelper or SaveImageHelper. A phone image
 * passes through ImageScalingEditorActivity before it becomes the background. uploadService posts
 * an image file and submits the contribution with the returned imageUrl, reading the same
 * mContribution fields that the share and skip paths use.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.customView.ColorPickerDialog
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageDownloadHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.ImageDownloadHelperPojo
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.ui.activity.captionEditor.imageEditor.ImageScalingEditorActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.CustomDialogs
import fenvolor.com.captionplus.utils.OnDragTouchListener
import fenvolor.com.captionplus.utils.Prefs

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

/**
 * Registers itself as the click listener for the dock buttons, the contributor name and the two
 * contribution buttons. Each click is routed through the when block in onClick.
 */
class CaptionEditorActivity : AppCompatActivity(), View.OnClickListener {
    var caption_oId: String? = null
    var captionId: String? = null
    var contributor: String? = null
    private var categoryName: String? = null
    /**
     * Tracks whether the caption is currently bold, so the bold button can toggle between the bold
     * and normal branches.
     */
    var mBoldClicked = false
    /**
     * Holds one of "left", "right" or "center_horizontal". The alignment button only reacts to
     * these three strings, so any other value makes the button do nothing.
     */
    var mAlignmentClicked = "left"
    /**
     * The three channels seed the RGB dialog's seek bars and preview. They change only when the
     * dialog is confirmed with OK, so a cancelled dialog reopens at the last confirmed colour.
     */
    private var mCurrentRed = 127
    private var mCurrentGreen = 127
    private var mCurrentBlue = 210
    var mCurrentTextSize = 16
    var mCurrentOpacitySize = 255
    /**
     * These three strings act as keys. showColorPickerRgbDialog compares its argument against them
     * to pick the target view, and showColorPickerDialog passes them to the listener.
     */
    var colorBackground = "background"
    var colorText = "text"
    var colorContributorText = "contributorText"
    private var imageUri = ""
    /**
     * Empty means no background image has been set yet, and setOpacity refuses to run in that
     * case. It is filled from the saved suggestion preview in onCreate or from the
     * ImageScalingEditorActivity result.
     */
    var backgroundImageForCaption = ""
    /**
     * Request code for the gallery chooser started by selectImageFromPhone and matched in
     * onActivityResult. The follow-up scaling editor uses the literal code 3 instead.
     */
    private val REQUEST_CHOOSE_IMAGE = 999
    /**
     * Starting colours handed to ColorPickerDialog for the caption text and the contributor name.
     */
    var colorForPicker: Int = Color.WHITE
    var colorForText: Int = Color.BLACK
    var colorForContributorText: Int = Color.BLUE
    /**
     * Set to true as soon as a save is started, not when it finishes. onBackPressed reads it to
     * decide whether to show the interstitial ad.
     */
    private var isTaskComplete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caption_editor)

        // A missing extra gives a null string here, which leaves the text view empty.
        findViewById<AppCompatTextView>(R.id.caption_desc).text = (intent.extras?.getString("caption"))
        findViewById<AppCompatTextView>(R.id.contributorName).text = (intent.extras?.getString("caption_By"))

        captionId = intent.extras?.getString("caption_id")
        caption_oId = intent.extras?.getString("caption_oid")
        contributor = intent.extras?.getString("contributor")
        categoryName = intent.extras?.getString("category_name")

        findViewById<AppCompatTextView>(R.id.caption_desc).movementMethod = ScrollingMovementMethod()

        /*BOTTOM  DOCK CLICK LISTENER*/
        findViewById<FloatingActionButton>(R.id.fab_alignment_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_bold_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_bck_color_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_image_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_opacity_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_text_size_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_text_color_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_font_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_save_Btn).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fab_share_Btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.contribution_saveBtn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.contribution_skipBtn).setOnClickListener(this)

        // If a suggestion preview image was stored in Prefs, it is loaded as the card background.
        // It is also recorded in backgroundImageForCaption so that the opacity button works
        // without picking another image.
        val backgroundUrl = Prefs.getString(Constants.SUGGESTION_PREVIEW_IMAGE)
        if (!backgroundUrl.isNullOrEmpty()) {
            ImageLoadingHelper.loadImageWithUri(findViewById(R.id.caption_bg_image), Prefs.getString(Constants.SUGGESTION_PREVIEW_IMAGE), (this))
            backgroundImageForCaption = Prefs.getString(Constants.SUGGESTION_PREVIEW_IMAGE)
        }

/*Code to set height and width of viewfinder*/
        val displayMetrics = this.resources.displayMetrics
        val height = displayMetrics.heightPixels
        val density = displayMetrics.density
        val width = displayMetrics.widthPixels
        // The card is made square, 50 raw pixels narrower than the screen. For example, a 1080 px
        // wide display gives a 1030 x 1030 card.
        val square = width - (50)
        val layoutParams = findViewById<CardView>(R.id.cardLayout).layoutParams

        layoutParams.width = square
        layoutParams.height = square


        // Makes the caption draggable, with the card passed alongside the caption view to the drag
        // listener.
        findViewById<AppCompatTextView>(R.id.caption_desc).setOnTouchListener(OnDragTouchListener(  findViewById<AppCompatTextView>(R.id.caption_desc), findViewById<CardView>(R.id.cardLayout)))

        /*RECEIVING CONTRIBUTION STATE DATA*/
        try {
            mContributionCaption = intent.extras?.getString("caption")

            mContributionSelectedLanguage = intent.extras?.getString("languageSelected")

            mContributionUserName = intent.extras?.getString("userName")


            // getBoolean gives false when the key is absent. When the intent has no extras at all,
            // the !! throws, the catch below swallows it, and the remaining reads in this block
            // are skipped, leaving those fields null.
            mContributionIsFromContributionPage = intent.extras?.getBoolean("isFromContribution")!!

            if (mContributionIsFromContributionPage) {
                findViewById<LinearLayout>(R.id.contribution_btns_ll).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.contribution_btns_ll).visibility = View.GONE
            }

            // Each Serializable extra is read once to test for null and again to cast, so a value
            // of another type throws ClassCastException, which the catch also absorbs.
            if (intent.extras?.getSerializable("subcategorySelected") != null) {
                mContributionSelectedSubCategory = intent.extras?.getSerializable("subcategorySelected") as SubcategoryData
            }
            if (intent.extras?.getSerializable("contest") != null) {
                mContributioncontest = intent.extras?.getSerializable("contest") as Contest
            }
            if (intent.extras?.getSerializable("categorySelected") != null) {
                mContributionSelectedCategory = intent.extras?.getSerializable("categorySelected") as CaptionCategory
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Declared after onCreate but initialised when the activity is constructed, so onCreate's
     * assignments overwrite these defaults. The share, skip and upload paths all read these
     * fields.
     */
    private var mContributionIsFromContributionPage = false
    private var mContributionCaption: String? = null
    private var mContributionSelectedLanguage: String? = null
    private var mContributionSelectedCategory: CaptionCategory? = null
    private var mContributionSelectedSubCategory: SubcategoryData? = null
    private var mContributionUserName: String? = null

    private var mContributioncontest: Contest? = null

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.fab_alignment_Btn -> {
                // Cycles the alignment: left -> right -> center -> left
                when (mAlignmentClicked) {
                    "center_horizontal" -> {
                        findViewById<AppCompatTextView>(R.id.caption_desc).gravity = Gravity.START
                        mAlignmentClicked = "left"
                    }
                    "right" -> {
                        findViewById<AppCompatTextView>(R.id.caption_desc).gravity = Gravity.CENTER_HORIZONTAL
                        mAlignmentClicked = "center_horizontal"
                    }
                    "left" -> {
                        findViewById<AppCompatTextView>(R.id.caption_desc).gravity = Gravity.END
                        mAlignmentClicked = "right"
                    }
                }
            }

            // Bold is set by restyling the current typeface. Unbolding builds a NORMAL variant
            // from the current typeface, so the chosen font family is kept.
            R.id.fab_bold_Btn -> {
                if (!mBoldClicked) {
                    findViewById<AppCompatTextView>(R.id.caption_desc)
                            .setTypeface(findViewById<AppCompatTextView>(R.id.caption_desc).typeface, Typeface.BOLD)
                    mBoldClicked = true
                } else {
                    findViewById<AppCompatTextView>(R.id.caption_desc)
                            .setTypeface(Typeface.create(findViewById<AppCompatTextView>(R.id.caption_desc).typeface, Typeface.NORMAL), Typeface.NORMAL)
                    mBoldClicked = false
                }
            }

            // The RGB dialog here is opened only with the background key, so the OK handler
            // recolours the card.
            R.id.fab_bck_color_Btn -> {
                // When color picker is launched
                showColorPickerRgbDialog(colorBackground)

            }

            // The image sheet receives the background ImageView and the category name. Whether
            // backgroundImageForCaption changes through this sheet is not decided in this class.
            R.id.fab_image_Btn -> {
                CustomDialogs.showDifferentUnSplashImagesBottomSheetDialog((this),
                        findViewById<ImageView>(R.id.caption_bg_image), categoryName
                )
            }

            R.id.fab_opacity_Btn -> {
                setOpacity()

            }

            R.id.fab_text_size_Btn -> {

                showTextResizing()

            }

            R.id.fab_text_color_Btn -> {

                // The text colour and the contributor name colour use the same ColorPickerDialog,
                // told apart by the key string passed with the starting colour.
                showColorPickerDialog(colorText, colorForText)
            }

            R.id.contributorName -> {

                showColorPickerDialog(colorContributorText, colorForContributorText)
            }

            R.id.fab_font_Btn -> {
                CustomDialogs.showDifferentFontsBottomSheetDialog((this), findViewById<TextView>(R.id.caption_desc), getFontList())
            }

            // Nothing happens if Config.haveStoragePermission returns false. Otherwise the card is
            // captured once as a bitmap and handed to ImageDownloadHelper in a one-item list with
            // the "noAction" mode, while the progress bar stays visible for that helper.
            R.id.fab_save_Btn -> {
                if (Config.haveStoragePermission(this)) {
                    CustomToast.getInstance().setCustomToast(this, "Processing")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    val bitmapList = ArrayList<Bitmap>()
                    bitmapList.add(Config.viewToBitmap(findViewById<CardView>(R.id.cardLayout)))
                    ImageDownloadHelper().execute(ImageDownloadHelperPojo(this,
                            findViewById<ProgressBar>(R.id.progressBar),
                            bitmapList, null, "noAction", "")
                    )
                    isTaskComplete = true
                }
            }

            R.id.fab_share_Btn -> {
                // In contribution mode, sharing submits the caption with a null postUrl, so no
                // image is attached. The branch depends on which of the contest,
                // subcategorySelected and categorySelected extras exist, and with none of them the
                // category and subcategory go as null. The language and user name must be non-null
                // or the !! throws.
                if (mContributionIsFromContributionPage) {
                    if (intent.extras?.getSerializable("contest") != null &&
                            intent.extras?.getSerializable("contest") != null &&
                            intent.extras?.getSerializable("subcategorySelected") != null &&
                            intent.extras?.getSerializable("categorySelected") != null) {

                        submitContribution(this,
                                mContributioncontest,
                                mContributionCaption,
                                null,
                                mContributionSelectedLanguage!!,
                                mContributionSelectedCategory!!,
                                mContributionSelectedSubCategory,
                                mContributionUserName!!)

                    } else if (intent.extras?.getSerializable("subcategorySelected") != null && intent.extras?.getSerializable("categorySelected") != null) {
                        submitContribution(this,
                                mContributioncontest,
                                mContributionCaption,
                                null,
                                mContributionSelectedLanguage!!,
                                mContributionSelectedCategory!!,
                                mContributionSelectedSubCategory,
                                mContributionUserName!!)

                    } else if (intent.extras?.getSerializable("categorySelected") != null) {

                        submitContribution(this,
                                mContributioncontest,
                                mContributionCaption,
                                null,
                                mContributionSelectedLanguage!!,
                                mContributionSelectedCategory!!,
                                mContributionSelectedSubCategory,
                                mContributionUserName!!)

                    } else {
                        submitContribution(this,
                                mContributioncontest,
                                mContributionCaption,
                                null,
                                mContributionSelectedLanguage!!,
                                null,
                                null,
                                mContributionUserName!!)
                    }
                } else {
                 // Outside contribution mode, categoryName must be present, because the !! on it
                 // throws before the share runs. The event name embeds the category, for example
                 // "share_edit_icon_love" for the category "love".
                 FirebaseAnalyticsHelper.logEvent("share_edit_icon_$categoryName",categoryName!!,"CaptionShared",this)

                    CustomToast.getInstance().setCustomToast(applicationContext, "Sharing...")
                    // The capture runs on the main looper 100 ms later, after this click handler
                    // and the toast call have returned. The bitmap reflects the card as it is at
                    // that moment.
                    Handler(Looper.getMainLooper()).postDelayed({
                        SaveImageHelper.saveCroppedImage(CaptionEditorShareCallback(this), (this as Activity), listOf(Config.viewToBitmap(findViewById(R.id.cardLayout))))
                    }, 100)
                }
            }

            // This button is only visible when the screen was opened from the contribution page,
            // as set in onCreate.
            R.id.contribution_saveBtn -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    // This has the same 100 ms deferred capture as share, but the result goes to
                    // CaptionEditorUploadCallback instead of CaptionEditorShareCallback.
                    SaveImageHelper.saveCroppedImage(CaptionEditorUploadCallback(this), (this as Activity), listOf(Config.viewToBitmap(findViewById(R.id.cardLayout))))
                }, 100)

            }
            // Skip submits the caption without any image (postUrl is null), using the same
            // extra-based branching as share. It shows the progress bar first, and this method
            // never hides it again.
            R.id.contribution_skipBtn -> {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                if (intent.extras?.getSerializable("contest") != null &&
                        intent.extras?.getSerializable("contest") != null &&
                        intent.extras?.getSerializable("subcategorySelected") != null &&
                        intent.extras?.getSerializable("categorySelected") != null) {

                    submitContribution(this,
                            mContributioncontest,
                            mContributionCaption,
                            null,
                            mContributionSelectedLanguage!!,
                            mContributionSelectedCategory!!,
                            mContributionSelectedSubCategory,
                            mContributionUserName!!)

                } else if (intent.extras?.getSerializable("subcategorySelected") != null && intent.extras?.getSerializable("categorySelected") != null) {
                    submitContribution(this,
                            mContributioncontest,
                            mContributionCaption,
                            null,
                            mContributionSelectedLanguage!!,
                            mContributionSelectedCategory!!,
                            mContributionSelectedSubCategory,
                            mContributionUserName!!)

                } else if (intent.extras?.getSerializable("categorySelected") != null) {

                    submitContribution(this,
                            mContributioncontest,
                            mContributionCaption,
                            null,
                            mContributionSelectedLanguage!!,
                            mContributionSelectedCategory!!,
                            mContributionSelectedSubCategory,
                            mContributionUserName!!)

                } else {
                    submitContribution(this,
                            mContributioncontest,
                            mContributionCaption,
                            null,
                            mContributionSelectedLanguage!!,
                            null,
                            null,
                            mContributionUserName!!)
                }
            }
        }
    }

    /**
     * Builds a title-less dialog with three seek bars whose listeners keep the preview view and
     * the number labels in sync. Only confirming with OK writes the channels back and applies the
     * colour.
     */
    private fun showColorPickerRgbDialog(colorValue: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_color_picker)
        dialog.setCancelable(true)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        val view = dialog.findViewById<View>(R.id.view_result)
        val seekBarRed = dialog.findViewById<AppCompatSeekBar>(R.id.seekbar_red)
        val seekBarGreen = dialog.findViewById<AppCompatSeekBar>(R.id.seekbar_green)
        val seekBarBlue = dialog.findViewById<AppCompatSeekBar>(R.id.seekbar_blue)

        val txtSeekBarRed = dialog.findViewById<TextView>(R.id.txt_red)
        val txtSeekBarGreen = dialog.findViewById<TextView>(R.id.txt_green)
        val txtSeekBarBlue = dialog.findViewById<TextView>(R.id.txt_blue)

        txtSeekBarRed.text = (mCurrentRed).toString()
        txtSeekBarGreen.text = (mCurrentGreen).toString()
        txtSeekBarBlue.text = (mCurrentBlue).toString()

        // The seek bars start from the last confirmed colour, for example 127, 127, 210 on first
        // use.
        seekBarRed.progress = mCurrentRed
        seekBarGreen.progress = mCurrentGreen
        seekBarBlue.progress = mCurrentBlue

        view.setBackgroundColor(Color.rgb(mCurrentRed, mCurrentGreen, mCurrentBlue))

        seekBarRed.setOnSeekBarChangeListener(RedChannelSeekBarListener(txtSeekBarRed, view, seekBarRed, seekBarGreen, seekBarBlue))
        seekBarGreen.setOnSeekBarChangeListener(GreenChannelSeekBarListener(txtSeekBarGreen, view, seekBarRed, seekBarGreen, seekBarBlue))
        seekBarBlue.setOnSeekBarChangeListener(BlueChannelSeekBarListener(txtSeekBarBlue, view, seekBarRed, seekBarGreen, seekBarBlue))

        dialog.findViewById<Button>(R.id.bt_ok).setOnClickListener {

            dialog.dismiss()

            mCurrentRed = seekBarRed.progress
            mCurrentGreen = seekBarGreen.progress
            mCurrentBlue = seekBarBlue.progress

            // The contributor name is recoloured on every confirm, whatever the target: black when
            // the colour is exactly white (255, 255, 255), and white for anything else. For
            // example, 254, 255, 255 gives white text.
            if (mCurrentBlue == 255 && mCurrentGreen == 255 && mCurrentRed == 255) {
                findViewById<AppCompatTextView>(R.id.contributorName).setTextColor(Color.rgb(0, 0, 0))
            } else {
                findViewById<AppCompatTextView>(R.id.contributorName).setTextColor(Color.rgb(255, 255, 255))

            }
            // Only the background and text keys are handled. Any other key still updates the
            // stored channels and the contributor colour, but recolours nothing else.
            if (colorValue == colorBackground) {
                findViewById<CardView>(R.id.cardLayout).setBackgroundColor(Color.rgb(mCurrentRed, mCurrentGreen, mCurrentBlue))
            } else if (colorValue == colorText) {
                findViewById<AppCompatTextView>(R.id.caption_desc).setTextColor(Color.rgb(mCurrentRed, mCurrentGreen, mCurrentBlue))
            }
        }

        dialog.findViewById<Button>(R.id.bt_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The WRAP_CONTENT size is applied after show(), using the attributes copied from the
        // window before it was shown.
        dialog.window!!.attributes = lp
    }

    private fun showTextResizing() {
        CustomDialogs.showTextSizeBottomSheetDialog((this), findViewById<TextView>(R.id.caption_desc))
    }

    /**
     * Returns 16 font resource ids, built fresh on each call. Their order is the order the font
     * bottom sheet receives.
     */
    fun getFontList(): List<Int> {
        val names = ArrayList<Int>()
        names.add(R.font.akarrumput)
        names.add(R.font.angkanyasebelas)
        names.add(R.font.assassinninja)
        names.add(R.font.awalramadhan)
        names.add(R.font.bebasneuelight)
        names.add(R.font.bebasneuethin)
        names.add(R.font.cedarville)
        names.add(R.font.courgette)
        names.add(R.font.crunchy)
        names.add(R.font.facon)
        names.add(R.font.futura)
        names.add(R.font.gotham)
        names.add(R.font.hacked)
        names.add(R.font.ibarra)
        names.add(R.font.negaraserifhairlineitalic)
        names.add(R.font.reallyfree)

        return names
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // First step of picking a background: the chosen content URI is turned into a string and
        // forwarded under "openInternalLink" to ImageScalingEditorActivity with request code 3.
        // data must be non-null here or the !! throws.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            imageUri = "${data!!.data}"

            startActivityForResult(
                    Intent(this, ImageScalingEditorActivity::class.java)
                            .putExtra("openInternalLink", imageUri), 3)
        }

        // Second step: the scaling editor returns its result string under "editTextValue". It
        // becomes the background path used by the opacity check and is loaded into the background
        // view. A missing value makes the !! throw.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            backgroundImageForCaption = data?.extras?.getString("editTextValue")!!

            ImageLoadingHelper.loadImageWithUri(findViewById(R.id.caption_bg_image), backgroundImageForCaption, (this))
        }
    }

    override fun onBackPressed() {
        // The interstitial and supportFinishAfterTransition run after the default back handling.
        super.onBackPressed()
        /*FINISHING ACTIVITY AND SHOWING AD*/
        if (isTaskComplete) {
            InterstitialAdHelper.showAd(this@CaptionEditorActivity)
        }

        this.supportFinishAfterTransition()
    }

    private fun setOpacity() {
        // The opacity sheet needs a background image, so an empty backgroundImageForCaption only
        // shows a toast.
        if (backgroundImageForCaption.isEmpty())
            CustomToast.getInstance().setCustomToast(this, "Please select image first")
        else
            CustomDialogs.showOpacityBottomSheetDialog((this), findViewById(R.id.caption_bg_image))



    }

    private fun showColorPickerDialog(
            colorValue: String,
            color: Int) {

        // The listener receives the key string and this activity, so the chosen colour can be
        // routed back to the right view.
        val cpd = ColorPickerDialog(this, color, CaptionEditorColorPickerListener(colorValue, this))
        cpd.show()
    }

    /*Selecting Image from phone*/
    fun selectImageFromPhone() {
        // Asks for any image type through a chooser. The result arrives in onActivityResult under
        // REQUEST_CHOOSE_IMAGE.
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CHOOSE_IMAGE)
    }

    fun haveReadPermission(context: Activity): Boolean {
        // On API 23 and up, a missing permission triggers a request with code
        // Constants.READ_PERMISSION_INT and returns false. The caller gets true only on a later
        // call, after the grant.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission")
                true
            } else {
                context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.READ_PERMISSION_INT)
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.e("Permission error", "You already have the permission")
            true
        }
    }


    /**
     * SUBMITTING CAPTION FOR REVIEW
     * */
    fun submitContribution(context: Context,
                           contest: Contest?,
                           caption: String?,
                           postUrl: String?,
                           language: String,
                           category: CaptionCategory?,
                           subcategory: SubcategoryData?,
                           instaLink: String) {
        GlobalScope.launch(Dispatchers.IO) {
            submitContribution(context, postUrl, caption, category, instaLink, contest, subcategory, this@CaptionEditorActivity, language)
        }
    }

    /**
     * UPLOAD SERVICE INITIALIZATION
     * */
    fun uploadService(context: Context, filePath: Uri) {
        // Without a connection, this only shows a toast. The toast is posted through
        // runOnUiThread, so this method can be called from a background thread.
        if (Config.checkInternetConnection((this))) {

            // The endpoint is the captionplus.server system property, or a fixed default when it
            // is unset, with "image-upload" appended. The file is sent as the multipart part named
            // "image".
            val request = MultipartUploadRequest((this), (System.getProperty("captionplus.server") ?: "https://api.example/") + "image-upload")
                    .addFileToUpload(filePath.toString(), "image")
            // The subscription is tied to this activity as lifecycle owner. Only onSuccess acts;
            // the other callbacks are left empty.
            request.subscribe(context, (this), object : RequestObserverDelegate {
                override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
                }

                override fun onCompletedWhileNotObserving() {
                }

                override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
                }

                override fun onProgress(context: Context, uploadInfo: UploadInfo) {
                }

                override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
                    // The response body must be a JSON object with a string "imageUrl", which
                    // becomes the postUrl of the contribution. The branching matches share and
                    // skip, except that a category without a subcategory passes a null subcategory
                    // here.
                    val response = JsonParser().parse(serverResponse.bodyString).asJsonObject

                    if (intent.extras?.getSerializable("contest") != null &&
                            intent.extras?.getSerializable("subcategorySelected") != null &&
                            intent.extras?.getSerializable("categorySelected") != null) {

                        submitContribution(
                                context,
                                mContributioncontest,
                                mContributionCaption,
                                response.get("imageUrl").asString,
                                mContributionSelectedLanguage!!,
                                mContributionSelectedCategory!!,
                                mContributionSelectedSubCategory,
                                mContributionUserName!!
                        )
                    } else if (intent.extras?.getSerializable("subcategorySelected") != null &&
                            intent.extras?.getSerializable("categorySelected") != null) {

                        submitContribution(
                                context,
                                mContributioncontest,
                                mContributionCaption,
                                response.get("imageUrl").asString,
                                mContributionSelectedLanguage!!,
                                mContributionSelectedCategory!!,
                                mContributionSelectedSubCategory,
                                mContributionUserName!!
                        )
                    } else if (intent.extras?.getSerializable("categorySelected") != null) {
                        submitContribution(
                                context,
                                mContributioncontest,
                                mContributionCaption,
                                response.get("imageUrl").asString,
                                mContributionSelectedLanguage!!,
                                mContributionSelectedCategory!!,
                                null,
                                mContributionUserName!!
                        )
                    } else {
                        submitContribution(
                                context,
                                mContributioncontest,
                                mContributionCaption,
                                response.get("imageUrl").asString,
                                mContributionSelectedLanguage!!,
                                null,
                                null,
                                mContributionUserName!!
                        )
                    }
                }
            })
        } else {
            runOnUiThread {
                CustomToast.getInstance().setCustomToast((this), "No internet connection")
            }
        }
    }

}
