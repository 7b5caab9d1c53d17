/*
 * Builds one editable story layout at runtime inside the R.id.container CardView, picked by the
 * "design" extra and seeded with a caption from the launching intent, then lets the user fill its
 * images and text and export the card as a 1080x1920 bitmap. Templates draw their views from one
 * shared set of ids (image_view_1, image_view_2, edit_text_1 to edit_text_3, blur_image,
 * round_image), so a single onClick and a single onActivityResult serve whichever template was
 * built. Image taps go through the presenter to a picker, and the picked Uri comes back under a
 * request code that selects which view is loaded. Preview renders the card to a dialog, and
 * download saves it unless a Prefs counter has passed the rewarded-ad limit. A sticky
 * RewardedVideoEvent, received only between onStart and onStop, repeats the same save once a video
 * completes.
 */
package fenvolor.com.captionplus.ui.activity.createStory

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.ZoomingHelper
import fenvolor.com.captionplus.model.RewardedVideoEvent
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager.CardItem
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.ui.dialogs.imagePreview.ImagePreviewDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the contract's View and as the click listener for every view the templates create, so
 * all taps on pictures and text fields end in onClick below.
 */
class CreateStoryActivity : BaseMvpActivity<CreateStoryContract.View, CreateStoryPresenter>(), CreateStoryContract.View, View.OnClickListener {

