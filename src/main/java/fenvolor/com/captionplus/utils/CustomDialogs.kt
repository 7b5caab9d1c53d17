/*
 * Builds the app's bottom-sheet dialogs, for caption editing and for simple notices and prompts.
 * Each public method follows one order: collapse the host's persistent sheet (R.id.bottom_sheet)
 * if it is expanded, inflate a layout with no parent, wire its controls, then create and show a
 * BottomSheetDialog and attach a dismiss listener. The editor dialogs write each change straight
 * onto the passed views and back into CaptionEditorActivity fields such as mCurrentTextSize and
 * mCurrentOpacitySize, so the next opening starts from the last value. The image dialog loads its
 * grid on an IO coroutine, then switches to the main thread to build it, falling back to
 * showGalleryOnly.
 */
package fenvolor.com.captionplus.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.model.SuggestionImageClickedToBuySubscription
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.captionEditor.FontFamilyOptionAdapter
import fenvolor.com.captionplus.ui.activity.captionEditor.UnSplashImageAdapter

import org.greenrobot.eventbus.EventBus

/**
 * Holds no state of its own: every dialog lives in a local variable that its listeners capture, so
 * calls never share a dialog.
 */
object CustomDialogs {

    /**
     * Shows a size slider whose moves resize caption_desc in dip and are stored in
     * context.mCurrentTextSize. Needs a view with id bottom_sheet in the activity, which
     * BottomSheetBehavior.from requires to sit in a CoordinatorLayout with a bottom-sheet
     * behavior, or it throws.
     */
    fun showTextSizeBottomSheetDialog(context: CaptionEditorActivity, caption_desc: TextView) {
        // Declared before the views are wired because the dismiss button's lambda captures it; it
        // is only assigned later, after the content view is ready.
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        // Collapsing the activity's own expanded sheet keeps it from staying open behind the
        // dialog.
        mBehavior = from(context.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            context.layoutInflater.inflate(R.layout.bottom_sheet_basic, null)

        view.findViewById<LinearLayout>(R.id.textSizeSeekBar_layout).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.font_type_layout).visibility = View.GONE
        // Set before the listener is attached, so restoring the stored size does not fire
        // onProgressChanged or resize the caption.
        view.findViewById<SeekBar>(R.id.font_size_seekbar).progress = (context.mCurrentTextSize)
        view.findViewById<View>(R.id.dismissBottomSheet).setOnClickListener {
            dialog?.dismiss()
        }
        view.findViewById<TextView>(R.id.txt_size).text = (context.mCurrentTextSize).toString()
        view.findViewById<SeekBar>(R.id.font_size_seekbar).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Any progress under 16 snaps the bar to 5 and renders the caption at a fixed 7dp.
                // Setting progress to 5 re-enters this callback once. The nested call finds 5
                // already set, so it stops there. The outer call then writes the snapped value to
                // the label and mCurrentTextSize.
                if (seekBar.progress < 16) {
                    seekBar.progress = 5
                    caption_desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7F)
                    view.findViewById<TextView>(R.id.txt_size).text = seekBar.progress.toString()
                    context.mCurrentTextSize = seekBar.progress
                } else {
                    // Example: dragging to 24 draws the caption at 24dp, shows "24" and stores 24
                    // for the next opening.
                    caption_desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress.toFloat())
                    view.findViewById<TextView>(R.id.txt_size).text = progress.toString()
                    context.mCurrentTextSize = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        dialog = BottomSheetDialog(context)
        dialog!!.setContentView(view)

