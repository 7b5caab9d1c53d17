/*
 * Feeds a ViewPager with story cards, one per CardItem2. Each card is a shared container layout
 * whose ViewStub is filled with a template picked by the name of the StoryDesign at the same
 * position. mData holds the card data, and mViews holds the matching live page views, with null
 * for pages the pager has not built or has destroyed; the class adds and clears both lists
 * together. instantiateItem inflates the container and calls bind, which hands off to one template
 * method; each template loads the story image, wires its EditText and copies every edit back into
 * mData, so a rebuilt page shows the latest caption. changeCaption pushes text the other way, into
 * the live EditText and mData, and the index form needs setCaptionsList to have been called first.
 */
package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.StoryDesign
import fenvolor.com.captionplus.utils.Config

class NewSmartCameraStoryDesignsAdapter(private val designs:List<StoryDesign>): PagerAdapter(), ICardAdapter
{
    // Caption suggestions looked up by index in the first changeCaption overload. The list is
    // empty until setCaptionsList replaces it, so before that any index throws
    // IndexOutOfBoundsException.
    private var captionList = arrayListOf<CaptionData>()
    private val TAG = "NewSmartCameraStoryDesignsAdapter"
    // Live page views, index-aligned with mData. A slot is null until instantiateItem fills it and
    // becomes null again after destroyItem, so readers must handle null.
    private var mViews: ArrayList<View?> = arrayListOf()
    // Card data per page. A null entry is allowed and makes bind return early, leaving that card's
    // stub empty.
    private var mData: ArrayList<CardItem2?> = arrayListOf()
    // Stays 0f until an instantiated card reports a nonzero elevation.
    private var mBaseElevation = 0f


    // Appends a null view slot together with the item so mViews and mData keep the same size, and
    // the later mViews[position] assignment in instantiateItem has a slot to write into. Notifying
    // lets the pager pick up the larger count.
    fun addCardItem(item:CardItem2?){
        mViews.add(null)
        mData.add(item)
        notifyDataSetChanged()
    }

    // Returns 0f if no card has been instantiated yet.
    override fun getBaseElevation(): Float
    {
        return mBaseElevation
    }

    // Null for pages that are not currently built; a position at or past the card count throws
    // IndexOutOfBoundsException.
    override fun getCardViewAt(position: Int): View?
    {
        return mViews[position]
    }

    // Same value as getCardCount, so the pager and the card callers see the same number of pages.
    override fun getCount(): Int
    {
        return mData.size
    }

    override fun getCardCount(): Int
    {
        // Counts null items too, so callers walking up to this count must handle null views and
        // data.
        return mData.size
    }

    // Copies the caption at captionPosition into the page's EditText when that page is built, and
    // into the page's data item either way, so a later rebuild shows it through bind. For example,
    // viewPosition 1 with captionPosition 3 writes captionList[3].caption into mData[1].
    fun changeCaption(viewPosition:Int,captionPosition:Int,captionText:String="")
    {
        val view = mViews[viewPosition]
        // findViewById searches the whole page, so it finds an EditText only when bind inflated a
        // template containing edit_text_2.
        val editText = view?.findViewById<EditText>(R.id.edit_text_2)
        // With a live view, setText also fires the template's TextWatcher, which writes the same
        // text into mData.
        editText?.setText(captionList[captionPosition].caption)
        mData[viewPosition]?.caption = captionList[captionPosition].caption
        // PagerAdapter's default getItemPosition keeps existing pages, so this call does not
        // rebuild the EditText just updated.
        notifyDataSetChanged()
    }

    // A null caption leaves both the view and mData untouched. Otherwise the text goes to the live
    // EditText if the page is built, and to the page's data item if that item is not null.
    fun changeCaption(viewPosition:Int, captionText:String?)
    {
        val view = mViews[viewPosition]
        val editText = view?.findViewById<EditText>(R.id.edit_text_2)
        if(captionText!=null) {
            editText?.setText(captionText)
            mData[viewPosition]?.caption = captionText
            notifyDataSetChanged()
        }
    }

    fun setCaptionsList(captionList: List<CaptionData>)
    {
        // The cast keeps the caller's list object itself, so the argument must be an ArrayList at
        // runtime or this throws ClassCastException.
        this.captionList = captionList as ArrayList<CaptionData>
    }

    // Empties both parallel lists together so they stay aligned and the count drops to zero.
    // designs is a constructor value and is not touched.
    fun cleanUpViewAndDataList()
    {
        mViews.clear()
        mData.clear()
        notifyDataSetChanged()
    }

    // instantiateItem returns the page view itself as the key, so a page matches only its own
    // view.
    override fun isViewFromObject(view: View, `object`: Any): Boolean
    {
        return view == `object`
    }