    /**
     * Created with the activity and used in two roles: as a factory for the image views, edit
     * texts and round image the templates add, and to check read permission and start the image
     * picker.
     */
    override var presenter = CreateStoryPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With FLAG_SECURE the system treats the window as secure, so screenshots and non-secure
        // displays cannot capture it; the story image is produced by drawing the container view,
        // not by capturing the screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Has to run before any template, because each template looks up R.id.container in this
        // layout and adds its views to it.
        setContentView(R.layout.activty_create_story)
        ToolbarHelper.setToolbar(this, "", true)
        if (intent != null) {
            // The caption comes from "captionText" first, and is replaced by the CardItem's
            // caption whenever a "cardItem" extra is present, even when captionText was also sent.
            var data = intent?.getStringExtra("captionText")
            val item = intent?.getParcelableExtra<CardItem>("cardItem")
            if (item != null) {
                data = item?.caption
            }
            val type = intent?.getStringExtra("design")
            // A missing or unknown design matches no branch, so the container stays empty; the
            // menu still works and would preview or save an empty card.
            when (type) {
                "imageFullScreen" -> {
                    showImageFullScreenTemplate(data)
                }
                "roundImageIntro" -> {
                    showRoundImageIntroTemplate(data)
                }
                "twoParallelImages" -> {
                    showTwoParallelImagesTemplate(data)
                }
                "imageInMid" -> {
                    showImageInMidTemplete(data)
                }
                "imageOnTop" -> {
                    showImageOnTopTemplete(data)
                }
                "twoImagePaperEffect" -> {
                    showTwoImagePaperEffect(data)
                }
                "fullImageEmoji1" -> {
                    showFullImageEmoji1(data)
                }
                "fullImageEmoji2" -> {
                    showFullImageEmoji2(data)
                }
                "letter" -> {
                    showLetterTemplate(data)
                }
                "overlappedImage" -> {
                    showOverlappedImageTemplate(data)
                }
                "stepInstructionFrame" -> {
                    showStepInstructionFrame(data)
                }
                "imageFullScreenWithBlur" -> {
                    showImageFullScreenWithBlurTemplate(data)
                }
                "fullImagePaperEffect2" -> {
                    showFullImagePaperEffect2(data)
                }
                "fullImagePaperEffect" -> {
                    fullImagePaperEffect(data)
                }
                "twoImage" -> {
                    twoImageTemplate(data)
                }
                "textOnImage" -> {
                    showTextOnImage(data)
                }
            }
        }
    }

    /**
     * Stacks, top to bottom, a centred row (a small view, a one-word "The" field, another small
     * view), the caption field, a square image and a last text field; the image side is the system
     * screen width minus 200 px, so a 1080 px wide screen gives an 880x880 image.
     */
    override fun showImageInMidTemplete(caption: String?) {
        var layout = LinearLayout(this)
        layout.gravity = Gravity.CENTER
        layout.orientation = LinearLayout.VERTICAL
        var layout2 = LinearLayout(this)
        layout2.orientation = LinearLayout.HORIZONTAL
        layout2.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout2.gravity = Gravity.CENTER
        layout2.addView(presenter.createView(this, 40, 5))
        layout2.addView(presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "The", R.id.edit_text_1, this))
        layout2.addView(presenter.createView(this, 40, 5))
        layout.addView(layout2)
        // The caption, when non-null, goes into edit_text_2; with a null caption the field keeps
        // its hint.
        var editText = presenter.createEditText(this, 500, "Double tap to edit text", R.id.edit_text_2, this)
        caption?.let {
            editText.setText(caption)
        }
        layout.addView(editText)

        val imageView = presenter.createImageView(
            this,
            Resources.getSystem().displayMetrics.widthPixels - 200,
            Resources.getSystem().displayMetrics.widthPixels - 200,
            R.id.image_view_1,
            this
        )
        layout.addView(imageView)
        layout.addView(presenter.createEditText(this, 500, "Double tap to edit text", R.id.edit_text_3, this))
        findViewById<CardView>(R.id.container).addView(layout)
    }

    /**
     * Puts a full-width image on top, with its height set to the system screen width in pixels,
     * followed by a bold-looking all-caps title and a smaller grey body field that receives the
     * caption.
     */
    override fun showImageOnTopTemplete(caption: String?) {
        var layout = LinearLayout(this)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(
            presenter.createImageView(
                this,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Resources.getSystem().displayMetrics.widthPixels,
                R.id.image_view_1,
                this
            )
        )

        var editText = presenter.createEditText(this, 500, "Double tap to edit text", R.id.edit_text_1, this)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        editText.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        editText.setTextColor(ContextCompat.getColor(this, R.color.black))
        // isAllCaps changes only how the text is displayed, so the exported bitmap shows capitals
        // while the field's text keeps the case that was typed.
        editText.isAllCaps = true
        layout.addView(editText)

        var editText2 = presenter.createEditText(this, 500, "Double tap to edit text", R.id.edit_text_2, this)
        editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        editText2.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        editText2.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        caption?.let {
            editText2.setText(caption)
        }
        layout.addView(editText2)
        findViewById<CardView>(R.id.container).addView(layout)
    }

    /**
     * Layers three children in the CardView, which draws them in the order added: the picked photo
     * filling the card, a translucent dark gradient over it, and a column of three white text
     * fields on top.
     */
    override fun showImageFullScreenTemplate(caption: String?) {
        val imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        var p = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p.setMargins(0, 0, 0, 0)
        imageView.layoutParams = p
        findViewById<CardView>(R.id.container).addView(imageView)

        val view = View(this)
        // The dark gradient sits between the photo and the white text so the text stays readable
        // on light photos.
        val drawable = Config.createGradient(Color.parseColor("#6f000000"), android.R.color.transparent, android.R.color.transparent)
        view.background = drawable

        findViewById<CardView>(R.id.container).addView(view)

        var layout = LinearLayout(this)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The 100 px top margin pushes the text column down from the top edge of the card.
        layoutParams.setMargins(0, 100, 0, 0)
        layout.layoutParams = layoutParams
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.orientation = LinearLayout.VERTICAL

        // Fields built here start with the cursor hidden and touch focus off, so the first tap
        // fires onClick instead of opening the keyboard; onClick then switches focus on, which is
        // why the hint says double tap.
        var heading = EditText(this)
        heading.hint = "Double tap to edit text"
        heading.typeface = ResourcesCompat.getFont(this, R.font.courgette)
        heading.setTextColor(ContextCompat.getColor(this, R.color.white))
        heading.gravity = Gravity.CENTER
        val layoutParam2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        heading.layoutParams = layoutParam2
        heading.isCursorVisible = false
        heading.isFocusableInTouchMode = false
        heading.id = R.id.edit_text_1
        heading.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            14f
        )
        heading.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        heading.setOnClickListener(this)
        Config.setDynamicBackground(heading, android.R.color.transparent, android.R.color.transparent, 2, 0f)
        layout.addView(heading)
        // The caption goes into the first heading (edit_text_1) in this template.
        caption?.let {
            heading.setText(caption)
        }

        var heading2 = EditText(this)
        heading2.hint = "Double tap to edit text"
        heading2.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        // Bold is derived from the typeface loaded on the previous line, so these two lines must
        // stay in this order or the bold style is applied to the default font.
        heading2.setTypeface(heading2.typeface, Typeface.BOLD)
        heading2.setTextColor(ContextCompat.getColor(this, R.color.white))
        heading2.gravity = Gravity.CENTER
        val layoutParam2h = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        heading2.layoutParams = layoutParam2h
        heading2.isCursorVisible = false
        heading2.isFocusableInTouchMode = false
        heading2.id = R.id.edit_text_2
        heading2.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        heading2.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            23f
        )
        heading2.setOnClickListener(this)
        Config.setDynamicBackground(heading2, android.R.color.transparent, android.R.color.transparent, 2, 0f)
        layout.addView(heading2)

        var heading3 = EditText(this)
        heading3.hint = "Double tap to edit text"
        heading3.typeface = ResourcesCompat.getFont(this, R.font.futura)
        heading3.setTextColor(ContextCompat.getColor(this, R.color.white))
        heading3.gravity = Gravity.CENTER
        val layoutParam2h3 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        heading3.layoutParams = layoutParam2h3
        heading3.isCursorVisible = false
        heading3.isFocusableInTouchMode = false
        heading3.id = R.id.edit_text_3
        heading3.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        heading3.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            14f
        )
        heading3.isAllCaps = true
        heading3.setOnClickListener(this)
        Config.setDynamicBackground(heading3, android.R.color.transparent, android.R.color.transparent, 2, 0f)
        layout.addView(heading3)

        findViewById<CardView>(R.id.container).addView(layout)


    }

    /**
     * Places a 350 px tall image at the top and then a white panel whose 280 px top margin is less
     * than the image height, so the panel covers the lower 70 px of the image; the panel holds
     * three text fields and a second, 300 px tall image.
     */
    override fun twoImageTemplate(caption: String?) {
        var imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            350,
            R.id.image_view_1,
            this
        )
        var parm = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            350
        )
        parm.setMargins(
            0,
            0, 0, 0
        )
        imageView.layoutParams = parm
        // The 100 px padding keeps the placeholder small inside the frame; onActivityResult sets
        // padding back to 0 once a real image is chosen, so the photo fills the view.
        imageView.setPadding(100, 100, 100, 100)
        findViewById<CardView>(R.id.container).addView(imageView)

        var linearLayout = LinearLayout(this)
        var innerParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        innerParam.setMargins(
            40,
            280, 40, 40
        )
        linearLayout.layoutParams = innerParam
        linearLayout.setPadding(0, 15, 0, 0)
        linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        linearLayout.orientation = LinearLayout.VERTICAL

        var txt = presenter.createEditText(
            this,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            "Double tap to edit text",
            R.id.edit_text_1,
            this
        )
        txt.typeface = ResourcesCompat.getFont(this, R.font.courgette)
        txt.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        linearLayout.addView(txt)


        var txt2 = presenter.createEditText(
            this,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            "Double tap to edit text",
            R.id.edit_text_2,
            this
        )
        txt2.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        txt2.setTextColor(ContextCompat.getColor(this, R.color.black))
        txt2.setTypeface(txt2.typeface, Typeface.BOLD)
        txt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
        linearLayout.addView(txt2)

        var txtdesc = presenter.createEditText(
            this,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            "Double tap to edit text\n",
            R.id.edit_text_3,
            this
        )
        txtdesc.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        txtdesc.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        txtdesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

        linearLayout.addView(txtdesc)
        // The caption goes into the third, descriptive field (edit_text_3) here, not the headings.
        caption?.let {
            txtdesc.setText(caption)
        }


        // Having the id image_view_2 makes a tap on this image request
        // Constants.REQUEST_CHOOSE_IMAGE2, so the result lands here rather than in the top image.
        var imageViewsecond = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            300,
            R.id.image_view_2,
            this
        )
        imageViewsecond.setPadding(100, 100, 100, 100)
        linearLayout.addView(imageViewsecond)
        findViewById<CardView>(R.id.container).addView(linearLayout)

    }

    /**
     * Builds two 350 px image slots stacked with offset margins, the first with 80 px on its top
     * and right and the second with 80 px on its left, so they appear staggered; a white bordered
     * caption field follows below them.
     */
    override fun showTwoParallelImagesTemplate(caption: String?) {
        var linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL

        // The slots are created directly rather than through the presenter, so the placeholder
        // icon, grey background and click listener are all set here by hand.
        var imageView = ImageView(this)
        val param = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            350
        )
        param.setMargins(
            0,
            80,
            80,
            0
        )
        imageView.layoutParams = param
        imageView.setPadding(100, 100, 100, 100)
        imageView.id = R.id.image_view_1

        Config.setDynamicBackground(
            imageView,
            ContextCompat.getColor(this, R.color.grey_200),
            ContextCompat.getColor(this, R.color.grey_400),
            1,
            0f
        )
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_image))
        imageView.setOnClickListener(this)
        linearLayout.addView(imageView)

        var imageViewsecond = ImageView(this)
        val param2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            350
        )
        param2.setMargins(
            80,
            0,
            0, 0
        )
        imageViewsecond.layoutParams = param2
        imageViewsecond.setPadding(100, 100, 100, 100)
        imageViewsecond.id = R.id.image_view_2

        Config.setDynamicBackground(
            imageViewsecond,
            ContextCompat.getColor(this, R.color.grey_200),
            ContextCompat.getColor(this, R.color.grey_400),
            1,
            0f
        )
        imageViewsecond.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_image))
        imageViewsecond.setOnClickListener(this)

        linearLayout.addView(imageViewsecond)


        var text = EditText(this)
        text.hint = "Double click to edit text"
        text.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        text.typeface = ResourcesCompat.getFont(this, R.font.courgette)
        val par = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            350
        )
        // Margins of 80 px left, 100 px right and 80 px bottom leave the caption box inset from
        // the card edges under the staggered images.
        par.setMargins(
            80,
            0, 100, 80
        )
        text.layoutParams = par
        text.setTextColor(ContextCompat.getColor(this, R.color.grey_600))
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        text.isCursorVisible = false
        // Same click-before-edit setup as the other hand-built fields: onClick enables focus for
        // edit_text_1 on the first tap.
        text.isFocusableInTouchMode = false
        text.id = R.id.edit_text_1
        text.setOnClickListener(this)
        Config.setDynamicBackground(
            text,
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            2,
            15f
        )
        caption?.let {
            text.setText(caption)
        }
        linearLayout.addView(text)
        findViewById<CardView>(R.id.container).addView(linearLayout)
    }

    /**
     * Builds three layers: a background image that fills the card, a white frame inset 80 px, and
     * an inner image inset 100 px that the user picks; choosing the inner image also puts a
     * blurred copy of it into the background.
     */
    override fun showImageFullScreenWithBlurTemplate(caption: String?) {
        // The background image gets no click listener, so it cannot be picked directly; the
        // REQUEST_IMAGE_BLURING branch of onActivityResult fills it with the blurred picture.
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.id = R.id.image_view_1

        val viewWithbackground = View(this)
        val p = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p.setMargins(
            80,
            80,
            80,
            80
        )
        viewWithbackground.layoutParams = p
        viewWithbackground.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        val innerImage = ImageView(this)
        val p2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p2.setMargins(
            100,
            100,
            100,
            100
        )
        innerImage.layoutParams = p2
        innerImage.scaleType = ImageView.ScaleType.CENTER_CROP
        // The 300 px padding keeps the add-image icon small in the middle of the frame until a
        // picture is chosen and the padding is reset to 0.
        innerImage.setPadding(300, 300, 300, 300)
        Config.setDynamicBackground(
            innerImage, ContextCompat.getColor(this,
                R.color.grey_200),
            ContextCompat.getColor(this, R.color.grey_400),
            1,
            0f
        )
        innerImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_image))
        innerImage.id = R.id.blur_image
        innerImage.setOnClickListener(this)

        // Added without layout params, so the CardView, a FrameLayout, gives it its default
        // params, which fill the container.
        findViewById<CardView>(R.id.container).addView(imageView)
        findViewById<CardView>(R.id.container).addView(viewWithbackground)
        // The order of these three addView calls is the drawing order: blurred background first,
        // white frame over it, picked image on top.
        findViewById<CardView>(R.id.container).addView(innerImage)
    }

    /**
     * Builds a top column (small heading, bordered large heading, a short rule, the caption body)
     * and, in a separate full-card RelativeLayout, a 400 px image placed at the bottom.
     */
    override fun showStepInstructionFrame(caption: String?) {
        var linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        linearLayout.setPadding(10, 30, 10, 10)


        var text = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_1, this)
        text.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        text.setTextColor(ContextCompat.getColor(this, R.color.grey_800))

        var text2 = EditText(this)
        text2.hint = "Double click to edit text"
        text2.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        text2.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 30, 0, 0)
        text2.layoutParams = layoutParams
        text2.setTextColor(ContextCompat.getColor(this, R.color.black))
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        text2.isCursorVisible = false
        text2.isFocusableInTouchMode = false
        text2.id = R.id.edit_text_2
        text2.gravity = Gravity.CENTER
        text2.setOnClickListener(this)
        Config.setDynamicBackground(
            text2,
            Color.parseColor("#ffffff"),
            Color.parseColor("#ffffff"),
            2,
            15f
        )

        // The rule is 100x5 px with a 30 px bottom margin, separating the headings from the body
        // text.
        var line = View(this)
        val para = LinearLayout.LayoutParams(
            100, 5
        )
        para.setMargins(
            0, 0, 0, 30
        )
        line.layoutParams = para
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_600))

        var txt = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_3, this)
        txt.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        txt.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        // Adds 3 dp of extra line spacing converted to pixels, for example 9 px on a density 3
        // screen, with the line-height multiplier left at 1.
        txt.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics
            ), 1f
        )
        caption?.let {
            txt.setText(caption)
        }

        linearLayout.addView(text)
        linearLayout.addView(text2)
        linearLayout.addView(line)
        linearLayout.addView(txt)

        val rl = RelativeLayout(this)
        // The RelativeLayout is added without params, so it fills the card, and its BOTTOM gravity
        // drops the image, which has no alignment rules, to the bottom edge beneath the text
        // column.
        rl.gravity = Gravity.BOTTOM
        var imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            400,
            R.id.image_view_1,
            this
        )
        val par2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            400
        )
        par2.setMargins(
            30, 30, 30, 30
        )
        imageView.layoutParams = par2
        imageView.setPadding(100, 100, 100, 100)
        rl.addView(imageView)

        findViewById<CardView>(R.id.container).addView(linearLayout)
        findViewById<CardView>(R.id.container).addView(rl)
    }

    /**
     * Draws a padded image filling the card, a translucent white gradient over it, and last a
     * column with a small caption line and a large 35 sp heading on top of both.
     */
    override fun showTextOnImage(caption: String?) {
        val linearlayout = LinearLayout(this)
        linearlayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        linearlayout.orientation = LinearLayout.VERTICAL
        linearlayout.gravity = Gravity.CENTER_HORIZONTAL
        linearlayout.setPadding(20, 100, 20, 0)
        var header = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_1, this)
        header.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        header.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            13f
        )
        header.setTextColor(ContextCompat.getColor(this, R.color.black))
        Config.setDynamicBackground(
            header,
            android.R.color.transparent,
            android.R.color.transparent,
            2,
            0f
        )

        // The caption goes into the small header (edit_text_1) here; the large heading starts
        // empty with its hint.
        caption?.let {
            header.setText(caption)
        }
        linearlayout.addView(header)
        var orangeHeader = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_2, this)
        orangeHeader.typeface = ResourcesCompat.getFont(this, R.font.crunchy)
        orangeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35f)
        orangeHeader.setTextColor(ContextCompat.getColor(this, R.color.black))
        Config.setDynamicBackground(
            orangeHeader,
            android.R.color.transparent,
            android.R.color.transparent,
            2,
            0f
        )

        linearlayout.addView(orangeHeader)

        var imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        val par = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        par.setMargins(50, 50, 50, 50)
        imageView.layoutParams = par
        imageView.setPadding(100, 100, 100, 100)
        findViewById<CardView>(R.id.container).addView(imageView)

        val view = View(this)

        // The white translucent layer softens the photo so the black text on top stays readable.
        val d = Config.createGradient(
            Color.parseColor("#5fffffff"),
            Color.parseColor("#5fffffff"),
            android.R.color.transparent
        )
        view.background = d;

        findViewById<CardView>(R.id.container).addView(view)
        findViewById<CardView>(R.id.container).addView(linearlayout)
    }

    /**
     * The 500x500 px round image uses its own id, so its result is loaded by loadRoundImage under
     * request code Constants.REQUEST_IMAGE_ROUND.
     */
    override fun showRoundImageIntroTemplate(caption: String?) {
        // The column fills the card with 50 px top and bottom margins and centres the round image
        // and the three fields below it.
        var linearLayout = LinearLayout(this)
        linearLayout.gravity = Gravity.CENTER
        linearLayout.orientation = LinearLayout.VERTICAL
        val params2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params2.setMargins(
            0,
            50, 0, 50
        )
        linearLayout.layoutParams = params2

        var circularImageView = presenter.createRoundImageView(this, R.id.round_image, this)
        val par = LinearLayout.LayoutParams(
            500,
            500
        )
        par.setMargins(
            0,
            0, 0, 50
        )
        circularImageView.layoutParams = par

        var upperHeading = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_1, this)

        upperHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        upperHeading.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        upperHeading.setTextColor(ContextCompat.getColor(this, R.color.grey_800))

        var middleHeading = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_2, this)

        middleHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        middleHeading.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        middleHeading.setTextColor(ContextCompat.getColor(this, R.color.black))

        var txt = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_3, this)
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        txt.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        txt.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        txt.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics
            ), 1f
        )
        // The caption fills the body field (edit_text_3), the last of the three.
        caption?.let {
            txt.setText(caption)
        }


        linearLayout.addView(circularImageView)
        linearLayout.addView(upperHeading)
        linearLayout.addView(middleHeading)
        linearLayout.addView(txt)
        findViewById<CardView>(R.id.container).addView(linearLayout)


    }

    /**
     * Builds a column of two headings, an overlapping pair of images and a small footer field; the
     * caption goes into the upper heading.
     */
    override fun showOverlappedImageTemplate(caption: String?) {
        val mainLayout = LinearLayout(this)
        mainLayout.orientation = LinearLayout.VERTICAL

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.setMargins(
            20,
            50, 20, 50
        )
        mainLayout.layoutParams = params

        var upperHeading = presenter.createEditText(this, ViewGroup.LayoutParams.MATCH_PARENT, "Double click to edit text", R.id.edit_text_1, this)
        upperHeading.gravity = Gravity.CENTER_VERTICAL
        upperHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        upperHeading.setTextColor(ContextCompat.getColor(this, R.color.black))
        upperHeading.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        caption?.let {
            upperHeading.setText(caption)
        }

        var lowerHeading = presenter.createEditText(this, ViewGroup.LayoutParams.MATCH_PARENT, "Double click to edit text", R.id.edit_text_2, this)
        lowerHeading.gravity = Gravity.CENTER_VERTICAL
        lowerHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        lowerHeading.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        lowerHeading.typeface = ResourcesCompat.getFont(this, R.font.ibarra)


        val overlappingImageView = RelativeLayout(this)
        val imageView1 = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            450,
            R.id.image_view_1,
            this
        )
        val imageView2 = presenter.createImageView(
            this,
            320,
            450,
            R.id.image_view_2,
            this
        )
        // These params replace the 450 px height passed to createImageView, so the first image is
        // 500 px tall.
        var layoutParams1 = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            500
        )
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        // With a 20 px top margin and 500 px height the first image spans y 20 to 520; the 250 px
        // right margin leaves room on the right for the second image.
        layoutParams1.setMargins(10, 20, 250, 0)
        imageView1.layoutParams = layoutParams1
        imageView1.setPadding(100, 100, 100, 100)

        var layoutParams2 = RelativeLayout.LayoutParams(
            320,
            400
        )
        // Right-aligned at 320x400 with a 300 px top margin, the second image spans y 300 to 700,
        // overlapping the first by 220 px vertically and by 70 px horizontally (320 wide against
        // the 250 px gap), and is drawn over it because it is added later.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams2.setMargins(0, 300, 0, 0)
        imageView2.layoutParams = layoutParams2
        imageView2.setPadding(100, 100, 100, 100)


        overlappingImageView.addView(imageView1)
        overlappingImageView.addView(imageView2)

        mainLayout.addView(upperHeading)
        mainLayout.addView(lowerHeading)
        mainLayout.addView(overlappingImageView)

        var layoutParams3 = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)



        var websiteName = presenter.createEditText(this, ViewGroup.LayoutParams.MATCH_PARENT, "Double click to edit text", R.id.edit_text_3, this)
        websiteName.gravity = Gravity.BOTTOM or Gravity.START
        websiteName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        websiteName.setTextColor(ContextCompat.getColor(this, R.color.grey_600))
        websiteName.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        websiteName.layoutParams = layoutParams3

        mainLayout.addView(websiteName)
        findViewById<CardView>(R.id.container).addView(mainLayout)

    }

    /**
     * Builds a padded, centred column of a heading and two body fields, with one background image
     * on the column and another on the card itself; the caption goes into the first body field.
     */
    override fun showLetterTemplate(caption: String?) {
        var mainLayout = LinearLayout(this)
        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.gravity = Gravity.CENTER
        mainLayout.setPadding(50, 50, 50, 50)
        var imageBackgroundUrl = "https://cdn.example/story/preview/11_2.png"
        ImageLoadingHelper.setImageBackground(mainLayout, imageBackgroundUrl, this)


        var heading = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_1, this)
        heading.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        heading.typeface = ResourcesCompat.getFont(this, R.font.ibarra)

        var content = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_2, this)
        content.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // The two body fields get different extra line spacing, 5 dp here and 7 dp on the next
        // field.
        content.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics
            ), 1f
        )
        content.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        caption?.let {
            content.setText(caption)
        }
        var content2 = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_3, this)
        content2.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        content2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

        content2.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                7f, resources.displayMetrics
            ), 1f
        )
        content2.typeface = ResourcesCompat.getFont(this, R.font.ibarra)

        mainLayout.addView(heading)
        mainLayout.addView(content)
        mainLayout.addView(content2)

        // This background goes on the container itself, behind every view added to it, while the
        // one set earlier covers only the text column.
        ImageLoadingHelper.setImageBackground(findViewById<CardView>(R.id.container), "https://cdn.example/story/preview/11_1.jpg", this)
        findViewById<CardView>(R.id.container).addView(mainLayout)


    }

    /**
     * Shows the picked photo filling the card with a 350 px caption box on a paper-like background
     * image at the bottom, in a script font at 27 sp.
     */
    override fun fullImagePaperEffect(caption: String?) {
        var imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        var p = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p.setMargins(0, 0, 0, 0)
        imageView.layoutParams = p

        // Added to the card without params, this RelativeLayout fills the container, so
        // ALIGN_PARENT_BOTTOM places the caption box at the bottom of the card with 20 px side and
        // bottom margins.
        var mainLayout = RelativeLayout(this)

        var caption2 = presenter.createEditText(this, ViewGroup.LayoutParams.MATCH_PARENT, "Double click to edit text", R.id.edit_text_1, this)
        var params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            350
        )
        params.setMargins(20, 0, 20, 20)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        caption2.layoutParams = params
        caption2.typeface = ResourcesCompat.getFont(this, R.font.cedarville)
        caption2.setTextColor(ContextCompat.getColor(this, R.color.black))
        caption2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27f)
        caption2.setPadding(15, 15, 15, 15)
        var paperBackgroundUrl = "https://cdn.example/story/preview/12_1.png"
        ImageLoadingHelper.setImageBackground(caption2, paperBackgroundUrl, this)
        caption?.let {
            caption2.setText(caption)
        }
        mainLayout.addView(caption2)
        findViewById<CardView>(R.id.container).addView(imageView)
        findViewById<CardView>(R.id.container).addView(mainLayout)

    }

    /**
     * Shows the picked photo filling the card with a 400 px tall paper-background panel at the top
     * holding two centred text fields; the caption goes into the lower one.
     */
    override fun showFullImagePaperEffect2(caption: String?) {
        var imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        var p = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p.setMargins(0, 0, 0, 0)
        imageView.layoutParams = p

        var mainLayout = LinearLayout(this)
        mainLayout.orientation = LinearLayout.VERTICAL;
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            400
        )
        mainLayout.layoutParams = params
        mainLayout.gravity = Gravity.CENTER
        mainLayout.setPadding(20, 20, 20, 20)
        // A clickable view consumes the touches it receives, so taps on the panel's empty area do
        // not reach the image beneath it.
        mainLayout.isClickable = true
        var urlbackground = "https://cdn.example/story/preview/13_1.png"
        ImageLoadingHelper.setImageBackground(mainLayout, urlbackground, this)


        var upperText = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_1, this)
        upperText.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        upperText.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        upperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)


        var lowerTextView = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_2, this)
        lowerTextView.typeface = ResourcesCompat.getFont(this, R.font.ibarra)
        lowerTextView.setTextColor(ContextCompat.getColor(this, R.color.grey_800))
        lowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        caption?.let {
            lowerTextView.setText(caption)
        }


        mainLayout.addView(upperText)
        mainLayout.addView(lowerTextView)
        findViewById<CardView>(R.id.container).addView(imageView)
        findViewById<CardView>(R.id.container).addView(mainLayout)

    }

    /**
     * Splits the card into two picked images stacked vertically, with a fixed overlay image
     * centred over them.
     */
    override fun showTwoImagePaperEffect(caption: String?) {
        val topLayout = LinearLayout(this)
        topLayout.orientation = LinearLayout.VERTICAL
        val image1 = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        val layoutParams1 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Both images are MATCH_PARENT tall with weight 1, so the negative leftover space is
        // shared equally and each ends up half the card; a 1600 px tall card gives 800 px per
        // image.
        layoutParams1.weight = 1f
        layoutParams1.setMargins(0, 0, 0, 0)
        image1.setLayoutParams(layoutParams1)
        val image2 = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_2,
            this
        )
        val layoutParams2 = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams2.weight = 1f
        layoutParams2.setMargins(0, 0, 0, 0)
        image2.setLayoutParams(layoutParams2)

        topLayout.addView(image1)
        topLayout.addView(image2)

        val blurViewTemplate = RelativeLayout(this)
        // CENTER gravity places the overlay image, full width and wrap-content high, in the
        // vertical middle across the seam between the two photos.
        blurViewTemplate.gravity = Gravity.CENTER
        val view = ImageView(this)
        val view_params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.layoutParams = view_params

        ImageLoadingHelper.loadImageWithUri(view, "https://cdn.example/story/preview/14_1.png", this)
        blurViewTemplate.addView(view)

        findViewById<CardView>(R.id.container).addView(topLayout)
        findViewById<CardView>(R.id.container).addView(blurViewTemplate)

    }

    /**
     * Layers the picked photo, a translucent dark gradient, an emoji image and a column of two
     * white text fields, in that drawing order; the caption goes into the upper field.
     */
    override fun showFullImageEmoji1(caption: String?) {
        val imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        val p = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p.setMargins(0, 0, 0, 0)
        imageView.layoutParams = p

        val view = View(this)
        val drawable = Config.createGradient(
            0,
            Color.parseColor("#5f000000"),
            Color.parseColor("#5f000000")
        )
        view.background = drawable
        // The emoji view has no layout params, so the CardView's default params make it fill the
        // card, and its picture is set as the view background.
        val emojiImageView = ImageView(this)
        val emojiUrl = "https://cdn.example/story/preview/15_1.png"
        ImageLoadingHelper.setImageBackground(emojiImageView, emojiUrl, this)


        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL

        linearLayout.setPadding(50, 50, 50, 50)
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL


        val upperText = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_1, this)
        // The transparent background and white hint colour keep the fields readable over the
        // darkened photo.
        upperText.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        upperText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        upperText.setTextColor(ContextCompat.getColor(this, R.color.white))
        upperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        upperText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        upperText.setPadding(0, 0, 0, 0)
        caption?.let {
            upperText.setText(caption)
        }

        val lowerText = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_2, this)
        lowerText.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        lowerText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        lowerText.setTextColor(ContextCompat.getColor(this, R.color.white))
        lowerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // Only this template's lower line is bold; showFullImageEmoji2 builds the same stack with
        // a different emoji and without bold.
        lowerText.setTypeface(lowerText.typeface, Typeface.BOLD)
        lowerText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        lowerText.setPadding(0, 0, 0, 0)


        linearLayout.addView(upperText)
        linearLayout.addView(lowerText)

        findViewById<CardView>(R.id.container).addView(imageView)
        findViewById<CardView>(R.id.container).addView(view)
        findViewById<CardView>(R.id.container).addView(emojiImageView)
        findViewById<CardView>(R.id.container).addView(linearLayout)

    }

    /**
     * Builds the same four layers as showFullImageEmoji1 with a different emoji image and a lower
     * line that is not bold.
     */
    override fun showFullImageEmoji2(caption: String?) {

        val imageView = presenter.createImageView(
            this,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            R.id.image_view_1,
            this
        )
        val p = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        p.setMargins(0, 0, 0, 0)
        imageView.layoutParams = p

        val view = View(this)
        val drawable = Config.createGradient(
            0,
            Color.parseColor("#5f000000"),
            Color.parseColor("#5f000000")
        )

        view.background = drawable
        val emojiImageView = ImageView(this)
        val url = "https://cdn.example/story/preview/16_1.png"
        ImageLoadingHelper.setImageBackground(emojiImageView, url, this)



        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL

        linearLayout.setPadding(50, 50, 50, 50)
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL


        val upperText = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_1, this)
        upperText.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        upperText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        upperText.setTextColor(ContextCompat.getColor(this, R.color.white))
        upperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        upperText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        upperText.setPadding(0, 0, 0, 0)
        caption?.let {
            upperText.setText(caption)
        }

        val lowerText = presenter.createEditText(this, ViewGroup.LayoutParams.WRAP_CONTENT, "Double click to edit text", R.id.edit_text_2, this)
        lowerText.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        lowerText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        lowerText.setTextColor(ContextCompat.getColor(this, R.color.white))
        lowerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        lowerText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        lowerText.setPadding(0, 0, 0, 0)


        linearLayout.addView(upperText)
        linearLayout.addView(lowerText)

        findViewById<CardView>(R.id.container).addView(imageView)
        findViewById<CardView>(R.id.container).addView(view)
        findViewById<CardView>(R.id.container).addView(emojiImageView)
        findViewById<CardView>(R.id.container).addView(linearLayout)

    }

    /**
     * Every template reuses the same ids, so this one switch serves whichever template onCreate
     * built. The request codes Constants.REQUEST_CHOOSE_IMAGE1, REQUEST_CHOOSE_IMAGE2,
     * REQUEST_IMAGE_BLURING and REQUEST_IMAGE_ROUND must match the cases in onActivityResult.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The picker opens only when presenter.checkForReadPermission returns true; otherwise
            // this tap starts nothing here.
            R.id.image_view_1 -> if (presenter.checkForReadPermission(this)) {
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE1)
            }
            R.id.image_view_2 -> if (presenter.checkForReadPermission(this)) {
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE2)
            }
            // Turning on the cursor and touch focus makes the field editable, so the next tap
            // focuses it and the keyboard can open; each template adds at most one view per id, so
            // findViewById returns the tapped field.
            R.id.edit_text_1 -> {
                findViewById<EditText>(R.id.edit_text_1).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_1).isFocusableInTouchMode = true
            }
            R.id.edit_text_2 -> {
                findViewById<EditText>(R.id.edit_text_2).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_2).isFocusableInTouchMode = true
            }
            R.id.edit_text_3 -> {
                findViewById<EditText>(R.id.edit_text_3).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_3).isFocusableInTouchMode = true

            }
            R.id.blur_image -> if (presenter.checkForReadPermission(this)) {
                presenter.chooseImageIntent(this, Constants.REQUEST_IMAGE_BLURING)
            }
            R.id.round_image -> if (presenter.checkForReadPermission(this)) {
                presenter.chooseImageIntent(this, Constants.REQUEST_IMAGE_ROUND)
            }
        }
    }

    /**
     * Returning true makes the inflated preview and download items show in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_create_story, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_preview -> {
                // Templates without text fields, such as showTwoImagePaperEffect and
                // showImageFullScreenWithBlurTemplate, have no views with these ids, so the
                // lookups can return null and every use below is null-checked.
                var txt1 = findViewById<EditText>(R.id.edit_text_1)
                var txt2 = findViewById<EditText>(R.id.edit_text_2)
                var txt3 = findViewById<EditText>(R.id.edit_text_3)
                // An EditText draws its hint only while it is empty, so filling empty fields with
                // a single space keeps "Double tap to edit text" out of the image; the space stays
                // in the field afterwards.
                if (txt1 != null && txt1.text.toString().isEmpty()) {
                    txt1.setText(" ")
                }
                if (txt2 != null && txt2.text.toString().isEmpty()) {
                    txt2.setText(" ")
                }
                if (txt3 != null && txt3.text.toString().isEmpty()) {
                    txt3.setText(" ")
                }

                // The cursor is hidden before drawing so it is not captured in the bitmap.
                txt1?.isCursorVisible = false
                txt2?.isCursorVisible = false
                txt3?.isCursorVisible = false


                val imageBitmap = Config.viewToBitmap(findViewById<CardView>(R.id.container))
                // The card is scaled to 1080x1920 whatever its own aspect ratio, so a card of
                // another shape is stretched; the same size is used for download and for the
                // rewarded save.
                val resizedImageBitmap = Bitmap.createScaledBitmap(imageBitmap, 1080, 1920, true)
                Config.showFragment(supportFragmentManager, ImagePreviewDialog(null, resizedImageBitmap), "fullImageFragment")
                return true
            }
            R.id.menu_download -> {
                // The limit applies only when SHOW_STORY_REWARDED_AD is on, and blocks once the
                // stored count is greater than STORY_REWARDED_AD_COUNT; with a limit of 3, counts
                // 0 to 3 pass, so four saves succeed and the fifth shows the info dialog.
                if (Constants.SHOW_STORY_REWARDED_AD && Prefs.getInt("hashtagCopyCount", 0) > Constants.STORY_REWARDED_AD_COUNT) {
                    Config.showFragment(supportFragmentManager, InfoDialog.getInstance("createStory", "Limit exhausted", Constants.STORY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog")
                } else {
                    // The count is increased before the image is drawn and saved, and only on this
                    // path.
                    Prefs.putInt("hashtagCopyCount", Prefs.getInt("hashtagCopyCount", 0) + 1)
                    var txt1 = findViewById<EditText>(R.id.edit_text_1)
                    var txt2 = findViewById<EditText>(R.id.edit_text_2)
                    var txt3 = findViewById<EditText>(R.id.edit_text_3)
                    if (txt1 != null && txt1.text.toString().isEmpty()) {
                        txt1.setText(" ")
                    }
                    if (txt2 != null && txt2.text.toString().isEmpty()) {
                        txt2.setText(" ")
                    }
                    if (txt3 != null && txt3.text.toString().isEmpty()) {
                        txt3.setText(" ")
                    }
                    txt1?.isCursorVisible = false
                    txt2?.isCursorVisible = false
                    txt3?.isCursorVisible = false
                    val imageBitmap = Config.viewToBitmap(findViewById<CardView>(R.id.container))
                    val resizedImageBitmap = Bitmap.createScaledBitmap(imageBitmap, 1080, 1920, true)
                    SaveImageHelper.saveImage(resizedImageBitmap, this)

                    return true
                }


            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled picker leaves the placeholder and its padding as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.REQUEST_CHOOSE_IMAGE1 -> {
                    val backgroundImageView = findViewById<ImageView>(R.id.image_view_1)
                    // Removing the placeholder padding lets the chosen picture fill the whole
                    // view, and CENTER_CROP then fills it without letterboxing.
                    backgroundImageView.setPadding(0, 0, 0, 0)
                    ImageLoadingHelper.urlToImageView(backgroundImageView, (if (data == null) null else data.data).toString(), this)
                    ZoomingHelper().enableZooming(backgroundImageView)
                    backgroundImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Constants.REQUEST_CHOOSE_IMAGE2 -> {
                    val overlayImageView = findViewById<ImageView>(R.id.image_view_2)
                    overlayImageView.setPadding(0, 0, 0, 0)
                    ImageLoadingHelper.urlToImageView(overlayImageView, (if (data == null) null else data.data).toString(), this)
                    ZoomingHelper().enableZooming(overlayImageView)
                    overlayImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Constants.REQUEST_IMAGE_ROUND -> {
                    val circularImageView = findViewById<ImageView>(R.id.round_image)
                    circularImageView.setPadding(0, 0, 0, 0)
                    // The round image is loaded through loadRoundImage rather than urlToImageView,
                    // with the context passed first.
                    ImageLoadingHelper.loadRoundImage(this, (if (data == null) null else data.data).toString(), circularImageView)
                    ZoomingHelper().enableZooming(circularImageView)
                    circularImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Constants.REQUEST_IMAGE_BLURING -> {
                    val blurImageView = findViewById<ImageView>(R.id.blur_image)
                    blurImageView.setPadding(0, 0, 0, 0)
                    ImageLoadingHelper.urlToImageView(blurImageView, (if (data == null) null else data.data).toString(), this)
                    ZoomingHelper().enableZooming(blurImageView)
                    blurImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The full picture is read again from the content resolver to make the blurred
                    // copy for the background.
                    var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse((if (data == null) null else data.data).toString()))
                    // Scaling to 300x300 before blurring cuts the work, from 12 million pixels for
                    // a 4000x3000 photo to 90,000, and ignores aspect ratio; the result is then
                    // stretched to fill image_view_1 with CENTER_CROP.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
                    val bg = findViewById<ImageView>(R.id.image_view_1)
                    bg.setImageBitmap(ImageLoadingHelper.blurImage(bitmap, 10))
                }
            }
        }
    }

    /**
     * Convert dp to px
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = resources.displayMetrics
        // Multiplies by screen density and rounds to the nearest pixel; 10 dp at density 2.625 is
        // 26.25, which rounds to 26 px.
        return Math.round(dp * displayMetrics.density)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events arrive only while the
        // activity is visible; registering also delivers any sticky RewardedVideoEvent posted
        // while it was stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it reads and draws views; sticky = true lets a completion
     * posted before registration still reach this activity when it returns to onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRewardedVideoCompletedEvent(event: RewardedVideoEvent) {
        // Removing the sticky event stops it from being delivered again on the next onStart; a
        // null result means no sticky event was stored, and the handler then does nothing.
        val stickyEvent = EventBus.getDefault().removeStickyEvent(RewardedVideoEvent::class.java)

        if (stickyEvent != null) {
            // Got the sticky event
            if (event.isVideoCompleted) {
                // After a completed video the reward dialog is shown and the card is saved with
                // the same steps as download, and this path does not increase the hashtagCopyCount
                // counter.
                val dialog: RewardDialog = RewardDialog.getInstance(RewardDialog.RewardType.STORY_DOWNLOAD_REWARD.name);
                dialog.show(supportFragmentManager, dialog.tag)
                var txt1 = findViewById<EditText>(R.id.edit_text_1)
                var txt2 = findViewById<EditText>(R.id.edit_text_2)
                var txt3 = findViewById<EditText>(R.id.edit_text_3)
                if (txt1 != null && txt1.text.toString().isEmpty()) {
                    txt1.setText(" ")
                }
                if (txt2 != null && txt2.text.toString().isEmpty()) {
                    txt2.setText(" ")
                }
                if (txt3 != null && txt3.text.toString().isEmpty()) {
                    txt3.setText(" ")
                }
                txt1?.isCursorVisible = false
                txt2?.isCursorVisible = false
                txt3?.isCursorVisible = false
                val imageBitmap = Config.viewToBitmap(findViewById<CardView>(R.id.container))
                val resizedImageBitmap = Bitmap.createScaledBitmap(imageBitmap, 1080, 1920, true)
                SaveImageHelper.saveImage(resizedImageBitmap, this)
            } else {
                // A video closed before it ended only shows this message, and nothing is saved.
                showSnackbar(this, "You have cancelled the video without completing it.")
            }

        }

    }

}
