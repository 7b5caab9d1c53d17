package fenvolor.com.captionplus.ui.activity.caption

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.io.File
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragmentInActivity.InAppFragmentWithInActivity
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.Prefs

/**
 * Nests the holders for caption rows and for native ad rows from Google Mobile Ads and Audience
 * Network. The row count comes from adsList.
 */
class CaptionsAdapter(private val context: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val CAPTION_VIEW_TYPE = 0
    private val ADMOB_UNIFIED_AD_VIEW_TYPE = 1
    private val composGmailExtension = ""
    private val composGmailExtensionWithSubject = ""

    internal var adsList = ArrayList<CaptionData>()
    private val audienceNetworkAds = ArrayList<NativeAd>()

    private val TAG = this.javaClass.simpleName

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes show up in
     * getItemCount. The adapter is not notified of the change here.
     */
    fun setAdsList(adsList: ArrayList<CaptionData>) {
        this.adsList = adsList
    }

    /**
     * Unlike setAdsList, this copies the ads into the adapter's own list, so later changes to the
     * caller's list do not reach it.
     */
    fun setAudienceNetworkNativeAdsList(adsList: ArrayList<NativeAd>) {
        this.audienceNetworkAds.clear()
        this.audienceNetworkAds.addAll(adsList)
    }

    /**
     * The row count comes only from adsList. audienceNetworkAds adds no rows.
     */
    override fun getItemCount(): Int {
        return adsList.size
    }

    /**
     * A caption row holder whose views are passed in through the constructor instead of being
     * looked up on each bind.
     */
    class ViewHolder(
        override val containerView: View,
        val img_captionImage: ImageView,
        val img_captionTools: RelativeLayout,
        val img_contributorName: AppCompatTextView,
        val img_menuOptions: AppCompatTextView,
        val img_sharableLayout: RelativeLayout,
        val img_userLink: AppCompatTextView,
        val menu_delete: RelativeLayout,
        val menu_analytics: RelativeLayout,
        val menu_report: RelativeLayout,
        val menu_useInPost: RelativeLayout,
        val menu_useInStory: RelativeLayout,
        val img_cardLayout: CardView
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        fun bindCaption(
            captionData: CaptionData,
            context: FragmentActivity,
            callback: DeleteCaptionCallback
        ) {
            try {
                // The first "|"-separated part is used as the image URL. For example, "u|text"
                // splits into ["u", "text"], size 2, and "u" is loaded. A caption with no "|"
                // gives one part, so the whole block is skipped and nothing in the row is bound.
                val urlSplit = captionData.caption.split("|")
                if (urlSplit.size >= 2) {
                    img_captionImage.addTransformation(
                        OpacityTransformation(0.85f, ContextCompat.getColor(context, R.color.blackAlpha))
                    )
                    img_captionImage.addTransformation(
                        BlurTransformation.Builder(context)
                            .radius(16) // Blur radius
                            .maxResizeFactor(0.2f) // Allowed resize within the range [0...1]
                            .saturation(1.0f) // Allowed saturation within the range [0...1]
                            .brightness(0.0f) // Allowed brightness within the range [0...1]
                            .build()
                    )
                    val captionUrl = urlSplit.get(0)
                    img_captionImage.loadImage(captionUrl)
                    img_captionTools.setOnClickListener {
                    }
                    img_contributorName.setText(
                        "@" + captionData.contributorLink
                    )
                }
            } catch (e: Exception) {
                // Any exception while binding is printed and swallowed, which leaves the row
                // partly bound.
                e.printStackTrace()
            }
        }

        private fun bindDataMenuItem(
            repository: CaptionData,
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData,
            callback: DeleteCaptionCallback,
            it: MenuItem
        ): Boolean {
            // Returns true for the items handled here so the click counts as consumed. Any other
            // id returns false.
            when (it.itemId) {
                R.id.menu_analytics -> {
                    val captionStatsDialog = CaptionStatsDialog.getInstance(repository)
                    captionStatsDialog.show(context.supportFragmentManager, "")
                    return true
                }

                R.id.menu_delete -> {
                    // DeleteDialog receives the position as it is at the time of the tap. The
                    // callback below reads it again.
                    Config.showFragment(
                        context.supportFragmentManager, DeleteDialog.getInstance(
                            holder.adapterPosition,
                            caption.captionId,
                            caption.contributor,
                            "deleteCaption",
                            object : DeleteCaptionCallback {
                                override fun isOnline(value: Boolean) {
                                    super.isOnline(value)
                                    if (value) {
                                        // adapterPosition is read when the dialog reports back,
                                        // not when the menu was opened. It therefore reflects any
                                        // inserts or removals made in between, and it is
                                        // RecyclerView.NO_POSITION (-1) if the holder is no longer
                                        // bound.
                                        callback.deletePost(holder.adapterPosition)
                                    } else {
                                        CustomToast.getInstance()
                                            .setCustomToast(
                                                context.applicationContext,
                                                "No internet connection"
                                            )
                                    }
                                }
                            }), "deleteCaptionFragment"
                    )
                    return true
                }
                R.id.menu_report -> {
                    val reportCaptionDialog = ReportCaptionDialog.getInstance(caption.id)
                    reportCaptionDialog.show(context.supportFragmentManager, "")
                    return true
                }

                R.id.menu_useInPost -> {
                    val templatesDialog =
                        DesignTemplatesDialog.getInstance("Post", caption.caption)
                    templatesDialog.show(context.supportFragmentManager, "")
                    return true
                }
                R.id.menu_useInStory -> {
                    val templatesDialog =
                        DesignTemplatesDialog.getInstance("Story", caption.caption)
                    templatesDialog.show(context.supportFragmentManager, "")
                    return true
                }
                else ->{
                    return false
                }
            }
        }

        private fun bindDataMenuOptionsClick(
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData,
            it: View?
        ) {
            // The popup is anchored to the menu-options view, and its items are routed to
            // bindDataShareMenuItem.
            val menu =
                PopupMenu(context, holder.containerView.findViewById(R.id.img_menuOptions))
            menu.inflate(R.menu.menu_share)
            menu.setOnMenuItemClickListener {
                bindDataShareMenuItem(
                    caption,
                    context,
                    holder,
                    it
                )
            }
            menu.show()
        }

        private fun bindDataShareMenuItem(
            caption: CaptionData,
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            it: MenuItem?
        ): Boolean {
            // The item is nullable, so a null item reaches the else branch and returns false.
            when (it?.itemId) {
                R.id.menu_share -> {
                    // Captions with no category are logged under the fixed "userSubmittedCaption"
                    // name. Otherwise the category goes into the event name, so a category "Love"
                    // logs "share_icon_Love".
                    if (caption.categoryName.isNullOrEmpty()) {
                        FirebaseAnalyticsHelper.logEvent(
                            "share_icon_userSubmittedCaption",
                            "userSubmittedCaption",
                            "CaptionShared",
                            context
                        )
                    } else {
                        FirebaseAnalyticsHelper.logEvent(
                            "share_icon_${caption.categoryName}",
                            caption.categoryName,
                            "CaptionShared",
                            context
                        )
                    }
                    // The user link is filled in only for the capture, from the same
                    // contributorLink that the contributor name shows.
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                        "@" + caption.contributorLink
                    holder.containerView.findViewById<RelativeLayout>(R.id.img_captionTools).visibility =
                        View.GONE
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                        View.GONE

                    holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                        View.VISIBLE
                    // INVISIBLE keeps the menu button's space, so the card does not shift while it
                    // is hidden for the capture. The tool row and contributor name above are GONE
                    // and give up their space.
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                        View.INVISIBLE

                    CustomToast.getInstance()
                        .setCustomToast(context.applicationContext, "Sharing...")
                    // The 100 ms delay lets the visibility changes above go through a layout and
                    // draw pass before the card is rendered to a bitmap. That way the shared image
                    // shows the sharable layout and user link, not the tool row and menu button.
                    Handler().postDelayed({
                        bindDataShareDelayed(context, holder, caption)
                    }, 100)
                    return true
                }
                R.id.menu_edit_share -> {
                    // contributorLink has every "@" removed and a single one put in front. For
                    // example, "name", "@name" and "@@name" all become "@name". A null or empty
                    // category sends the fixed "usersubmittedCation" as category_name.
                    if (caption.categoryName.isNullOrEmpty()) {
                        context.startActivity(
                            Intent(context, CaptionEditorActivity::class.java)
                                .putExtra("caption", caption.caption)
                                .putExtra(
                                    "caption_By",
                                    "@" + caption.contributorLink.replace("@", "")
                                )
                                .putExtra("caption_oid", caption.id)
                                .putExtra("caption_id", caption.captionId)
                                .putExtra("contributor", caption.contributor)
                                .putExtra("category_name", "usersubmittedCation")
                        )
                    } else {
                        context.startActivity(
                            Intent(context, CaptionEditorActivity::class.java)
                                .putExtra("caption", caption.caption)
                                .putExtra(
                                    "caption_By",
                                    "@" + caption.contributorLink.replace("@", "")
                                ).putExtra("caption_oid", caption.id)
                                .putExtra("caption_id", caption.captionId)
                                .putExtra("contributor", caption.contributor)
                                .putExtra("category_name", caption.categoryName)
                        )
                    }
                    return true
                }
                else -> return false
            }
        }

        private fun bindDataShareDelayed(
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData
        ) {
            // The card is rendered to a bitmap at this moment and passed as a one-element list.
            // The callbacks below then restore the views that were hidden for the capture.
            SaveImageHelper.saveCroppedImage(
                object : SaveImageCallback {
                    override fun getBitmap(bitmapUri: File?) {
                        super.getBitmap(bitmapUri)
                        try {
                            if (bitmapUri != null) {
                                val uri: Uri = Uri.parse(bitmapUri?.absolutePath)
                                if (uri != null) {
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the app chosen in the
                                    // chooser read the image passed in EXTRA_STREAM.
                                    val shareIntent: Intent =
                                        Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    shareIntent.setType("image/*")
                                    // The share text names the category after "@". It falls back
                                    // to the fixed user-submitted tag when the category is null or
                                    // empty.
                                    if (caption.categoryName.isNullOrEmpty()) {
                                        shareIntent.putExtra(
                                            Intent.EXTRA_TEXT, "Shared from Dorans Caption Plus" +
                                                    " @usersubmittedCation" + "\nJoin our community to see the lastest captions and emoji photos"
                                        )
                                    } else {
                                        shareIntent.putExtra(
                                            Intent.EXTRA_TEXT, "Shared from Dorans Caption Plus" +
                                                    " @" + caption.categoryName + "\nJoin our community to see the lastest captions and emoji photos"
                                        )
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    context.startActivity(
                                        Intent.createChooser(
                                            shareIntent,
                                            "Send with:"
                                        )
                                    )
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            CustomToast.getInstance()
                                .setCustomToast(context.applicationContext, "Something went wrong")
                        }
                        // Restores every view that was hidden or shown for the capture. This runs
                        // after the try block, so it happens whether the share intent was started
                        // or threw.
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                            View.INVISIBLE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_captionTools).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                            View.VISIBLE

                    }

                    override fun isSaved(isSaved: Boolean) {
                        super.isSaved(isSaved)
                        if (!isSaved) {
                            CustomToast.getInstance()
                                .setCustomToast(
                                    context.applicationContext,
                                    "Something went wrong"
                                )
                            // This branch resets only the sharable layout and the menu button. It
                            // leaves the tool row and contributor name as they are.
                            holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                                View.VISIBLE
                        }
                    }
                },
                context,
                listOf(
                    Config.viewToBitmap(
                        holder.containerView.findViewById<CardView>(
                            R.id.img_cardLayout
                        )
                    )
                )
            )
        }

        private fun setAnimation(containerView: View, position: Int) {
            // lastPosition belongs to the holder and starts at -1, so a holder animates the first
            // time it binds. After that it animates only for a position greater than any it has
            // already shown, so binding a lower position does not animate.
            if (position > lastPosition) {
                // When the "onAttach" preference is false, which is also the value used when it is
                // unset, -1 is passed in place of the position. Kotlin's == compares the boxed
                // Boolean by value here.
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    5
                )
                lastPosition = position
            }
        }
    }

    /**
     * A caption row holder that looks up its views in containerView on every bind.
     */
    class ImageCaptionViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        fun bindData(
            captionData: CaptionData,
            context: FragmentActivity,
            callback: DeleteCaptionCallback
        ) {
            try {
                // The first "|"-separated part is the image URL. For example, "u|text" gives size
                // 2 and loads "u". A caption without "|" gives size 1 and binds nothing.
                val urlSplit = captionData.caption.split("|")
                if (urlSplit.size >= 2) {
                    (containerView.findViewById<View>(R.id.img_captionImage) as ImageView).addTransformation(
                        OpacityTransformation(
                            0.85f,
                            ContextCompat.getColor(context, R.color.blackAlpha)
                        )
                    )
                    (containerView.findViewById<View>(R.id.img_captionImage) as ImageView).addTransformation(
                        BlurTransformation.Builder(context)
                            .radius(16) // Blur radius
                            .maxResizeFactor(0.2f) // Allowed resize within the range [0...1]
                            .saturation(1.0f) // Allowed saturation within the range [0...1]
                            .brightness(0.0f) // Allowed brightness within the range [0...1]
                            .build()
                    )
                    val captionUrl = urlSplit.get(0)
                    (containerView.findViewById<View>(R.id.img_captionImage) as ImageView).loadImage(
                        captionUrl
                    )
                    // Tapping the tool row opens the share popup for this caption.
                    containerView!!.findViewById<RelativeLayout>(R.id.img_captionTools)
                        .setOnClickListener { v: View ->
                            bindDataMenuOptionsClick(context, this, captionData, v)
                        }
                    containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).text =
                        "@" + captionData.contributorLink
                }
            } catch (e: Exception) {
                // Any exception while binding is printed and swallowed, which leaves the row
                // partly bound.
                e.printStackTrace()
            }
            // This runs outside the try block, so the row still animates when binding threw or the
            // caption had no "|".
            setAnimation(containerView, adapterPosition)
        }

        private fun bindDataMenuItem(
            repository: CaptionData,
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData,
            callback: DeleteCaptionCallback,
            it: MenuItem
        ): Boolean {
            // Handled items return true, and any other id falls through to false.
            when (it.itemId) {
                R.id.menu_analytics -> {
                    val captionStatsDialog = CaptionStatsDialog.getInstance(repository)
                    captionStatsDialog.show(context.supportFragmentManager, "")
                    return true
                }
                R.id.menu_delete -> {
                    // DeleteDialog receives the position as it is at the time of the tap. The
                    // callback below reads it again.
                    Config.showFragment(
                        context.supportFragmentManager, DeleteDialog.getInstance(
                            holder.adapterPosition,
                            caption.captionId,
                            caption.contributor,
                            "deleteCaption",
                            object : DeleteCaptionCallback {
                                override fun isOnline(value: Boolean) {
                                    super.isOnline(value)
                                    if (value) {
                                        // adapterPosition is reread when the dialog reports back.
                                        // It is RecyclerView.NO_POSITION (-1) if the holder has
                                        // been unbound since.
                                        callback.deletePost(holder.adapterPosition)
                                    } else {
                                        CustomToast.getInstance()
                                            .setCustomToast(
                                                holder.containerView.context.applicationContext,
                                                "No internet connection"
                                            )
                                    }
                                }
                            }), "deleteCaptionFragment"
                    )
                    return true
                }
                R.id.menu_report -> {
                    val reportCaptionDialog = ReportCaptionDialog.getInstance(caption.id)
                    reportCaptionDialog.show(context.supportFragmentManager, "")
                    return true
                }

                R.id.menu_useInPost -> {
                    val templatesDialog =
                        DesignTemplatesDialog.getInstance("Post", caption.caption)
                    templatesDialog.show(context.supportFragmentManager, "")
                    return true
                }
                R.id.menu_useInStory -> {
                    val templatesDialog =
                        DesignTemplatesDialog.getInstance("Story", caption.caption)
                    templatesDialog.show(context.supportFragmentManager, "")
                    return true
                }
            }
            return false
        }

        private fun bindDataMenuOptionsClick(
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData,
            it: View?
        ) {
            // The popup is anchored to the menu-options view, and its items are routed to
            // bindDataShareMenuItem.
            val menu =
                PopupMenu(context, holder.containerView.findViewById(R.id.img_menuOptions))
            menu.inflate(R.menu.menu_share)
            menu.setOnMenuItemClickListener {
                bindDataShareMenuItem(
                    caption,
                    context,
                    holder,
                    it
                )
            }
            menu.show()
        }

        private fun bindDataShareMenuItem(
            caption: CaptionData,
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            it: MenuItem?
        ): Boolean {
            // The item is nullable, so a null item reaches the else branch and returns false.
            when (it?.itemId) {
                R.id.menu_share -> {
                    // A null or empty category is logged as "userSubmittedCaption". Otherwise the
                    // category is used in the name, so "Love" logs "share_icon_Love".
                    if (caption.categoryName.isNullOrEmpty()) {
                        FirebaseAnalyticsHelper.logEvent(
                            "share_icon_userSubmittedCaption",
                            "userSubmittedCaption",
                            "CaptionShared",
                            context
                        )
                    } else {
                        FirebaseAnalyticsHelper.logEvent(
                            "share_icon_${caption.categoryName}",
                            caption.categoryName,
                            "CaptionShared",
                            context
                        )
                    }
                    // The user link is filled in for the capture from contributorLink.
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                        "@" + caption.contributorLink
                    holder.containerView.findViewById<RelativeLayout>(R.id.img_captionTools).visibility =
                        View.GONE
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                        View.GONE

                    holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                        View.VISIBLE
                    // INVISIBLE keeps the menu button's space during the capture, while the tool
                    // row and contributor name above are GONE.
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                        View.INVISIBLE

                    CustomToast.getInstance()
                        .setCustomToast(context.applicationContext, "Sharing...")
                    // The 100 ms delay lets the visibility changes above be laid out and drawn
                    // before the card is captured as a bitmap, so the capture shows the sharable
                    // layout.
                    Handler().postDelayed({
                        bindDataShareDelayed(context, holder, caption)
                    }, 100)
                    return true
                }
                R.id.menu_edit_share -> {
                    // Every "@" in contributorLink is removed and one is prepended, so "@@name"
                    // becomes "@name". A null or empty category sends the fixed
                    // "usersubmittedCation".
                    if (caption.categoryName.isNullOrEmpty()) {
                        context.startActivity(
                            Intent(context, CaptionEditorActivity::class.java)
                                .putExtra("caption", caption.caption)
                                .putExtra(
                                    "caption_By",
                                    "@" + caption.contributorLink.replace("@", "")
                                )
                                .putExtra("caption_oid", caption.id)
                                .putExtra("caption_id", caption.captionId)
                                .putExtra("contributor", caption.contributor)
                                .putExtra("category_name", "usersubmittedCation")
                        )
                    } else {
                        context.startActivity(
                            Intent(context, CaptionEditorActivity::class.java)
                                .putExtra("caption", caption.caption)
                                .putExtra(
                                    "caption_By",
                                    "@" + caption.contributorLink.replace("@", "")
                                ).putExtra("caption_oid", caption.id)
                                .putExtra("caption_id", caption.captionId)
                                .putExtra("contributor", caption.contributor)
                                .putExtra("category_name", caption.categoryName)
                        )
                    }
                    return true
                }
                else -> return false
            }
        }

        private fun bindDataShareDelayed(
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData
        ) {
            // The card is rendered to a bitmap when this call is made and passed as a one-element
            // list.
            SaveImageHelper.saveCroppedImage(
                object : SaveImageCallback {
                    override fun getBitmap(bitmapUri: File?) {
                        super.getBitmap(bitmapUri)
                        try {
                            if (bitmapUri != null) {
                                val uri: Uri = Uri.parse(bitmapUri?.absolutePath)
                                if (uri != null) {
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the
                                    // image passed in EXTRA_STREAM.
                                    val shareIntent: Intent =
                                        Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    shareIntent.setType("image/*")
                                    // The share text names the category after "@", with the fixed
                                    // user-submitted tag used when the category is null or empty.
                                    if (caption.categoryName.isNullOrEmpty()) {
                                        shareIntent.putExtra(
                                            Intent.EXTRA_TEXT, "Shared from Dorans Caption Plus" +
                                                    " @usersubmittedCation" + "\nJoin our community to see the lastest captions and emoji photos"
                                        )
                                    } else {
                                        shareIntent.putExtra(
                                            Intent.EXTRA_TEXT, "Shared from Dorans Caption Plus" +
                                                    " @" + caption.categoryName + "\nJoin our community to see the lastest captions and emoji photos"
                                        )
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    context.startActivity(
                                        Intent.createChooser(
                                            shareIntent,
                                            "Send with:"
                                        )
                                    )
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            CustomToast.getInstance()
                                .setCustomToast(context.applicationContext, "Something went wrong")
                        }
                        // Restores every view changed for the capture, whether or not the try
                        // block above threw.
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                            View.INVISIBLE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_captionTools).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                            View.VISIBLE

                    }

                    override fun isSaved(isSaved: Boolean) {
                        super.isSaved(isSaved)
                        if (!isSaved) {
                            CustomToast.getInstance()
                                .setCustomToast(
                                    context.applicationContext,
                                    "Something went wrong"
                                )
                            // This branch resets only the sharable layout and the menu button. It
                            // leaves the tool row and contributor name as they are.
                            holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                                View.INVISIBLE
                            holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                                View.VISIBLE
                        }
                    }
                },
                context,
                listOf(
                    Config.viewToBitmap(
                        holder.containerView.findViewById<CardView>(
                            R.id.img_cardLayout
                        )
                    )
                )
            )
        }

        private fun setAnimation(containerView: View, position: Int) {
            // lastPosition is per holder and starts at -1. An animation runs only for a position
            // greater than the last one this holder animated.
            if (position > lastPosition) {
                // When the "onAttach" preference is false or unset, -1 is passed in place of the
                // position.
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    5
                )
                lastPosition = position
            }
        }
    }

    /**
     * A row holder for a Google Mobile Ads native ad.
     */
    class AdmobViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        fun populateUnifiedAd(
            unifiedAd: NativeAd?,
            context: FragmentActivity
        ) {
            // With a null ad, nothing in the card is changed, and adCard keeps the visibility it
            // got from the layout or an earlier bind. Only the animation runs.
            unifiedAd?.apply {
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<View>(R.id.appinstall_headline)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<View>(R.id.body)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<View>(R.id.appinstall_app_icon)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<MediaView>(R.id.appinstall_media)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<View>(R.id.callToAction)

                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView as TextView).text =
                    unifiedAd.headline
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView as TextView).text =
                    unifiedAd.body
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView as Button).text =
                    unifiedAd.callToAction
                try {
                    // A null icon leaves whatever drawable the icon view already holds. A failed
                    // cast is printed and skipped without affecting the rest of the bind.
                    if (unifiedAd.icon != null) {
                        (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView as ImageView).setImageDrawable(
                            unifiedAd.icon.drawable
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    val mediaView =
                        containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                            .findViewById<View>(R.id.appinstall_media) as MediaView
                    // The media view is looked up, given CENTER_CROP, and set again on the
                    // NativeAdView before setNativeAd. A failed cast is printed and the bind goes
                    // on.
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView =
                        mediaView
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                // The asset views are registered on the NativeAdView and filled before
                // setNativeAd, so the ad is attached to views that are already set up.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setNativeAd(this)
                containerView.findViewById<CardView>(R.id.removeAdsBtn)
                    .setOnClickListener { openInAppFromAd(context, it) }
            }
            setAnimation(containerView, adapterPosition)
        }

        /**
         * Opens the in-app purchase screen from the ad's remove-ads button, with
         * FLAG_ACTIVITY_NEW_TASK set on the intent.
         */
        private fun openInAppFromAd(context: FragmentActivity, v: View) {
            val intent = Intent(context, InAppFragmentWithInActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        private fun setAnimation(containerView: View, position: Int) {
            // lastPosition is per holder and starts at -1. An animation runs only for a position
            // greater than the last one this holder animated.
            if (position > lastPosition) {
                // When the "onAttach" preference is false or unset, -1 is passed in place of the
                // position.
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    5
                )
                lastPosition = position
            }
        }
    }

    /**
     * A row holder for an Audience Network native ad. It inflates its own ad layout into
     * nativeAdLayout.
     */
    class AudienceNetworkViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
            if (nativeAd != null) {
                // Detaches this ad from any views it was registered on before, so that it can be
                // registered against the newly inflated layout below.
                nativeAd.unregisterView()

                // Add the Audience Network ad to the native ad view
                val adView1 = LayoutInflater.from(
                    context
                ).inflate(
                    R.layout.custom_audience_network_layout,
                    containerView.findViewById(R.id.nativeAdLayout),
                    false
                )
                // Each bind appends a newly inflated child to nativeAdLayout, and nothing here
                // removes children added by earlier binds. The parent is passed to inflate only
                // for layout params, with attachToRoot false, so the child is added here
                // explicitly.
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(
                    adView1
                )

                // Add the AdOptionsView
                val adChoicesContainer = adView1.findViewById<LinearLayout>(
                    R.id.ad_choices_container
                )

                val adOptionsView: AdOptionsView = AdOptionsView(
                    context,
                    nativeAd,
                    containerView.findViewById(R.id.nativeAdLayout)
                )
                // Index 0 puts the ad options view first in ad_choices_container, ahead of any
                // children the layout already has.
                adChoicesContainer.addView(adOptionsView, 0)


                // Create native UI using the ad metadata.
                val nativeAdIcon = adView1.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_app_icon)
                val nativeAdTitle = adView1.findViewById<TextView>(R.id.appinstall_headline)
                val nativeAdMedia =
                    adView1.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
                val sponsoredLabel =
                    adView1.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction =
                    adView1.findViewById<Button>(R.id.callToAction)

                // Set the Text.
                nativeAdCallToAction.visibility =
                    if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                // The button is INVISIBLE rather than GONE when there is no call to action, so it
                // keeps its space. Its text is set either way.
                nativeAdCallToAction.text = nativeAd.adCallToAction
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                nativeAdTitle.text = nativeAd.advertiserName
                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // You can use the following to specify the clickable areas.

                val clickableViews: MutableList<View> = ArrayList()
                // Only the title and the call-to-action button are passed as clickable views. The
                // media and icon views are passed to registerViewForInteraction as separate
                // arguments.
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                nativeAd.registerViewForInteraction(
                    adView1, nativeAdMedia, nativeAdIcon, clickableViews
                )
            }
            setAnimation(containerView, adapterPosition)
        }


        private fun setAnimation(containerView: View, position: Int) {
            // lastPosition is per holder and starts at -1. An animation runs only for a position
            // greater than the last one this holder animated.
            if (position > lastPosition) {
                // When the "onAttach" preference is false or unset, -1 is passed in place of the
                // position.
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    5
                )
                lastPosition = position
            }
        }
    }
}
