/*
 * Builds one of eight social-post layouts in code inside the R.id.container CardView, picked by
 * the "design" extra, then lets the user fill in its photos and text and export the card as an
 * image. Each template builder gives its image views and edit texts fixed ids (image_view_1..4,
 * edit_text_1..4, round_image) and registers the activity as their click listener. onClick maps
 * each image id to a picker request code, and onActivityResult maps that code back to the same
 * view. Preview, download and a completed rewarded video all hide the cursors, snapshot the
 * container and scale it to 1080x1350. Downloads are counted in Prefs; past the limit an info
 * dialog shows instead, and saving then happens through a sticky RewardedVideoEvent received via
 * EventBus between onStart and onStop.
 */
package fenvolor.com.captionplus.ui.activity.createPost

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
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
 * The View side of CreatePostContract. Views come from presenter factory methods (createEditText,
 * createImageView, createRoundImageView), while click handling, result handling and bitmap export
 * stay in the activity.
 */
class CreatePostActivity : BaseMvpActivity<CreatePostContract.View, CreatePostPresenter>(),
    CreatePostContract.View,
    View.OnClickListener {
    /**
     * Created eagerly with the activity and used from onCreate onward for view factories,
     * permission checks and launching the picker.
     */
    override var presenter: CreatePostPresenter = CreatePostPresenter()
    /**
     * Passed as the text argument of createEditText by most templates. fullImageIntro also colours
     * hint text, and the export paths rely on empty fields not drawing any hint.
     */
    private val editTextHint = "Double tap to edit text"

    /**
     * Only one template is built per activity instance, which keeps the shared ids (edit_text_1,
     * image_view_1 and so on) unique in the view hierarchy for findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)
        ToolbarHelper.setToolbar(this,"",true)
        if(intent!=null){
            val captionText = intent.getStringExtra("captionText")
            val design = intent.getStringExtra("design")
            // A missing or unknown design value matches no branch, so the container stays empty.
            // Of the eight builders, only showFullImageIntroTemplate and foodPostTemplate1 use
            // captionText.
            when(design){
                "photographyFrame1"->showPhotographyFrame1(captionText)
                "halfImageShop"->showHalfImageShopTemplate(captionText)
                "fullImageIntro"->showFullImageIntroTemplate(captionText)
                "winnerShoutout"->showWinnerShoutoutTemplate(captionText)
                "fullImageWithBoundary"->showFullImageWithBoundary(captionText)
                "foodPost1"->foodPostTemplate1(captionText)
                "fourImageCollection"->showFourImageCollectionTemplate(captionText)
                "twoImagesWithLabel"->showTwoImageWithLabelTemplate(captionText)
            }
        }
    }
    /**
     * Two side-by-side columns of equal width. The left column holds a large label above an image,
     * and the right column mirrors it with the image above a smaller label.
     */
    override fun showTwoImageWithLabelTemplate(caption: String?) {
        val parentLayout =LinearLayout(this).apply{
            orientation = LinearLayout.HORIZONTAL
        }

        // MATCH_PARENT with weight 1 in a horizontal parent gives the two columns half the width
        // each.
        val modelReview1 = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val reviewLabel = presenter.createEditText(context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            text = editTextHint,
            id = R.id.edit_text_1,
            listener = this)

        // Label and image are both MATCH_PARENT in a vertical column, so LinearLayout measures
        // each at full height and then subtracts the overflow by weight. The larger weight ends up
        // smaller: in a 900px column the label (weight 2) gets about 300px and the image (weight
        // 1) about 600px.
        val reviewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        reviewParams.weight = 2.0f
        reviewLabel.layoutParams = reviewParams
        reviewLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0f)

        val imageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        imageParams.weight = 1.0f
        // The margins are asymmetric (20 left, 10 right) so the gap is wider at the card edge than
        // between the columns; image2 uses the mirrored values.
        imageParams.setMargins(20,0,10,20)
        val image1 = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)
        image1.layoutParams = imageParams

        // Adding the label first puts the text on top in this column; modelReview2 adds the image
        // first to produce the mirrored layout.
        modelReview1.addView(reviewLabel)
        modelReview1.addView(image1)

        val modelReview2 = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val reviewLabel2 = presenter.createEditText(context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            text = editTextHint,
            id = R.id.edit_text_2,
            listener = this)

        val reviewParams2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        reviewParams2.weight = 2.0f
        reviewLabel2.layoutParams = reviewParams2
        reviewLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)

        val imageParams2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        imageParams2.weight = 1.0f
        imageParams2.setMargins(10,20,20,0)
        val image2 = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_2,
            listener = this)
        image2.layoutParams = imageParams2

        modelReview2.addView(image2)
        modelReview2.addView(reviewLabel2)

        parentLayout.addView(modelReview1)
        parentLayout.addView(modelReview2)

        // The container is only appended to, never cleared, so this relies on onCreate calling a
        // single template.
        findViewById<CardView>(R.id.container).addView(parentLayout)

    }
    /**
     * A vertically centred stack of headline, round profile photo with a badge, and a second line.
     * A separate bottom strip with a rule and footer text is overlaid on it.
     */
    override fun showWinnerShoutoutTemplate(caption: String?) {
        val parentLayout = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        val topText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_1,
            listener = this)
        topText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
        topText.setTextColor(ContextCompat.getColor(this,R.color.grey_800))
        val topTextParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        topTextParams.setMargins(0,0,0,15)
        topText.layoutParams = topTextParams

        // The size is a fixed 350x350 in raw pixels, not dp, so the badge circle looks smaller on
        // denser screens.
        val profilePicHolder = RelativeLayout(this).apply{
            layoutParams = RelativeLayout.LayoutParams(350,350)
        }

        // The round photo fills the whole holder. The 100x100 badge below is pinned to the
        // bottom-end corner and added after it, so it draws over the photo's edge.
        val imageParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        val profilePic = presenter.createRoundImageView(
            context = this,
            id = R.id.round_image,
            listener = this)
        profilePic.layoutParams = imageParams

        val lastParams = RelativeLayout.LayoutParams(100,100)
        lastParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lastParams.addRule(RelativeLayout.ALIGN_PARENT_END)

        val lastIcon = ImageView(this).apply{
            Config.setShapeBackground(this,Color.parseColor("#ffffff"),Color.parseColor("#ffffff"),0,1)
            setImageDrawable(ContextCompat.getDrawable(this@CreatePostActivity, R.drawable.ic_badge))
            // The 25px padding on each side shrinks the drawable inside the 100px badge to about
            // 50px, leaving a ring of the shape background around it.
            setPadding(25,25,25,25)
        }
        lastIcon.layoutParams = lastParams
        profilePicHolder.addView(profilePic)
        profilePicHolder.addView(lastIcon)


        val middleText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_2,
            listener = this)
        middleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
        middleText.setTextColor(ContextCompat.getColor(this,R.color.grey_800))

        // Order sets the vertical stacking: headline, then photo, then middle text.
        parentLayout.addView(topText)
        parentLayout.addView(profilePicHolder)
        parentLayout.addView(middleText)



        // The footer lives in its own RelativeLayout so it can be pinned with ALIGN_PARENT_BOTTOM
        // while parentLayout stays centred.
        val outerLayout = RelativeLayout(this)
        val bottomLayout = RelativeLayout(this).apply{
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT)
            setPadding(15,15,15,15)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams = params
        }

        val bottomLine = View(this)
        // A 2px-high full-width line centred vertically in the footer strip. bottomText is added
        // after it and centred too, so the text sits on top of the line.
        val bottomLineParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2)
        bottomLineParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        bottomLine.background = ContextCompat.getDrawable(this,R.drawable.bg_primarycolor_round)
        bottomLine.layoutParams = bottomLineParams

        val bottomText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_3,
            listener = this)
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
        // Horizontal padding on the footer text widens the area it covers over the line on either
        // side.
        bottomText.setPadding(25,5,25,5)
        bottomText.setTextColor(ContextCompat.getColor(this,R.color.grey_600))

        val bottomTextParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT)
        bottomTextParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        bottomText.layoutParams = bottomTextParams

        bottomLayout.addView(bottomLine)
        bottomLayout.addView(bottomText)

        outerLayout.addView(bottomLayout)
        // CardView stacks its children like a FrameLayout, so outerLayout is drawn over
        // parentLayout and its bottom-aligned strip sits at the card's foot.
        findViewById<CardView>(R.id.container).addView(parentLayout)
        findViewById<CardView>(R.id.container).addView(outerLayout)
    }
    /**
     * Three layers stacked in the card: the full photo, a frame inset 50px, and a tinted panel
     * inset 100px that holds the two white text fields.
     */
    override fun showFullImageIntroTemplate(caption: String?) {

        val imageFull = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)
        // This 170px padding keeps the placeholder clear of the overlays until a photo is picked;
        // onActivityResult resets padding to zero for image_view_1.
        imageFull.setPadding(170,170,170,170)
        val whiteFrame = LinearLayout(this).apply{
            Config.setShapeBackground(this, android.R.color.transparent,Color.parseColor("#ffffff"),10,0)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(50,50,50,50)
            layoutParams = params

        }

    // With a 100px margin the panel sits 50px inside the frame. Its params come from LinearLayout,
    // and the margins still apply as they extend MarginLayoutParams.
    val coloredFrameParent = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        Config.setShapeBackground(this, Color.parseColor("#7ff4c2b9"),android.R.color.transparent,0,0)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(100, 100, 100, 100)
        layoutParams = params

    }

        val introText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_1,
            listener = this)
        introText.setTextColor(ContextCompat.getColor(this,R.color.white))
        introText.setHintTextColor(ContextCompat.getColor(this,R.color.white))
        introText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
        // A transparent background lets the tinted panel show through the text fields.
        introText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))


        val labelText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_2,
            listener = this)
        labelText.setTextColor(ContextCompat.getColor(this,R.color.white))
        labelText.setHintTextColor(ContextCompat.getColor(this,R.color.white))
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f)
        // Adds 3dp of extra line spacing, converted to pixels with the screen density. The
        // multiplier of 1 keeps the normal line height.
        labelText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics), 1f);
        labelText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        // The caption replaces the placeholder only in the label field; introText always keeps the
        // shared hint text.
        if (caption !=  null){
            labelText.setText(caption)
        }


        coloredFrameParent.addView(introText)
        coloredFrameParent.addView(labelText)
        // Add order equals z-order: photo at the bottom, frame over it, text panel on top.
        findViewById<CardView>(R.id.container).addView(imageFull)
        findViewById<CardView>(R.id.container).addView(whiteFrame)
     findViewById<CardView>(R.id.container).addView(coloredFrameParent)




    }

    /**
     * Left half is a solid-coloured panel with preset sale text; right half is the photo. A frame
     * added afterwards spans both halves.
     */
    override fun showHalfImageShopTemplate(caption: String?) {
        val parentLayout = LinearLayout(this).apply{
            orientation = LinearLayout.HORIZONTAL
        }

        val modelReview1 = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
            setBackgroundColor(Color.parseColor("#f4c2b9"))
        }

        // Unlike the other templates, these fields start with fixed promotional text rather than
        // editTextHint, and the caption is ignored.
        val upToTxt = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = "UPTO",
            id = R.id.edit_text_1,
            listener = this)

        upToTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
        upToTxt.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))

        upToTxt.gravity = Gravity.START
        val upToTxtParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        upToTxtParams.setMargins(0,0,0,0)
        upToTxt.layoutParams = upToTxtParams

        val OffTxt = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = "50% OFF",
            id = R.id.edit_text_2,
            listener = this)

        OffTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,25f)
        OffTxt.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))

        OffTxt.gravity = Gravity.START
        val offTxtPrams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins indent the second line relative to "UPTO", which has none.
        offTxtPrams.setMargins(60,50,50,0)
        OffTxt.layoutParams = offTxtPrams

        modelReview1.addView(upToTxt)
        modelReview1.addView(OffTxt)

        val imageParams2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        imageParams2.weight = 1.0f
        val image2 = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)
        image2.layoutParams = imageParams2

        // The frame is a bare View added to the card after parentLayout, so it is drawn over both
        // halves with a 50px inset.
        val frame = View(this).apply{
            Config.setShapeBackground(this,android.R.color.transparent,Color.parseColor("#ffffff"),10,0)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(50,50,50,50)

            layoutParams = params
        }

        parentLayout.addView(modelReview1)
        parentLayout.addView(image2)
        findViewById<CardView>(R.id.container).addView(parentLayout)
        findViewById<CardView>(R.id.container).addView(frame)
    }

    /**
     * Four photo-and-text cells in a 2x2 grid. The horizontal parent holds two equal columns, and
     * each column stacks two equal cells vertically.
     */
    override fun showFourImageCollectionTemplate(caption: String?) {
        val parent = LinearLayout(this).apply{
            orientation = LinearLayout.HORIZONTAL
        }

        // This is the left column: topLeft is stacked above topRight here, while
        // bottomLeftBottomRight forms the right column.
        val topLeftTopRight = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val topLeft = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(12,12,12,12)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }


        // Within each cell the image (weight 1) and the text (weight 3) are both MATCH_PARENT.
        // That inverts the weights, so the image takes about three quarters of the cell height and
        // the text about one quarter.
        val topLeftImageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        topLeftImageParams.weight = 1.0f
        val topLeftImage = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)
        topLeftImage.layoutParams = topLeftImageParams

        val topLeftText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = "Add text",
            id = R.id.edit_text_1,
            listener = this)

        topLeftText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        topLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        // The futura font is set on all four captions of this template. Fonts load through
        // ResourcesCompat from res/font.
        topLeftText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        val topLefttextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        topLefttextParams.weight = 3.0f
        topLeftText.layoutParams = topLefttextParams
        topLeft.addView(topLeftImage)
        topLeft.addView(topLeftText)

        val topRight = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(12,12,12,12)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val topRightImageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        topRightImageParams.weight = 1.0f

        val topRightImage = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_2,
            listener = this)
        topRightImage.layoutParams = topRightImageParams

        val topRightText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = "Add text",
            id = R.id.edit_text_2,
            listener = this)

        topRightText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        topRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        val topRighttextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        topRighttextParams.weight = 3.0f
        topRightText.layoutParams = topRighttextParams
        topRightText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        topRight.addView(topRightImage)
        topRight.addView(topRightText)
        // Each cell already contains its image and text before it joins the column; that order
        // only affects readability, not the result.
        topLeftTopRight.addView(topLeft)
        topLeftTopRight.addView(topRight)




        val bottomLeftBottomRight = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val bottomLeft = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(12,12,12,12)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val bottomLeftImageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        bottomLeftImageParams.weight = 1.0f
        val bottomLeftImage = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_3,
            listener = this)
        bottomLeftImage.layoutParams = bottomLeftImageParams


        val bottomLeftText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = "Add text",
            id = R.id.edit_text_3,
            listener = this)

        bottomLeftText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        bottomLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        val bottomLefttextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        bottomLefttextParams.weight = 3.0f
        bottomLeftText.layoutParams = bottomLefttextParams
        bottomLeftText.typeface = ResourcesCompat.getFont(this, R.font.futura)
        bottomLeft.addView(bottomLeftImage)
        bottomLeft.addView(bottomLeftText)

        val bottomRight = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(12,12,12,12)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
            params. weight = 1.0f
            layoutParams = params
        }

        val bottomRightImageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        bottomRightImageParams.weight = 1.0f
        val bottomRightImage = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_4,
            listener = this)
        bottomRightImage.layoutParams = bottomRightImageParams

        val bottomRightText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = "Add text",
            id = R.id.edit_text_4,
            listener = this)

        bottomRightText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        bottomRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
        val bottomRighttextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        bottomRighttextParams.weight = 3.0f
        bottomRightText.layoutParams = bottomRighttextParams
        bottomRightText.typeface = ResourcesCompat.getFont(this, R.font.futura)






        bottomLeftBottomRight.addView(bottomLeft)
        bottomLeftBottomRight.addView(bottomRight)
        // These children are added after bottomRight is already in its column. A LinearLayout
        // accepts this and lays them out on the next pass.
        bottomRight.addView(bottomRightImage)
        bottomRight.addView(bottomRightText)
        parent.addView(topLeftTopRight)
        parent.addView(bottomLeftBottomRight)
        // Image ids 1 to 4 line up with REQUEST_CHOOSE_IMAGE1..4, so each cell gets its own picker
        // result.
        findViewById<CardView>(R.id.container).addView(parent)
    }

    /**
     * Three layers: the user's photo fills the card, a decorative overlay image from a fixed
     * remote address sits over it, and a 250px-tall text strip is placed on top.
     */
    override fun foodPostTemplate1(caption: String?) {
        val imageFull = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)

    val foregroundFrame = ImageView(this)
    // The overlay is filled by ImageLoadingHelper rather than a local drawable, so the template
    // relies on that remote image loading for its frame.
    ImageLoadingHelper.loadImageWithUri(
        foregroundFrame,
        "https://cdn.example/postpreview/6_1.png",
        this)

        val textFrameLayout = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(20,20,20,20)
            // The strip height is 250 raw pixels. The two fields are centred horizontally inside
            // it with 20px padding.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,250)
        }


        val topText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_1,
            listener = this)
        topText.setTextSize(TypedValue.COMPLEX_UNIT_SP,23f)
        topText.typeface = ResourcesCompat.getFont(this, R.font.courgette)
        topText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        topText.setPadding(0,0,0,0)
        val bottomText = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_2,
            listener = this)
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f)
        bottomText.setTextColor(ContextCompat.getColor(this,R.color.grey_600))
        bottomText.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        // Only the lower, grey field takes the caption; the decorative top field keeps the hint
        // text.
        if (caption !=  null){
            bottomText.setText(caption)
        }


    textFrameLayout.addView(topText)
    textFrameLayout.addView(bottomText)

    // Stacking order puts the overlay above the photo and the text above both.
    findViewById<CardView>(R.id.container).addView(imageFull)
    findViewById<CardView>(R.id.container).addView(foregroundFrame)
    findViewById<CardView>(R.id.container).addView(textFrameLayout)


    }

    /**
     * A photo placed under a decorative frame image from a fixed remote address, with one caption
     * field pinned to the bottom-left corner.
     */
    override fun showPhotographyFrame1(caption: String?) {
        val whiteFrame = ImageView(this)

        ImageLoadingHelper.loadImageWithUri(
            whiteFrame,
            "https://cdn.example/postpreview/7_1.png",
            this
        )
        val imageFull = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)
       // The padding insets the placeholder while it is empty. The uneven margins (150 right, 200
       // bottom) leave the right and bottom edges clear for the frame.
       imageFull.setPadding(150,150,150,150)
        val imageParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        imageParams.setMargins(20,20,150,200)
        imageFull.layoutParams = imageParams


        val textLayout = RelativeLayout(this)

        val imageCaption = presenter.createEditText(
            context = this,
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            text = editTextHint,
            id = R.id.edit_text_1,
            listener = this)

        imageCaption.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent))
        imageCaption.setTextColor(ContextCompat.getColor(this,R.color.grey_800))
        imageCaption.typeface = ResourcesCompat.getFont(this, R.font.gotham)
        imageCaption.gravity = Gravity.NO_GRAVITY
        // The fixed 500px width makes long captions wrap rather than spread across the card.
        val imageCaptionParams = RelativeLayout.LayoutParams(500,ViewGroup.LayoutParams.WRAP_CONTENT)
        imageCaptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        imageCaptionParams.setMargins(10,0,0,10)
        imageCaption.layoutParams = imageCaptionParams

        textLayout.addView(imageCaption)
        // The frame image is added after the photo so it draws on top; the caption layer comes
        // last.
        findViewById<CardView>(R.id.container).addView(imageFull)
        findViewById<CardView>(R.id.container).addView(whiteFrame)
        findViewById<CardView>(R.id.container).addView(textLayout)
    }

    /**
     * The same photo-plus-inset-frame pair as showFullImageIntroTemplate, without the tinted text
     * panel, so it has no text fields.
     */
    override fun showFullImageWithBoundary(caption: String?) {
        val imageFull = presenter.createImageView(
            context = this,
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            id = R.id.image_view_1,
            listener = this)
        imageFull.setPadding(170,170,170,170)
        val whiteFrame = LinearLayout(this).apply{
            Config.setShapeBackground(this, android.R.color.transparent,Color.parseColor("#ffffff"),10,0)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(50,50,50,50)
            layoutParams = params

        }
        findViewById<CardView>(R.id.container).addView(imageFull)
        findViewById<CardView>(R.id.container).addView(whiteFrame)

    }

    /**
     * Image taps start the picker; text taps only switch on editing. In touch mode the field can
     * then take focus on a later tap, which fits the "double tap" wording of the placeholder.
     */
    override fun onClick(v: View?) {
        when(v!!.id){

            // Each request code ties the picker back to its view in onActivityResult. The picker
            // opens only when checkForReadPermission returns true.
            R.id.image_view_1 -> if(presenter.checkForReadPermission(this))
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE1)
            R.id.image_view_2 -> if(presenter.checkForReadPermission(this))
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE2)
            R.id.image_view_3 -> if(presenter.checkForReadPermission(this))
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE3)
            R.id.image_view_4 -> if(presenter.checkForReadPermission(this))
                presenter.chooseImageIntent(this, Constants.REQUEST_CHOOSE_IMAGE4)
            R.id.blur_image -> if(presenter.checkForReadPermission(this))
                presenter.chooseImageIntent(this, Constants.REQUEST_IMAGE_BLURING)
            R.id.round_image -> if(presenter.checkForReadPermission(this))
                presenter.chooseImageIntent(this, Constants.REQUEST_IMAGE_ROUND)
            // Each branch re-looks the field up by id instead of using v, so v and the found field
            // are the same view here.
            R.id.edit_text_1->{
                findViewById<EditText>(R.id.edit_text_1).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_1).isFocusableInTouchMode = true
            }
            R.id.edit_text_2->{
                findViewById<EditText>(R.id.edit_text_2).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_2).isFocusableInTouchMode = true
            }
            R.id.edit_text_3->{
                findViewById<EditText>(R.id.edit_text_3).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_3).isFocusableInTouchMode = true
            }
            R.id.edit_text_4->{
                findViewById<EditText>(R.id.edit_text_4).isCursorVisible = true
                findViewById<EditText>(R.id.edit_text_4).isFocusableInTouchMode = true
            }
        }
    }
    /**
     * Inflates the menu that provides menu_preview and menu_download, which are handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_create_story, menu)
        return true
    }
    /**
     * Preview and download build the same 1080x1350 snapshot of the container. Preview shows it in
     * a dialog, while download counts the use and saves it or shows the limit dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menu_preview->{
                // Templates create between zero and four edit texts, so any of these lookups can
                // return null, and each use is guarded.
                val title = findViewById<EditText>(R.id.edit_text_1)
                val subTitle = findViewById<EditText>(R.id.edit_text_2)
                val subTitle1 = findViewById<EditText>(R.id.edit_text_3)
                val subTitle2 = findViewById<EditText>(R.id.edit_text_4)
                // A single space makes an empty field non-empty, so EditText draws no hint in the
                // snapshot. The text is then left as a space in the field.
                if(title!=null && title.text.toString().isEmpty())
                    title.setText(" ")
                if(subTitle!=null && subTitle.text.toString().isEmpty())
                    subTitle.setText(" ")
                if(subTitle1!=null && subTitle1.text.toString().isEmpty())
                    subTitle1.setText(" ")
                if(subTitle2!=null && subTitle2.text.toString().isEmpty())
                    subTitle2.setText(" ")
                // The cursor is hidden before capture so it is not drawn into the bitmap; onClick
                // turns it back on when the field is tapped.
                if (title != null) {
                   title.isCursorVisible = false
                }
                if (subTitle != null) {
                    subTitle.isCursorVisible = false
                }
                if (subTitle1 != null) {
                    subTitle1.isCursorVisible = false
                }
                if (subTitle2 != null) {
                    subTitle2.isCursorVisible = false
                }
                // Despite the name, this is the container view. Config.viewToBitmap turns it into
                // the Bitmap passed to the scaler below.
                val bitmap = findViewById<CardView>(R.id.container)
                val generatedBitmap = Config.viewToBitmap(bitmap)

                // The snapshot is always stretched to 1080x1350 (a 4:5 ratio) with filtering on. A
                // container with another ratio is distorted to fit.
                val scaledDown = Bitmap.createScaledBitmap(
                    generatedBitmap,
                    1080,
                    1350,
                    true
                )

                // The preview dialog gets only the scaled bitmap; nothing is saved in this branch.
                Config.showFragment(
                    supportFragmentManager,
                    ImagePreviewDialog(null, scaledDown),
                    "fullImageFragment"
                )
                return true
            }

            R.id.menu_download->{
                // Downloads go through freely when the rewarded-ad switch is off, or while the
                // stored count is at most the limit. With a limit of 3, stored counts 0, 1, 2 and
                // 3 pass, so four downloads succeed before the dialog appears.
                if (!Constants.SHOW_POST_REWARDED_AD || Prefs.getInt("postClickCount",0) <= Constants.POST_REWARDED_AD_COUNT) {
                    Log.d("downloadTag", "here")
                    // The counter goes up before saving, so a download counts even if saving later
                    // fails.
                    Prefs.putInt("postClickCount",Prefs.getInt("postClickCount",0).plus(1))

                    val title = findViewById<EditText>(R.id.edit_text_1)
                    val subTitle = findViewById<EditText>(R.id.edit_text_2)
                    val subTitle1 = findViewById<EditText>(R.id.edit_text_3)
                    val subTitle2 = findViewById<EditText>(R.id.edit_text_4)
                    if(title!=null && title.text.toString().isEmpty())
                        title.setText(" ")
                    if(subTitle!=null && subTitle.text.toString().isEmpty())
                        subTitle.setText(" ")
                    if(subTitle1!=null && subTitle1.text.toString().isEmpty())
                        subTitle1.setText(" ")
                    if(subTitle2!=null && subTitle2.text.toString().isEmpty())
                        subTitle2.setText(" ")
                    if (title != null) {
                        title.isCursorVisible = false
                    }
                    if (subTitle != null) {
                        subTitle.isCursorVisible = false
                    }
                    if (subTitle1 != null) {
                        subTitle1.isCursorVisible = false
                    }
                    if (subTitle2 != null) {
                        subTitle2.isCursorVisible = false
                    }
                    val bitmap = findViewById<CardView>(R.id.container)
                    val generatedBitmap = Config.viewToBitmap(bitmap)

                    val scaledDown = Bitmap.createScaledBitmap(
                        generatedBitmap,
                        1080,
                        1350,
                        true
                    )



                    // Saving happens on the main thread, right after the snapshot is taken.
                    SaveImageHelper.saveImage(scaledDown,this)
                    return true
                } else {
                    // With the limit exhausted, the info dialog is shown instead of saving. A
                    // later completed RewardedVideoEvent is what triggers the save in
                    // onRewardedVideoCompletedEvent.
                    Config.showFragment(
                        supportFragmentManager,
                        InfoDialog.getInstance("createPost", "Limit exhausted", Constants.POST_REWARDED_AD_PROMPT_TEXT,""),
                        "infoDialog"
                    )
            }
        }
        }
        // Reached for unhandled items and for the limit-dialog branch, letting the framework
        // process the selection further.
        return false
    }

    /**
     * Loads the picked image into the view tied to each request code. Cancelled or failed picks
     * leave that view unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // path is never reassigned, so every fallback below uses null and the result rests on
        // data?.data.
        var path:Uri? = null
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){

                Constants.REQUEST_CHOOSE_IMAGE1->{
                    val image = findViewById<ImageView>(R.id.image_view_1)
                    // Clearing padding undoes the placeholder insets the templates set (150 or
                    // 170px) so the chosen photo fills its view.
                    image.setPadding(0,0,0,0)
                    ImageLoadingHelper.urlToImageView(image,((data?.data?:path).toString()),this)
                    // A new ZoomingHelper is attached to the view each time an image is picked for
                    // it.
                    ZoomingHelper().enableZooming(image)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Constants.REQUEST_CHOOSE_IMAGE2->{
                    val image = findViewById<ImageView>(R.id.image_view_2)
                    image.setPadding(0,0,0,0)
                    ImageLoadingHelper.urlToImageView(image,((data?.data?:path).toString()),this)
                    ZoomingHelper().enableZooming(image)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Constants.REQUEST_CHOOSE_IMAGE3->{
                    val image = findViewById<ImageView>(R.id.image_view_3)
                    image.setPadding(0,0,0,0)
                    ImageLoadingHelper.urlToImageView(image,((data?.data?:path).toString()),this)
                    ZoomingHelper().enableZooming(image)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Constants.REQUEST_CHOOSE_IMAGE4->{
                    val image = findViewById<ImageView>(R.id.image_view_4)
                    image.setPadding(0,0,0,0)
                    ImageLoadingHelper.urlToImageView(image,((data?.data?:path).toString()),this)
                    ZoomingHelper().enableZooming(image)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                // Shows the picked photo in blur_image. The same image is also decoded at full
                // size, shrunk to 300x300 to limit the blur work, blurred with the value 10, and
                // set on image_view_1.
                Constants.REQUEST_IMAGE_BLURING->{
                    val image = findViewById<ImageView>(R.id.blur_image)
                    image.setPadding(0,0,0,0)
                    ImageLoadingHelper.urlToImageView(image,(data?.data).toString(),this)
                    ZoomingHelper().enableZooming(image)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP

                    // MediaStore.Images.Media.getBitmap reads the whole image synchronously
                    // through the content resolver on the main thread.
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.parse((data?.data?:path).toString()))
                    val scaledDown = Bitmap.createScaledBitmap(
                        bitmap,
                        300,
                        300,
                        true
                    )
                    findViewById<ImageView>(R.id.image_view_1).setImageBitmap(ImageLoadingHelper.blurImage(scaledDown,10))

                }
                // The round view is filled through loadRoundImage instead of urlToImageView; the
                // padding, zoom and scale type steps match the other branches.
                Constants.REQUEST_IMAGE_ROUND->{
                    val image = findViewById<ImageView>(R.id.round_image)
                    image.setPadding(0,0,0,0)
                    ImageLoadingHelper.loadRoundImage(this,((data?.data?:path).toString()),image)
                    ZoomingHelper().enableZooming(image)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP

                }
            }
        }
    }
    /**
     * Registering here delivers any pending sticky RewardedVideoEvent straight away, including one
     * posted while the activity was stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering in onStop pairs with onStart, so the activity receives no events while it is
     * in the background.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Sticky with MAIN thread mode, so the handler can touch views and fragments and still catches
     * an event posted before registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRewardedVideoCompletedEvent(event:RewardedVideoEvent){
        // Removing the sticky event consumes it, so it is not delivered again on the next onStart
        // and the reward save runs once.
        val stickyEvent = EventBus.getDefault().removeStickyEvent(RewardedVideoEvent::class.java)
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // A completed video grants one save that skips the Prefs counter, and RewardDialog is
            // shown with the POST_DOWNLOAD_REWARD type name.
            if(event.isVideoCompleted){
                RewardDialog.getInstance(RewardDialog.RewardType.POST_DOWNLOAD_REWARD.name).apply{
                    show(supportFragmentManager,tag)
                }
                // Same field blanking and cursor hiding as the menu paths, so the rewarded
                // snapshot matches a normal download.
                val title = findViewById<EditText>(R.id.edit_text_1)
                val subTitle = findViewById<EditText>(R.id.edit_text_2)
                val subTitle1 = findViewById<EditText>(R.id.edit_text_3)
                val subTitle2 = findViewById<EditText>(R.id.edit_text_4)
                if(title!=null && title.text.toString().isEmpty())
                    title.setText(" ")
                if(subTitle!=null && subTitle.text.toString().isEmpty())
                    subTitle.setText(" ")
                if(subTitle1!=null && subTitle1.text.toString().isEmpty())
                    subTitle1.setText(" ")
                if(subTitle2!=null && subTitle2.text.toString().isEmpty())
                    subTitle2.setText(" ")
                if (title != null) {
                    title.isCursorVisible = false
                }
                if (subTitle != null) {
                    subTitle.isCursorVisible = false
                }
                if (subTitle1 != null) {
                    subTitle1.isCursorVisible = false
                }
                if (subTitle2 != null) {
                    subTitle2.isCursorVisible = false
                }
                val bitmap = findViewById<CardView>(R.id.container)
                val generatedBitmap = Config.viewToBitmap(bitmap)

                val scaledDown = Bitmap.createScaledBitmap(
                    generatedBitmap,
                    1080,
                    1350,
                    true
                )



                // Unlike menu_download, this save does not increase postClickCount.
                SaveImageHelper.saveImage(scaledDown,this)
            }  else {
                // An incomplete video only shows a message; no image is saved and the count is
                // unchanged.
                showSnackbar(
                    this,
                    "You have cancelled the video without completing it.")
            }
        }


    }
}