        // The translucent status bar flag is only applied from API 21 up; below that the window
        // keeps its default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        dialog!!.show()
        dialog!!.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }

    }

    /**
     * Shows an opacity slider that sets imageView's alpha and stores it in
     * context.mCurrentOpacitySize; it has the same bottom_sheet precondition as the text size
     * dialog.
     */
    fun showOpacityBottomSheetDialog(context: CaptionEditorActivity, imageView: ImageView) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(context.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            context.layoutInflater.inflate(R.layout.bottom_sheet_basic, null)

        // The shared basic layout holds every control group, so each caller hides the groups it
        // does not use.
        view.findViewById<LinearLayout>(R.id.textSizeSeekBar_layout).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.font_type_layout).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.opacitySeekBar_layout).visibility = View.VISIBLE

        // Restored before the listener is attached, so opening the sheet does not re-apply the
        // alpha.
        view.findViewById<SeekBar>(R.id.opacity_seekbar).progress = context.mCurrentOpacitySize
        view.findViewById<TextView>(R.id.opacity_size).text = context.mCurrentOpacitySize.toString()

        view.findViewById<View>(R.id.dismissBottomSheet).setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<SeekBar>(R.id.opacity_seekbar).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                    view.findViewById<TextView>(R.id.opacity_size).text = progress.toString()
                    // imageAlpha runs from 0 (fully transparent) to 255 (opaque), and progress is
                    // passed through unchanged, so 128 gives about half opacity.
                    imageView.imageAlpha = progress
                    context.mCurrentOpacitySize = progress

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        dialog = BottomSheetDialog(context)
        dialog!!.setContentView(view)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        dialog!!.show()
        dialog!!.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }

    }


    /**
     * Shows a horizontal row of font choices backed by FontFamilyOptionAdapter, which receives
     * caption_desc and a reversed copy of fontList.
     */
    fun showDifferentFontsBottomSheetDialog(context: CaptionEditorActivity, caption_desc: TextView, fontList: List<Int>) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(context.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            context.layoutInflater.inflate(R.layout.bottom_sheet_basic, null)

        view.findViewById<LinearLayout>(R.id.textSizeSeekBar_layout).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.font_type_layout).visibility = View.VISIBLE

        val rv = view.findViewById<View>(R.id.fontOptions) as RecyclerView
        rv.visibility = View.VISIBLE

        // The false flag keeps items in normal left-to-right order.
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        rv.adapter = FontFamilyOptionAdapter(
            context,
            caption_desc,
           fontList.reversed()
        )

        view.findViewById<View>(R.id.dismissBottomSheet).setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.txt_size).text = context.mCurrentTextSize.toString()
        // This listener sets the size in raw pixels (COMPLEX_UNIT_PX), whereas
        // showTextSizeBottomSheetDialog uses dip, so the same stored number can draw at a
        // different size on dense screens.
        view.findViewById<SeekBar>(R.id.font_size_seekbar).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                caption_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress.toFloat())
                view.findViewById<TextView>(R.id.txt_size).text = progress.toString()
                context.mCurrentTextSize = progress

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        dialog = BottomSheetDialog(context)
        dialog!!.setContentView(view)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        dialog!!.show()
        dialog!!.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }
    }

    /**
     * Shows a 4-column grid of background images for categoryName, which an UnSplashImageAdapter
     * applies to caption_bg. The dialog is shown at once, and the grid fills in when the request
     * finishes.
     */
    fun showDifferentUnSplashImagesBottomSheetDialog(context: CaptionEditorActivity, caption_bg: ImageView, categoryName: String?) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(context.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            context.layoutInflater.inflate(R.layout.bottom_sheet_image, null)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar_unSplash)
        // The network call runs on the IO dispatcher, and every view change is posted back to
        // Main, since views may only be touched on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val mainObj = JsonObject()
                val renderGenreObj = JsonObject()
                // The request body has the shape {"details":{"category_name":categoryName}}. Gson
                // stores a null categoryName as JSON null rather than skipping the key.
                renderGenreObj.addProperty("category_name", categoryName)
                mainObj.add("details", renderGenreObj)
                val response = CaptionPlusClient.getInstance(context).readGenre(mainObj)
                val genreResponse = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (genreResponse!!.success) {
                        // On success with no details, the grid holds only the Gallery entry.
                        if (genreResponse.details.isNotEmpty()) {
                            // The grid always starts with a Gallery entry that has an empty
                            // thumbnail, followed by each detail's mainImg and thumbnail in
                            // response order. Example: three details give four cells, which fill
                            // one row of the 4-column grid.
                            val customisedGenreList = ArrayList<CustomisedGenreList>()
                            customisedGenreList.add(
                                CustomisedGenreList(
                                    "Gallery",
                                    ""
                                )
                            )
                            for (data in genreResponse.details) {
                                customisedGenreList.add(
                                    CustomisedGenreList(
                                        data.mainImg,
                                        data.thumbnail
                                    )
                                )
                            }
                            val rv = view.findViewById<View>(R.id.unSplashImageRecycler) as RecyclerView
                            rv.visibility = View.VISIBLE
                            rv.layoutManager = GridLayoutManager(context, 4)
                            rv.adapter = UnSplashImageAdapter(
                                context,
                                caption_bg,
                                customisedGenreList
                            )
                            // The spinner is hidden only after the adapter is set, so it stays up
                            // until there is content to show.
                            progressBar.visibility = View.GONE
                        } else {
                            showGalleryOnly(context, caption_bg, view, progressBar)
                        }
                    } else {
                        // An unsuccessful response builds the same gallery-only grid as
                        // showGalleryOnly, inline.
                        val customisedGenreList = ArrayList<CustomisedGenreList>()
                        customisedGenreList.add(
                            CustomisedGenreList(
                                "Gallery",
                                ""
                            )
                        )

                        progressBar.visibility = View.GONE

                        val rv = view.findViewById<View>(R.id.unSplashImageRecycler) as RecyclerView
                        rv.visibility = View.VISIBLE
                        rv.layoutManager = GridLayoutManager(context, 4)
                        rv.adapter = UnSplashImageAdapter(
                            context,
                            caption_bg,
                            customisedGenreList
                        )
                    }
                }
            } catch (e: NetworkException) {
                // Caught before the general Exception handler, so network failures fall back to
                // the Gallery entry without printing a stack trace.
                GlobalScope.launch(Dispatchers.Main) {
                    showGalleryOnly(context, caption_bg, view, progressBar)
                }
            } catch (e: Exception) {
                // Any non-network failure is printed, and the grid shows only the Gallery entry.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    showGalleryOnly(context, caption_bg, view, progressBar)
                }
            }
        }

        view.findViewById<View>(R.id.dismissBottomSheet).setOnClickListener {
            dialog?.dismiss()
        }

        // Created after the coroutine is launched but not tied to it, so the request keeps running
        // even if the sheet is dismissed first.
        dialog = BottomSheetDialog(context)
        dialog!!.setContentView(view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        dialog!!.show()
        dialog!!.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }
    }

    /**
     * Shows the exit sheet. Tapping the ad area only dismisses it, while the exit button dismisses
     * it and finishes the activity.
     */
    fun showExitAppBottomSheetDialog(activity: Activity) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(activity.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            activity.layoutInflater.inflate(R.layout.custom_exit_ad_layout, null)

        view.findViewById<View>(R.id.ad_container).setOnClickListener {
            // hide() followed by dismiss() ends in the same dismissed state; the dismiss listener
            // then clears the reference.
            dialog?.hide()
            dialog?.dismiss()
        }

        view.findViewById<View>(R.id.exit).setOnClickListener {
            // Both branches finish the activity; a null dialog only skips the dismiss call.
            if (dialog != null){
                dialog!!.dismiss()
                dialog = null
                activity.finish()
            }else{
                dialog = null
                activity.finish()
            }
        }

        // The safe calls below run on the dialog created just above, so each one runs here.
        dialog = BottomSheetDialog(activity)
        dialog?.setContentView(view)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        dialog?.show()
        dialog?.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }
    }

    /**
     * Shows a success sheet that closes from either the ad area or the done button, leaving the
     * activity open.
     */
    fun showSuccessInAppBottomSheetDialog(activity: Activity) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(activity.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            activity.layoutInflater.inflate(R.layout.custom_in_app_success_layout, null)

        view.findViewById<View>(R.id.ad_container).setOnClickListener {
            dialog?.hide()
            dialog?.dismiss()
        }

        view.findViewById<View>(R.id.doneBtn).setOnClickListener {
            // Clearing the reference here as well as in the dismiss listener is harmless, because
            // both set the same captured variable to null.
            if (dialog != null){
                dialog!!.dismiss()
                dialog = null
            }else{
                dialog = null
            }
        }

        dialog = BottomSheetDialog(activity)
        dialog?.setContentView(view)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        dialog?.show()
        dialog?.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }
    }

    /**
     * Reuses the success layout to show the labels text. The success animation is hidden so that
     * only the text and done button remain.
     */
    fun showImageLabelsInAppBottomSheetDialog(activity: Activity, labels: String) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(activity.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            activity.layoutInflater.inflate(R.layout.custom_in_app_success_layout, null)

        view.findViewById<LottieAnimationView>(R.id.lottie_anim_task_success).visibility = View.GONE
        // labels is shown verbatim, so the caller decides the formatting, including any line
        // breaks.
        view.findViewById<TextView>(R.id.txt).text = labels

        view.findViewById<View>(R.id.ad_container).setOnClickListener {
            dialog?.hide()
            dialog?.dismiss()
        }

        view.findViewById<View>(R.id.doneBtn).setOnClickListener {
            if (dialog != null){
                dialog!!.dismiss()
                dialog = null
            }else{
                dialog = null
            }
        }

        dialog = BottomSheetDialog(activity)
        dialog?.setContentView(view)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        dialog?.show()
        dialog?.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }
    }

    /**
     * Shows a locked-suggestion sheet whose buy button closes it and asks for the subscription
     * flow through EventBus.
     */
    fun showSuggestionLockBottomSheetDialog(activity: Activity) {
        var dialog: BottomSheetDialog? = null
        val mBehavior: BottomSheetBehavior<*>
        mBehavior = from(activity.findViewById(R.id.bottom_sheet))
        if (mBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        @SuppressLint("InflateParams") val view: View =
            activity.layoutInflater.inflate(R.layout.custom_suggestion_lock_sheet, null)
        
        view.findViewById<View>(R.id.buyBtn).setOnClickListener {
            dialog?.hide()
            dialog?.dismiss()
            // Posted sticky, so a subscriber that registers after this tap still receives the last
            // SuggestionImageClickedToBuySubscription. It stays delivered until some code removes
            // it.
            EventBus.getDefault().postSticky(SuggestionImageClickedToBuySubscription(true))
        }

        dialog = BottomSheetDialog(activity)
        dialog!!.setContentView(view)
        // Unlike the other methods, this one adds the flag without checking the SDK version.
        dialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog!!.show()
        dialog!!.setOnDismissListener { // Drop the reference so the dialog window is not leaked.
            dialog = null
        }
    }

    /**
     * Fallback grid holding only the Gallery entry. It is used when the response has no details
     * and when the request throws, and it must run on the main thread because it changes views,
     * which is why every caller launches it on Main.
     */
    private fun showGalleryOnly(context: CaptionEditorActivity, caption_bg: ImageView, view: View, progressBar: ProgressBar) {
        val customisedGenreList = ArrayList<CustomisedGenreList>()
        customisedGenreList.add(CustomisedGenreList("Gallery", ""))
        // The spinner is hidden before the grid appears, so the user never sees both at once.
        progressBar.visibility = View.GONE
        val rv = view.findViewById<View>(R.id.unSplashImageRecycler) as RecyclerView
        rv.visibility = View.VISIBLE
        rv.layoutManager = GridLayoutManager(context, 4)
        rv.adapter = UnSplashImageAdapter(context, caption_bg, customisedGenreList)
    }




}
