package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.os.Handler
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Random
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs

class CaptionsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View holder for image captions
    class ImageCaptionViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private var lastPosition = -1

        fun bindData(
                repository: CaptionData,
                position: Int,
                context: FragmentActivity,
                isContestClickable: Boolean,
                captionCallback: DeleteCaptionCallback
        ) {
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            val selectedColor = colors[Random().nextInt(colors.size)]
            var selectedFrameColor = colors[Random().nextInt(colors.size)]
            // Keeps drawing until the frame colour differs from the background, so
            // caption_bg_colors must hold at least two distinct values or this loop never ends.
            while (selectedFrameColor == selectedColor)
                selectedFrameColor = colors[Random().nextInt(colors.size)]

            // show the upvote count when the caption has upvotes, the favourite count otherwise
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // A URL of one character is treated as no image, the same as null or empty.
            if (!repository.imageUrlApp.isNullOrEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById<AppCompatImageView>(R.id.img_def_image), repository.imageUrlApp, context)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.GONE
            }

            // This reads the local database on every bind. If the read fails, the icon keeps the
            // drawable from this view's previous bind.
            try {
                val localUserDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val favCaptionList = localUserDetails.userFavourites
                if (favCaptionList.any { it.captionId == repository.captionId }) {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Captions posted under this handle use the bundled round icon instead of loading a
            // contributor image.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
            } else {
                repository.contributorIdentity?.let {
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.img_userDp), it, context)
                    try {
                        val localUserDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                        // Moderation status and comment are shown only to the caption's own
                        // contributor.
                        if (repository.contributor == localUserDetails.userGid) {
                            when (repository.status) {
                                "rejected" -> {
                                    // "NA" marks a rejected caption that has no moderator comment,
                                    // so the comment text is left as it is.
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text = repository.status.capitalize()
                                }
                                else -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.GONE
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            val contestDetails = repository.contest
            if (contestDetails != null) {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_contestName).text = contestDetails.contestName
                if (isContestClickable) {
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).setOnClickListener {
                        val intent = Intent(context, ContestDetailsActivity::class.java)
                        intent.putExtra("contest_id", repository.contest?.contestId)
                        val pairs = Pair.create(containerView.findViewById<AppCompatTextView>(R.id.img_contestName), "contestTitleTrans")
                        val pair2 = Pair.create(containerView.findViewById<LinearLayout>(R.id.img_contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        context.startActivity(intent)
                    }
                } else {
                    // When contests are not clickable, the badge is hidden entirely rather than
                    // shown without a listener.
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.GONE
                }
                try {
                    // Only image contests embed the post in the WebView. Other categories leave it
                    // untouched.
                    if (contestDetails.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp.length > 0) {
                            val list = ArrayList<String>()
                            val url = repository.imageUrlApp
                            list.addAll(url.replace("https://www.instagram.com/", "").split("/"))
                            containerView.findViewById<WebView>(R.id.img_postView).visibility = View.VISIBLE
                            WebViewClientHelper.loadInstagramPost(list[1], containerView.findViewById<WebView>(R.id.img_postView), context)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.GONE
            }

            //Click Listener
            containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setOnClickListener {
                bindDataLambda2(repository, context, it)
            }

            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {
                bindDataLambda4(context, this, repository, repository, it)
            }

            containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).setOnClickListener {
                bindDataLambda6(context, this, repository, repository, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {
                bindDataLambda7(repository, context, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).setOnClickListener {
                bindDataLambda8(this, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc).setOnClickListener {
                bindDataLambda9(context, repository, this, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {
                bindDataLambda11(context, this, repository, repository, captionCallback, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {
                bindDataLambda14(context, this, repository, it)
            }

            setAnimation(containerView, position)

        }
    }

    //ImageText Caption
    class ImageTextCaptionViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        /**
         * Opens the share menu anchored to the menu icon. "Share" captures the card as an image,
         * and "edit and share" opens the editor with this caption.
         */
        private fun bindDataLambda14(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, it: View?) {
            val popupMenu = PopupMenu(context, holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_menuOptions))
            popupMenu.inflate(R.menu.menu_share)
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_share -> {
                        when {
                            // Without a category, the event name falls back to the literal
                            // "share_icon_categoryName".
                            repository.categoryName.isNullOrEmpty() -> FirebaseAnalyticsHelper.logEvent("share_icon_categoryName",
                                    "categoryName", "CaptionShared", context)
                            else -> FirebaseAnalyticsHelper.logEvent("share_icon_" + repository.categoryName,
                                    repository.categoryName, "CaptionShared", context)
                        }
                        // This switches the card to its shareable look before capture: the
                        // contributor handle is shown, and the tools, name and menu icon are
                        // hidden.
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_userLink).text = "@" + repository.contributorLink
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_txt_captionTools).visibility = View.GONE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).visibility = View.INVISIBLE
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_txt_sharableLayout).visibility = View.VISIBLE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_menuOptions).visibility = View.INVISIBLE
                        CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")

                        // The 100 ms delay lets the visibility changes above be laid out before
                        // the card is drawn into a bitmap, so the capture shows the link and not
                        // the tools.
                        Handler().postDelayed({
                            SaveImageHelper.saveCroppedImage(ShareCaptionSaveCallback(context, repository, holder), context, listOf(Config.viewToBitmap(holder.containerView.findViewById<CardView>(R.id.img_txt_cardLayout))))
                        }, 100)
                        // Returning true marks the item click as handled.
                        return@setOnMenuItemClickListener true
                    }
                    R.id.menu_edit_share -> {
                        when {
                            // Any "@" is removed before one is prepended, so both "abc" and "@abc"
                            // become "@abc".
                            repository.categoryName.isNullOrEmpty() -> context.startActivity(Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.replace("@", ""))
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", "categoryName")
                            )
                            else -> context.startActivity(Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.replace("@", ""))
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName))
                        }
                        return@setOnMenuItemClickListener true
                    }
                }
                // Returns false for menu items this listener does not handle.
                false
            }
            popupMenu.show()
        }

        private fun setAnimation(view: View, position: Int) {
            // Only positions beyond the highest already animated are animated, so scrolling back
            // up does not replay it. lastPosition belongs to this holder, not the adapter, so each
            // recycled holder tracks its own highest position.
            if (position > lastPosition) {
                // When the "onAttach" preference is set, the position is passed as the animation
                // type; otherwise -1 is passed.
                val type = if (Prefs.getBoolean("onAttach", false)) {
                    position
                } else {
                    -1
                }
                ItemAnimation.animate(view, type, 5)
                lastPosition = position
            }
        }
    }

}
