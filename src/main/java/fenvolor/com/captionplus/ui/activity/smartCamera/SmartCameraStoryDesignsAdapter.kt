/*
 * Builds one preview card per story design in a RecyclerView, placing the same photo bitmap and a
 * caption into one of five templates that are assembled in code. onBindViewHolder pairs
 * designs[position] with caption[position] and passes them, along with the presenter, the activity
 * and the bitmap, to ViewHolder.bind. bind clears the item's CardView and picks a template by the
 * design's name. Each template builds an image and text fields, either through the presenter or
 * directly, and adds them to the card from back to front. It then stores the card in the
 * activity's CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA field, so that field holds whichever card
 * was bound most recently.
 */
package fenvolor.com.captionplus.ui.activity.smartCamera

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.StoryDesign
import fenvolor.com.captionplus.utils.Config

/**
 * Holds the design list, the matching caption list and the shared bitmap mCurrentPhotoPath. Every
 * bound item draws the same bitmap; only the template and the caption change per position.
 */
class SmartCameraStoryDesignsAdapter(
    private val designs: List<StoryDesign>,
    private val context: Context,
    private val caption: List<CaptionData>,
    private val presenter: SmartCameraActivityPresenter,
    private val activity: SmartCameraActivity,
    private val mCurrentPhotoPath: Bitmap
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every holder is inflated from item_story_layout, which must contain the CardView with id
     * container that bind clears and fills. Because this is the only holder type created, the cast
     * in onBindViewHolder always succeeds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_story_layout, parent, false
            )
        )
    }

    /**
     * The count comes from designs alone. caption must therefore hold at least as many entries, or
     * caption[position] throws IndexOutOfBoundsException for the extra positions.
     */
    override fun getItemCount() = designs.size


    /**
     * The design and the caption are taken at the same index. Caption 0 goes with design 0,
     * caption 1 with design 1, and so on. A null caption text lets the template keep its hint.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(
            designs[position],
            context,
            caption[position].caption,
            presenter,
            activity,
            mCurrentPhotoPath
        )

    }

    /**
     * Builds each template's views in code inside the inflated card. It finds the CardView by id
     * on every call instead of caching it.
     */
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Rebuilds the card from scratch on every bind. The result depends only on design.name,
         * and the caption is written into whichever field that template reserves for it.
         */
        fun bind(
            design: StoryDesign,
            context: Context,
            caption: String?,
            presenter: SmartCameraActivityPresenter,
            activity: SmartCameraActivity,
            mCurrentPhotoPath: Bitmap
        ) {

            // Recycled holders still contain the views of the previous template. Without this
            // clear, a rebind would stack a second template on top of the old one.
            containerView.findViewById<CardView>(R.id.container).removeAllViews()

            // Names are matched exactly and are case-sensitive. A name that matches no branch
            // leaves the card empty, and the activity field is not updated for that bind.
            when (design.name) {

                "imageFullScreen" -> {
                    showImageFullScreenTemplate(
                        caption,
                        context,
                        presenter,
                        activity,
                        mCurrentPhotoPath
                    )
                }
                "imageOnTop" -> {

                    showImageOnTopTemplete(
                        caption,
                        context,
                        presenter,
                        activity,
                        mCurrentPhotoPath,
                        containerView
                    )
                }
                "fullImagePaperEffect" -> {
                    fullImagePaperEffect(
                        caption,
                        context,
                        presenter,
                        activity, mCurrentPhotoPath
                    )
                }

                "fullImagePaperEffect2" -> {
                    showFullImagePaperEffect2(
                        caption,
                        context,
                        presenter,
                        activity, mCurrentPhotoPath
                    )
                }

                "textOnImage" -> {
                    showTextOnImage(caption, context, presenter, activity, mCurrentPhotoPath)
                }
            }

        }


        /**
         * Stacks the photo, a bold-looking all-caps title field and a caption field vertically,
         * with the image at the top. It reads the card through this.containerView.
         */
        fun showImageOnTopTemplete(
            caption: String?,
            context: Context,
            presenter: SmartCameraActivityPresenter,
            activity: SmartCameraActivity,
            mCurrentPhotoPath: Bitmap,
            containerView: View
        ) {

            val layout = LinearLayout(context)
            layout.gravity = Gravity.CENTER_HORIZONTAL
            layout.orientation = LinearLayout.VERTICAL
            // The size comes from the system display metrics in raw pixels, not from the parent's
            // width. On a 1080-pixel-wide screen the image receives 1080 as its second size
            // argument.
            val screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels
            layout.addView(
                presenter.createImageView(
                    context,
                    MATCH_PARENT,
                    screenWidth,
                    R.id.image_view_1,
                    activity,
                    mCurrentPhotoPath
                )
            )

            // The 500 is passed to the presenter as a size value. This first field starts with
            // empty text and an empty hint, and it is left for the user to fill.
            val editText = presenter.createEditText(
                context,
                500,
                "",
                R.id.edit_text_1,
                activity
            )
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            editText.setTypeface(ResourcesCompat.getFont(context, R.font.ibarra))
            editText.setTextColor(ContextCompat.getColor(context, R.color.black))
            // isAllCaps changes only how the text is displayed; the stored text keeps whatever
            // case the user typed.
            editText.isAllCaps = true
            layout.addView(editText)


            val editText2 = presenter.createEditText(
                context,
                500,
                "Double tap to edit text",
                R.id.edit_text_2,
                activity
            )
            editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            editText2.setTypeface(ResourcesCompat.getFont(context, R.font.ibarra))
            editText2.setTextColor(ContextCompat.getColor(context, R.color.grey_800))
            // When caption is null the field keeps its hint. When caption is an empty string,
            // setText still runs and the hint shows because the text is empty.
            if (caption != null) {
                editText2.setText(caption)
            }

            layout.addView(editText2)

            // The layout is added last, after the clear in bind, so it becomes the card's only
            // child for this template.
            this.containerView.findViewById<CardView>(R.id.container).addView(layout)
            activity.CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA = (
                this.containerView.findViewById(
                    R.id.container
                )
            )
        }


        /**
         * Layers three children in the card: the full-size photo, a gradient overlay over it, and
         * a column of three white text fields on top. Each later child is drawn over the earlier
         * ones.
         */
        fun showImageFullScreenTemplate(
            caption: String?,
            context: Context,
            presenter: SmartCameraActivityPresenter,
            activity: SmartCameraActivity,
            mCurrentPhotoPath: Bitmap
        ) {
            val imageView = presenter.createImageView(
                context,
                MATCH_PARENT,
                MATCH_PARENT,
                R.id.image_view_1,
                activity,
                mCurrentPhotoPath
            )
            // The margins are explicitly zero so the photo fills the whole card.
            val params = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            params.setMargins(0, 0, 0, 0)
            imageView.layoutParams = params
            containerView.findViewById<CardView>(R.id.container).addView(imageView)

            // This plain View has no layout params of its own. When added to the card it gets the
            // card's default params, so the gradient covers the photo and keeps the white text
            // readable.
            val shape = View(context)
            shape.background =
                Config.createGradient(
                    Color.parseColor("#6f000000"),
                    android.R.color.transparent,
                    android.R.color.transparent
                )

            containerView.findViewById<CardView>(R.id.container).addView(shape)

            val layout = LinearLayout(context)
            val params2 = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // The 100-pixel top margin pushes the text column down from the top edge of the card.
            // The image underneath is not affected.
            params2.setMargins(0, 100, 0, 0)
            layout.layoutParams = params2
            layout.gravity = Gravity.CENTER_HORIZONTAL
            layout.orientation = LinearLayout.VERTICAL

            // The fields are built directly instead of through the presenter, so each one needs
            // its own hint, font, colour, id and listener.
            val editText = EditText(context)
            editText.hint = "Double tap to edit text"
            editText.typeface = ResourcesCompat.getFont(context, R.font.courgette)
            editText.setTextColor(ContextCompat.getColor(context, R.color.white))
            editText.gravity = Gravity.CENTER
            editText.layoutParams =
                LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // With the cursor hidden and focus in touch mode disabled, a tap does not focus the
            // field or open the keyboard. The tap reaches the activity, which implements
            // View.OnClickListener.
            editText.isCursorVisible = false
            editText.isFocusableInTouchMode = false
            // The same ids (edit_text_1, edit_text_2, edit_text_3) are used across templates, so
            // the caption slot is always found under one of them.
            editText.id = R.id.edit_text_1
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            editText.setHintTextColor(ContextCompat.getColor(context, R.color.white))
            editText.setOnClickListener(activity)

            Config.setDynamicBackground(
                editText,
                android.R.color.transparent,
                android.R.color.transparent,
                2,
                0f
            )
            layout.addView(editText)
            // The caption goes into the first, script-font field. The two fields below it start
            // empty.
            if (caption != null) {
                editText.setText(caption)
            }


            val editText3 = EditText(context)
            editText3.hint = ""
            editText3.typeface = ResourcesCompat.getFont(context, R.font.ibarra)
            // Passing the current typeface back with Typeface.BOLD applies bold styling to the
            // ibarra font that was just loaded.
            editText3.setTypeface(editText3.typeface, Typeface.BOLD)
            editText3.setTextColor(ContextCompat.getColor(context, R.color.white))
            editText3.gravity = Gravity.CENTER
            editText3.layoutParams =
                LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            editText3.isCursorVisible = false
            editText3.isFocusableInTouchMode = false
            editText3.id = R.id.edit_text_2
            editText3.setHintTextColor(ContextCompat.getColor(context, R.color.white))
            editText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
            editText3.setOnClickListener(activity)
            Config.setDynamicBackground(
                editText3, android.R.color.transparent, android.R.color.transparent, 2, 0f
            )
            layout.addView(editText3)


            // This field is named editText2 but carries id edit_text_3, and it is added third in
            // the column.
            val editText2 = EditText(context)
            editText2.hint = ""
            editText2.typeface = ResourcesCompat.getFont(context, R.font.futura)
            editText2.setTextColor(ContextCompat.getColor(context, R.color.white))
            editText2.gravity = Gravity.CENTER
            editText2.layoutParams =
                LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            editText2.isCursorVisible = false
            editText2.isFocusableInTouchMode = false
            editText2.id = R.id.edit_text_3
            editText2.setHintTextColor(ContextCompat.getColor(context, R.color.white))
            editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            editText2.isAllCaps = true
            editText2.setOnClickListener(activity)
            Config.setDynamicBackground(
                editText2, android.R.color.transparent, android.R.color.transparent, 2, 0f
            )

            layout.addView(editText2)


            containerView.findViewById<CardView>(R.id.container).addView(layout)
            // The card is stored only after all children have been added, so the activity's field
            // points at the fully built template.
            activity.CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA = (
                containerView.findViewById(
                    R.id.container
                )
            )

        }

        /**
         * Draws the photo inset within the card, covers it with a light gradient, and places two
         * dark text fields in a centred column on top. Children are added in that order so the
         * text stays above both.
         */
        fun showTextOnImage(
            caption: String?,
            context: Context,
            presenter: SmartCameraActivityPresenter,
            smartCameraActivity: SmartCameraActivity,
            mCurrentPhotoPath: Bitmap
        ) {
            val editextLayout = LinearLayout(context)
            editextLayout.layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            editextLayout.orientation = LinearLayout.VERTICAL
            editextLayout.gravity = Gravity.CENTER_HORIZONTAL
            // The padding is in raw pixels: 20 on the sides and 100 at the top, with none at the
            // bottom.
            editextLayout.setPadding(20, 100, 20, 0)

            // WRAP_CONTENT is passed as the size, so this field grows with its text instead of
            // taking a fixed value.
            val editText = presenter.createEditText(
                context,
                WRAP_CONTENT, "Double tap to edit text", R.id.edit_text_1, smartCameraActivity
            )
            editText.setTypeface(ResourcesCompat.getFont(context, R.font.ibarra))
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            editText.setTextColor(ContextCompat.getColor(context, R.color.black))
            Config.setDynamicBackground(
                editText, android.R.color.transparent, android.R.color.transparent, 2, 0f
            )

            if (caption != null) {
                editText.setText(caption)
            }


            editextLayout.addView(editText)

            // A second, empty field with a large 35sp display font sits under the caption.
            val editText2 = presenter.createEditText(
                context,
                WRAP_CONTENT, "", R.id.edit_text_2, smartCameraActivity
            )
            editText2.setTypeface(ResourcesCompat.getFont(context, R.font.crunchy))
            editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35f)
            editText2.setTextColor(ContextCompat.getColor(context, R.color.black))
            Config.setDynamicBackground(
                editText2, android.R.color.transparent, android.R.color.transparent, 2, 0f
            )

            editextLayout.addView(editText2)

            val imageView = presenter.createImageView(
                context,
                MATCH_PARENT,
                MATCH_PARENT,
                R.id.image_view_1,
                smartCameraActivity,
                mCurrentPhotoPath
            )
            val params = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // The 50-pixel margins set the image view back from the card edges. The 100-pixel
            // padding then shrinks the drawn bitmap further inside the view, for example 150
            // pixels from each edge in total.
            params.setMargins(50, 50, 50, 50)
            imageView.layoutParams = params
            imageView.setPadding(100, 100, 100, 100)

            containerView.findViewById<CardView>(R.id.container).addView(imageView)


            // The overlay repeats the same parsed colour for the first two stops and ends on a
            // transparent resource id. It is added after the image so that it tints the photo.
            val shape = View(context)
            shape.background =
                Config.createGradient(
                    Color.parseColor("#5fffffff"),
                    Color.parseColor("#5fffffff"),
                    android.R.color.transparent
                )

            containerView.findViewById<CardView>(R.id.container).addView(shape)


            // The text layout is added last so it is drawn above both the image and the gradient.
            containerView.findViewById<CardView>(R.id.container).addView(editextLayout)

            smartCameraActivity.CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA = (
                containerView.findViewById(
                    R.id.container
                )
            )
        }

        /**
         * Puts a full-size photo behind a fixed 400-pixel-tall panel whose background is an image
         * loaded through ImageLoadingHelper. The panel's two grey text fields are centred inside
         * it.
         */
        fun showFullImagePaperEffect2(
            caption: String?,
            context: Context,
            presenter: SmartCameraActivityPresenter,
            smartCameraActivity: SmartCameraActivity,
            mCurrentPhotoPath: Bitmap
        ) {

            val imageView = presenter.createImageView(
                context,
                MATCH_PARENT,
                MATCH_PARENT,
                R.id.image_view_1, smartCameraActivity, mCurrentPhotoPath
            )

            val params = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            params.setMargins(0, 0, 0, 0)
            imageView.layoutParams = params


            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            // The 400 is in pixels, so the panel's visible share of the card changes with screen
            // density.
            layout.layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, 400)
            layout.gravity = Gravity.CENTER
            layout.setPadding(
                20, 20, 20, 20
            )
            // A clickable panel consumes touches that land on it outside the two fields, so those
            // touches do not reach views behind it.
            layout.isClickable = true

            // The background is fetched through ImageLoadingHelper from a fixed remote address, so
            // the panel depends on that image being reachable.
            ImageLoadingHelper.setImageBackground(
                layout,
                "https://storage.example/preview/13_1.png",
                context
            )


            val editText = presenter.createEditText(
                context, WRAP_CONTENT, "", R.id.edit_text_1, smartCameraActivity
            )
            editText.setTypeface(ResourcesCompat.getFont(context, R.font.ibarra))
            editText.setTextColor(ContextCompat.getColor(context, R.color.grey_800))
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

            layout.addView(editText)


            val editText2 = presenter.createEditText(
                context, WRAP_CONTENT, "Double click to edit text", R.id.edit_text_2,
                smartCameraActivity
            )
            editText2.setTypeface(ResourcesCompat.getFont(context, R.font.ibarra))
            editText2.setTextColor(ContextCompat.getColor(context, R.color.grey_800))
            editText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            // In this template the caption goes into the second field, edit_text_2. The first
            // field stays empty.
            if (caption != null) {
                editText2.setText(caption)
            }
            layout.addView(editText2)

            // The image is added before the panel so that the panel is drawn over the photo.
            containerView.findViewById<CardView>(R.id.container).addView(imageView)
            containerView.findViewById<CardView>(R.id.container).addView(layout)

            smartCameraActivity.CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA = (
                containerView.findViewById(
                    R.id.container
                )
            )

        }


        /**
         * Puts a full-size photo behind one large cursive text field pinned to the bottom of the
         * card. The field has its own image background, loaded the same way as in the paper-effect
         * panel.
         */
        fun fullImagePaperEffect(
            caption: String?,
            context: Context,
            presenter: SmartCameraActivityPresenter,
            activity: SmartCameraActivity,
            mCurrentPhotoPath: Bitmap
        ) {

            val imageView = presenter.createImageView(
                context,
                MATCH_PARENT,
                MATCH_PARENT,
                R.id.image_view_1,
                activity,
                mCurrentPhotoPath
            )

            val params = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            params.setMargins(0, 0, 0, 0)
            imageView.layoutParams = params


            // The RelativeLayout gets no params here. When added to the card it takes the card's
            // defaults, which give the bottom-alignment rule below a full-card area to measure
            // against.
            val layout = RelativeLayout(context)


            val editText = presenter.createEditText(
                context, MATCH_PARENT, "Double click to edit text", R.id.edit_text_1, activity
            )
            // The field spans the width and is 350 pixels tall. The margins keep 20 pixels clear
            // on the left, right and bottom, and none at the top.
            val params1 =
                RelativeLayout.LayoutParams(MATCH_PARENT, 350)
            params1.setMargins(20, 0, 20, 20)
            // ALIGN_PARENT_BOTTOM works only because the field sits inside a RelativeLayout; in
            // the card directly this rule would have no effect.
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            editText.layoutParams = params1

            editText.typeface = ResourcesCompat.getFont(context, R.font.cedarville)
            editText.setTextColor(ContextCompat.getColor(context, R.color.black))
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27f)
            // The 15-pixel padding keeps the text off the edges of the background image behind it.
            editText.setPadding(15, 15, 15, 15)

            ImageLoadingHelper.setImageBackground(
                editText,
                "https://storage.example/preview/12_1.png",
                context
            )

            if (caption != null) {
                editText.setText(caption)
            }
            layout.addView(editText)

            // The image is added before the RelativeLayout, so the bottom text field overlaps the
            // lower part of the photo.
            containerView.findViewById<CardView>(R.id.container).addView(imageView)
            containerView.findViewById<CardView>(R.id.container).addView(layout)

            activity.CURRENT_POS_STORY_BITMAP_FROM_SMART_CAMERA = (
                containerView.findViewById(
                    R.id.container
                )
            )

        }
    }

}
