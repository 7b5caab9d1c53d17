package fenvolor.com.captionplus.ui.activity.caption

import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Random
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.data.CaptionPlusRepository
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.UserDetails
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.NumberFormatter

/**
 * Adapter for the caption feed. The cardType of each item picks one of five layouts. The list is
 * only read and never changed here, and every bind is reported to the OnBottomReachedListener.
 */
class CaptionsAdapter(private val captions: List<CaptionData>, private val context: FragmentActivity,
                      private val isContestClickable: Boolean,
                      private val callback: OnBottomReachedListener,
                      private val captionCallback: DeleteCaptionCallback) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * These numbers must match the branches of onCreateViewHolder. A null or unknown cardType
     * falls to 0, the plain caption card.
     */
    override fun getItemViewType(position: Int): Int {
        return when (captions[position].cardType) {
            "AdCard" -> 1
            "completionCaption" -> 2
            "imageCaption" -> 3
            "imgtextCaption" -> 4
            else -> {
                0
            }
        }
    }

    override fun getItemCount(): Int {
        return captions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                // Constants.ADS_FROM is read when the holder is created. Any value other than
                // "admob" gives the Audience Network layout.
                return if (Constants.ADS_FROM == "admob") {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption_ad_admob, parent, false)
                    AdmobViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_audience_network_container, parent, false)
                    AudienceNetworkViewHolder(view)
                }
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_complete_caption_contest_card, parent, false)
                CompleteCaptionContestViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_image_caption, parent, false)
                ImageCaptionViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_image_text_caption, parent, false)
                ImageTextCaptionViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // This runs for every bound position before the holder is matched, ad cards included. The
        // listener must decide for itself whether the position is the last one.
        callback.onBottomReached(position)
        // The holder's class decides the branch, not the view type. Any holder not matched above
        // must be a ViewHolder, or the cast throws ClassCastException.
        when (holder) {
            is AdmobViewHolder -> {
                holder.populateUnifiedAd(Constants.admobObject, context)
            }
            is AudienceNetworkViewHolder -> {
                holder.populateUnifiedAd(context, Constants.FANObject)
            }
            is CompleteCaptionContestViewHolder -> {
                holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
            }
            is ImageCaptionViewHolder -> {
                holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
            }
            is ImageTextCaptionViewHolder -> {
                holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
            }
            else -> {
                (holder as ViewHolder).bindData(captions[position], position, context, isContestClickable, captionCallback)
            }
        }
    }

    class ViewHolder(override val containerView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {
            val bg = context.resources.getIntArray(R.array.caption_bg_colors)
            val firstColorIndex = Random().nextInt(bg.size)
            val firstColor = bg[firstColorIndex]
            // Pick a second color that differs from the first one
            var secondColor = bg[Random().nextInt(bg.size)]
            // This ends only if caption_bg_colors holds at least two different colors. Colors are
            // drawn again on every bind, so a recycled row can come back in a new color.
            while (secondColor == firstColor) {
                secondColor = bg[Random().nextInt(bg.size)]
            }

            // A non-empty themeColor wins over the random color. Color.parseColor throws
            // IllegalArgumentException on a malformed value, and nothing here catches it. The
            // layout background must be a GradientDrawable, or the cast fails.
            if (repository.themeColor.isNullOrEmpty()) {
                (containerView.findViewById<LinearLayout>(R.id.simple_caption_ll).background as GradientDrawable).setColor(secondColor)
            } else {
                (containerView.findViewById<LinearLayout>(R.id.simple_caption_ll).background as GradientDrawable).setColor(Color.parseColor(repository.themeColor))
            }
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text = repository.caption

            // Only one counter is shown: upvotes when there is at least one, otherwise favourites.
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // The length > 1 check already covers isNotEmpty, so a one-character URL is treated as
            // no image.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById(R.id.def_image), repository.imageUrlApp, context)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.GONE
            }
            // The stored user is read on the binding thread. If the read fails, the favourite icon
            // keeps whatever the recycled view last showed, and anonymous registration is started.
            try {
                val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                val userDetails = captionDao.userDetails
                if (userDetails.userFavourites.any { it.captionId == repository.captionId }) {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                registerAnonymously(context)
            }

            // The app's own contributor handle gets the bundled avatar and a fixed name. Other
            // handles lose every "@" and get one added in front, so "@@jane" and "jane" both show
            // as "@jane".
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@exampleapp"
            } else {
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@" + repository.contributorLink.replace("@", "")
                // A status label is considered only when the contributor has an identity image,
                // and is shown only to the contributor who wrote the caption.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.userDp), repository.contributorIdentity, context)
                    try {
                        val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                        val userDetails = captionDao.userDetails
                        if (repository.contributor == userDetails.userGid) {
                            // Rejected and suspended are drawn the same way. The text "NA" in
                            // comment means there is no comment to show. capitalize turns
                            // "rejected" into "Rejected".
                            when (repository.status) {
                                "rejected" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                else -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.GONE
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text = repository.contest.contestName
                if (isContestClickable) {
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).setOnClickListener {
                        val i = Intent(context, ContestDetailsActivity::class.java)
                        i.putExtra("contest_id", repository.contest.contestId)

                        // These transition names must match the shared elements declared by
                        // ContestDetailsActivity, or the scene animation has nothing to pair.
                        val p1 = android.util.Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.contestName), "contestTitleTrans")
                        val p2 = android.util.Pair.create<View, String>(containerView.findViewById<LinearLayout>(R.id.contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        // Scene transition animations need API 21. Older devices open the contest
                        // with no animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val options = ActivityOptions.makeSceneTransitionAnimation(context, p1, p2)
                            context.startActivity(i, options.toBundle())
                        } else {
                            context.startActivity(i)
                        }
                    }
                } else {
                    // When contests are not clickable, the badge is hidden even though the caption
                    // has a contest.
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
                }
                try {
                    if (repository.contest.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty()) {
                        // The post id is the second path segment of the Instagram URL
                        val hashTags: MutableList<String> = ArrayList()
                        hashTags.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "").split("/"))
                        containerView.findViewById<WebView>(R.id.postView).visibility = View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(hashTags[1], containerView.findViewById(R.id.postView), context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
            }
            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                try {
                    // The link uses contributorLink exactly as stored, without removing "@". OK
                    // opens the link only when permission is true. The other two branches only
                    // show their message.
                    var link = "https://www.instagram.com/" + repository.contributorLink
                    var permission = false
                    val builder: AlertDialog.Builder
                    // The Material dialog theme exists only from API 21.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                    } else {
                        builder = AlertDialog.Builder(context)
                    }
                    if (repository.contributorLink == "captionplusapp") {
                        //show dialog
                        builder.setTitle("Permission Granted")
                        builder.setMessage("Related contest page is under process. Meanwhile the contests are held at our Insta account. Kindly visit and follow us.")
                        permission = false
                        link = "https://www.instagram.com/p/EXAMPLEPOST/"
                    } else if (repository.contributorLink.isEmpty() || repository.contributorLink.contentEquals("@null")) {
                        builder.setTitle("Permission Denied!")
                        builder.setMessage("This contest doesn't support profile permission.")
                        permission = false
                    } else {
                        permission = true
                        builder.setTitle("Permission Granted!")
                        builder.setMessage("You'll be redirect to the contributors instagram profile.")
                    }
                    // Set up the buttons
                    builder.setPositiveButton(R.string.ok,
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                if (permission) {
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                                }
                            })
                    builder.setNeutralButton(R.string.no,
                            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
                    builder.show()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {
                // This read happens when the user taps. Unlike the read during binding, an
                // exception here is not caught.
                val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                val userDetails = captionDao.userDetails
                CaptionPlusRepository.getInstance().onFavouritesClick(context, containerView.findViewById(R.id.favorite_count), containerView.findViewById(R.id.favorite_icon), userDetails.userGid, repository.captionId)
            }
            containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {
                val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                val userDetails = captionDao.userDetails
                // The upvote call is given the favourite icon view together with the upvote count.
                CaptionPlusRepository.getInstance().onUpvoteClick(context, containerView.findViewById(R.id.upvote_count), containerView.findViewById(R.id.favorite_icon), userDetails.userGid, repository.captionId)
            }

            containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {
                CaptionPlusRepository.getInstance().copyCaptionToClipBoard(context, repository.caption)
            }
            containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                // Tapping the name does the same as tapping the avatar and opens the same dialog.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
            }
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {
                // Tapping the caption text copies it, the same as the copy icon.
                CaptionPlusRepository.getInstance().copyCaptionToClipBoard(context, repository.caption)
            }
            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {
                // A fresh UserDetails is used when offline or when the read fails, so its default
                // userGid goes to the download. Registration is posted to the UI thread.
                var userDetails = UserDetails()
                if (Constants.isOnline) {
                    try {
                        val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                        userDetails = captionDao.userDetails
                    } catch (e: java.lang.Exception) {
                        context.runOnUiThread {
                            registerAnonymously(context)
                        }
                    }
                }
                // Item 0 shares the caption as text and item 1 saves it as an image. Any further
                // entries in caption_options do nothing. The -1 means no item is preselected.
                val categories = context.resources.getStringArray(R.array.caption_options)
                MaterialAlertDialogBuilder(context)
                        .setSingleChoiceItems(categories, -1) { dialog, which ->
                            dialog.dismiss()
                            when (which) {
                                0 -> {
                                    val i = Intent(Intent.ACTION_SEND)
                                    i.type = "text/*"
                                    i.putExtra(Intent.EXTRA_TEXT, repository.caption + "\n\n" + Constants.APP_SHARE_MESSAGE)
                                    context.startActivity(Intent.createChooser(i, "Share using"))
                                }
                                1 -> {
                                    CaptionPlusRepository.getInstance().downloadCaptionAsImage(userDetails.userGid, context, repository, captionCallback)
                                }
                            }
                        }
                        .show()
            }

            containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
                var userDetails = UserDetails()
                if (Constants.isOnline) {
                    try {
                        val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                        userDetails = captionDao.userDetails
                    } catch (e: java.lang.Exception) {
                        context.runOnUiThread {
                            registerAnonymously(context)
                        }
                    }
                }
                // The share icon passes no callback, unlike the menu's download, which passes
                // captionCallback.
                CaptionPlusRepository.getInstance().downloadCaptionAsImage(userDetails.userGid, context, repository, null)
            }
            // This runs last, after every view and listener for this position is set.
            setAnimation(containerView, position)
        }
    }
}