    // Builds a page by inflating the container, filling its stub, recording the view in mViews and
    // returning the view as the page key. It needs designs to have an entry at position and mViews
    // to have a slot there, which addCardItem provides.
    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        // attachToRoot is false so the view gets the container's layout params without being
        // attached; addView then attaches it, as the pager expects of instantiateItem.
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_story_template_container, container, false)
        container.addView(view)
        val cardView = view.findViewById<View>(R.id.crdv_container) as CardView
        // Both lookups rely on the container layout having these ids; a missing id makes the cast
        // throw.
        val viewStub = view.findViewById<View>(R.id.layout_stub) as ViewStub
        // Binding always runs on a freshly inflated container, so its stub has never been
        // inflated; a ViewStub can be inflated only once.
        bind(position,designs[position], mData[position], view,viewStub)
        // Elevation is taken only from the first card whose layout gives a nonzero value; while it
        // reads 0f, later cards try again.
        if(mBaseElevation==0f)
        mBaseElevation = cardView.cardElevation
        // Maximum elevation is eight times the base, for example 2f gives 16f. Once the base is
        // set, every card gets the same maximum.
        cardView.setMaxCardElevation(mBaseElevation * 8f)
        mViews[position] = view
        // The tag is "myview" plus the position, for example "myview2" for page 2, so the page can
        // be found by tag.
        view.tag = "myview$position"
        // The returned view is the key that isViewFromObject and destroyItem later receive.
        return view
    }


    // A failing removeView is printed and ignored, so the view slot is still cleared below.
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any)
    {
        try
        {
            container.removeView(`object` as View?)
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
        // Clearing the slot makes changeCaption update only mData for this page, and makes
        // getCardViewAt return null until the pager builds the page again.
        mViews[position] = null
    }

    // Inflates the layout that matches the design name into the card's stub
    private fun bind(position:Int,designs: StoryDesign, item: CardItem2?, view: View, viewStub: ViewStub)
    {

        // A null item leaves the stub uninflated, so the card shows only its container.
        if(item == null)
            return
        // A name with no matching branch inflates nothing, the same as a null item. Each branch
        // passes the item's caption, the view's context and the item's story image to one template
        // method.
        when(designs.name)
        {
            "imageOnTop"->view.context.let { showImageOnTopTemplete(position,item.caption,it,item.storyImage,viewStub) }
            "imageFullScreen"-> view.context.let { showImageFullScreenTemplate(position,item.caption,it,item.storyImage,viewStub) }
            "plantThread"->view.context.let { plantThread(position,item.caption,it,item.storyImage,viewStub) }
            "mobileFrame"->view.context.let { mobileFrame(position,item.caption,it,item.storyImage,viewStub) }
            "textOnImage"-> view.context.let { showTextOnImage(position,item.caption,it,item.storyImage,viewStub) }
            "fullImagePaperEffect2"-> view.context.let { showFullImagePaperEffect2(position,item.caption,it,item.storyImage,viewStub) }
            "fullImagePaperEffect"-> view.context.let { fullImagePaperEffect(position,item.caption,it,item.storyImage,viewStub) }
            "imageWithBrushStrokeText"-> view.context.let { brushStrokeText(position,item.caption,it,item.storyImage,viewStub) }
            "imageWithSearchBarTextBottom"-> view.context.let { searchBarText(position,item.caption,it,item.storyImage,viewStub) }
            "iosStyleAlertWithTextOnImage"-> view.context.let { iosStyleAlertText(position,item.caption,it,item.storyImage,viewStub) }
            "urbanTravels"-> view.context.let { urbanTravels(position,item.caption,it,item.storyImage,viewStub) }
            "urbanFashion"-> view.context.let { urbanFashion(position,item.caption,it,item.storyImage,viewStub) }
            "fullScreenBrushStrokeOnImage"-> view.context.let { fullScreenBrushStrokeOnImage(position,item.caption,it,item.storyImage,viewStub) }
            "hangingPhotoFrameWithImage"-> view.context.let { hangingPhotoFrame(position,item.caption,it,item.storyImage,viewStub) }
            "girlWithPhotoFrame"->view.context.let { girlWithPhotoFrame(position,item.caption,it,item.storyImage,viewStub) }
        }
    }

    // Fills the stub with the mobile-frame layout. The steps shared with the other overlay
    // templates: set the stub's layout before inflating, load a fixed remote image into the
    // overlay ImageView, load the story image through loadImageWithBlurEffect, and mirror every
    // edit of the EditText into mData at this position.
    private fun mobileFrame(position: Int,caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        // layoutResource must be set before inflate, which replaces the stub with that layout and
        // returns its root.
        viewStub.layoutResource = R.layout.layout_mobile_frame_with_image_and_text
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val mobileFrame = inflateView.findViewById<ImageView>(R.id.mobileFrame)
        // context!! throws NullPointerException if a null context arrives. The overlay image is
        // fixed, so it is the same for every card using this template.
        ImageLoadingHelper.urlToImageView(mobileFrame,"https://media-bucket.example/162079877861422_4.png",context!!)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        // A tap turns on the cursor and touch focus so the text can be edited.
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        // The watcher captures position at bind time and looks up mData[position] on each edit, so
        // the data item at that index holds the latest typed text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       // The watcher is already attached, so this setText also runs afterTextChanged and writes
       // the same caption back into mData.
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Same steps as mobileFrame, with the plant-thread layout and its overlay in the plantThread
    // ImageView.
    private fun plantThread(position: Int,caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_plant_thread_with_image_text
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val plantThread = inflateView.findViewById<ImageView>(R.id.plantThread)
        ImageLoadingHelper.urlToImageView(plantThread,"https://media-bucket.example/162079879000123_1.png",context!!)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Same steps as mobileFrame, with the urban-travels layout plus a grayscale filter on the
    // story image.
    private fun urbanTravels(position: Int, caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_urban_travels
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val plantThread = inflateView.findViewById<ImageView>(R.id.urbanTravels)
        ImageLoadingHelper.urlToImageView(plantThread,"https://media-bucket.example/162079898017721_1.png",context!!)
        // Saturation 0 drops all color and gives a grayscale image; 1 would leave colors
        // unchanged.
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        val cf = ColorMatrixColorFilter(matrix)
        // The filter is set before loading, and an ImageView's color filter applies to any
        // drawable it shows later, so the loaded story image is drawn gray.
        imageView1.colorFilter = cf
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Same steps as mobileFrame, with the urban-fashion layout and its overlay in the urbanFashion
    // ImageView; no grayscale filter is applied here.
    private fun urbanFashion(position: Int, caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_urban_fashion
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val plantThread = inflateView.findViewById<ImageView>(R.id.urbanFashion)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.urlToImageView(plantThread,"https://media-bucket.example/162079889744020_1.png",context!!)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Same steps as mobileFrame, with the full-screen brush-stroke layout; the overlay goes into
    // the bigBrushStroke ImageView.
    private fun fullScreenBrushStrokeOnImage(position: Int, caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_full_screen_brush_stroke_on_image_with_text
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val brushStroke = inflateView.findViewById<ImageView>(R.id.bigBrushStroke)
        ImageLoadingHelper.urlToImageView(brushStroke,"https://media-bucket.example/162079901943419.png",context!!)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Same steps as mobileFrame, with the girl-with-photo-frame layout; the overlay goes into the
    // girlWithPhotoFrame ImageView.
    private fun girlWithPhotoFrame(position: Int, caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_girl_with_photo_frame
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val hangingPhotoFrame = inflateView.findViewById<ImageView>(R.id.girlWithPhotoFrame)
        ImageLoadingHelper.urlToImageView(hangingPhotoFrame,"https://media-bucket.example/162079905583118_1.png",context!!)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Same steps as mobileFrame, with the photo-frame-over-image layout, which bind selects for
    // the design name hangingPhotoFrameWithImage.
    private fun hangingPhotoFrame(position: Int, caption: String?, context: Context?, storyImage: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_photo_frame_over_image
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val hangingPhotoFrame = inflateView.findViewById<ImageView>(R.id.hangingPhotoFrame)
        ImageLoadingHelper.urlToImageView(hangingPhotoFrame,"https://media-bucket.example/162079876253817_3.png",context!!)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,storyImage.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
       if (caption != null) {
            editText.setText(caption)
        }
    }

    // Template with no overlay ImageView; it only loads the story image and wires the EditText.
    // Context is non-null here, so bind's view.context is passed straight through.
    fun iosStyleAlertText(position: Int, caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_ios_style_alert_with_text
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        // setText runs before the watcher is attached, so filling in the initial caption does not
        // write into mData; the item already holds that caption.
        if (caption != null) editText.setText(caption)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
    }

    // Same steps as iosStyleAlertText, with the search-bar layout.
    fun searchBarText(position: Int, caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_image_with_search_bar_bottom
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        if (caption != null) editText.setText(caption)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
    }


    // Same steps as iosStyleAlertText, with the upside-down bubble layout.
    fun upsideDownBubbleText(position: Int, caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_image_with_upside_down_bubble_text_top
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        if (caption != null) editText.setText(caption)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
    }

    // Same steps as iosStyleAlertText, with the inverted test-tube layout.
    fun invertedTestTubeText(position: Int, caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_inverted_test_tube_text_on_image
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        if (caption != null) editText.setText(caption)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
    }

    // Same steps as iosStyleAlertText, plus a fixed remote image set as the background of the
    // brushStrokeContainer FrameLayout.
    fun brushStrokeText(position: Int, caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_image_with_brush_stroke_text
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val container = inflateView.findViewById<FrameLayout>(R.id.brushStrokeContainer)
        ImageLoadingHelper.setImageBackground(container,"https://media-bucket.example/1620804487598brush_stroke_2.png",context)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        if (caption != null) editText.setText(caption)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
    }

    // Like brushStrokeText, but the fixed remote image becomes the background of the EditText
    // itself, so it sits behind the typed text.
    fun fullImagePaperEffect(position: Int,caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_full_image_paper_effect
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.setImageBackground(editText,"https://media-bucket.example/storyplus/preview/12_1.png",context)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        if (caption != null) editText.setText(caption)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
    }

    // The fixed remote image becomes the background of the paperContainer LinearLayout. Unlike
    // fullImagePaperEffect, the watcher is attached before setText, so the initial caption also
    // passes through afterTextChanged into mData.
    fun showFullImagePaperEffect2(position: Int,caption: String?,context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_full_image_paper_effect_two
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        val linearLayout = inflateView.findViewById<LinearLayout>(R.id.paperContainer)
        ImageLoadingHelper.setImageBackground(linearLayout,"https://media-bucket.example/storyplus/preview/13_1.png",context)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
        if (caption != null) editText.setText(caption)
    }

    // Only the story image and the EditText; as in showFullImagePaperEffect2, the watcher is
    // attached before the initial setText.
    fun showTextOnImage(position: Int,caption: String?,context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_text_on_image
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)

        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
        if (caption != null) editText.setText(caption)
    }
    // Same steps as showTextOnImage, with the full-screen image layout.
    fun showImageFullScreenTemplate(position: Int,caption: String?, context: Context, mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_image_full_screen
        val inflateView = viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)

        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
        if (caption != null) editText.setText(caption)
    }
    // Same steps as showTextOnImage, with the image-on-top layout, which bind selects for
    // imageOnTop.
    fun showImageOnTopTemplete(position: Int, caption:String?, context: Context,
                               mCurrentPhotoPath: Uri, viewStub: ViewStub)
    {
        viewStub.layoutResource = R.layout.layout_image_on_top
        val inflateView =viewStub.inflate()
        val editText = inflateView.findViewById<EditText>(R.id.edit_text_2)
        val imageView1: ImageView = inflateView.findViewById(R.id.image_view_1)
        ImageLoadingHelper.loadImageWithBlurEffect(imageView1,mCurrentPhotoPath.toString(),context)
        editText.setOnClickListener {
            editText.isCursorVisible = true
            editText.isFocusableInTouchMode = true
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                mData[position]?.caption = editable.toString()
            }
        })
        if (caption != null) editText.setText(caption)
    }

    // Builds a standalone ImageView for a LinearLayout parent. Width and height are pixel sizes or
    // LayoutParams constants, margins are 20 pixels on every side, and the given id lets the
    // parent find the view later.
    fun createImageView(context: Context,width:Int,height:Int,id:Int,photo:Bitmap): ImageView {
        val imageView = ImageView(context)
        val params = LinearLayout.LayoutParams(width, height)
        params.setMargins(20, 20, 20, 20)
        imageView.layoutParams = params
        imageView.setPadding(200,200,200,200)
        // The background is drawn by Config.setDynamicBackground from the grey_200 and grey_400
        // color resources.
        Config.setDynamicBackground(imageView,ContextCompat.getColor(context,R.color.grey_200),ContextCompat.getColor(context,R.color.grey_400),1,0f)
        // A failure while applying the bitmap is printed, and the ImageView is still returned with
        // its id.
        try
        {
            imageView.setPadding(0,0,0,0)
            // CENTER_CROP scales the bitmap to cover the view, keeping its aspect ratio and
            // trimming what overflows.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageBitmap(photo)
        } catch (e: Exception)
        {
            e.printStackTrace()
        }
        imageView.id = id
        return imageView
    }
    // Builds a centered, wrap-content EditText in the futura font whose width never drops below
    // minWidth, with 10-pixel margins and padding for a LinearLayout parent.
    fun createEditText(context: Context, minWidth:Int, hint:String,id:Int): EditText {
        val editText = EditText(context)
        editText.hint = hint
        editText.typeface = ResourcesCompat.getFont(context, R.font.futura)
        editText.setTextColor(ContextCompat.getColor(context, R.color.grey_600))
        editText.minWidth = minWidth
        editText.gravity = Gravity.CENTER
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(10, 10, 10, 10)
        editText.layoutParams = params
        editText.setPadding(10,10,10,10)
        // Starts with the cursor hidden and touch focus off, the same two flags the templates' tap
        // listeners switch on.
        editText.isCursorVisible = false
        editText.isFocusableInTouchMode = false
        editText.id = id
        // White background through Config.setDynamicBackground; parseColor of "#ffffff" gives
        // opaque white.
        Config.setDynamicBackground(editText, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), 2, 15f)

        return editText

    }
}
