/*
 * Shows a list of CaptionData items in a RecyclerView as four kinds of rows: regular caption
 * cards, caption-completion cards, and native ads from one of two ad networks. getItemViewType
 * maps each item's cardType string to a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder first reports the position to the bottom-reached listener and then
 * lets each holder fill its views. The holders share state through the Constants and Prefs objects
 * and the local AppDataBase user record. Caption cards also change the favourite and upvote
 * counters of their CaptionData in place. Ad rows take their content from the ad objects kept in
 * Constants rather than from the list item.
 */
package fenvolor.com.captionplus.ui.activity.completeContest

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs

/**
 * The adapter never adds or removes list entries itself, but caption holders change the favourites
 * and upvote fields of the items in place, so the changed counts persist when a row is rebound.
 * The context must be a FragmentActivity because holders show dialogs through its
 * supportFragmentManager and start activities from it.
 */
class ContestCaptionsAdapter(
    private val captions: List<CaptionData>,

    private val context: FragmentActivity,

    private val isContestClickable: Boolean,

    private val callback: OnBottomReachedListener,

    private val captionCallback: DeleteCaptionCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ad and completion entries are ordinary list items with their own cardType, so they count
     * toward the size like captions do.
     */
    override fun getItemCount(): Int = captions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every bind reports its position before the row is filled, whatever the row type, so the
        // listener also sees positions that belong to ad and completion rows.
        callback.onBottomReached(position)
        // Dispatch is by holder class, not by view type. Both ad holders ignore the list item and
        // show the single ad object held in Constants, so every ad row of one network shows the
        // same ad. The final cast holds because onCreateViewHolder creates only these four holder
        // classes.
        when (holder) {
            is AdmobViewHolder -> holder.populateUnifiedAd(Constants.admobObject)
            is AudienceNetworkViewHolder -> holder.populateUnifiedAd(context, Constants.FANObject)
            is CompleteCaptionContestViewHolder -> holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
            else -> (holder as ViewHolder).bindData(captions[position], position, context, isContestClickable, captionCallback)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The ad network is fixed when the holder is created: only the exact string "admob"
            // gives the Admob layout, and any other ADS_FROM value gives the Audience Network
            // container.
            Constants.AD_CARD -> if (Constants.ADS_FROM == "admob") {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption_ad_admob, parent, false)
                AdmobViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_audience_network_container, parent, false)
                AudienceNetworkViewHolder(view)
            }
            // Completion rows get their own layout with an edit field and a submit button, bound
            // by CompleteCaptionContestViewHolder.
            Constants.COMPLETE_CAPTIONCONTEST -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_complete_caption_contest_card, parent, false)
                CompleteCaptionContestViewHolder(view)
            }
            else -> {
                // Any view type not matched above, including CONTENT_CARD, falls back to the
                // regular caption layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption, parent, false)
                ViewHolder(view)
            }
        }
    }

    /**
     * Example: cardType "AdCard" gives AD_CARD, "completionCaption" gives COMPLETE_CAPTIONCONTEST,
     * and any other value, including an unknown or misspelled one, gives CONTENT_CARD and renders
     * as a normal caption.
     */
    override fun getItemViewType(position: Int): Int =
        when (captions[position].cardType) {
            "AdCard" -> Constants.AD_CARD
            "completionCaption" -> Constants.COMPLETE_CAPTIONCONTEST
            else -> Constants.CONTENT_CARD
        }

    /*
        View Holder
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * The highest position this holder instance has animated. It starts at -1, so the first
         * bind always animates. Because holders are recycled it is per holder, not per list: a
         * holder bound at 10 and later rebound at 5 does not animate the second time.
         */
        private var lastPosition = -1

        /**
         * Sets every view of the card and reattaches every click listener on each bind, so the
         * listeners capture this bind's repository and position. Each visibility choice sets both
         * the shown and the hidden state, so a recycled view does not keep state from the previous
         * caption.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text = repository.caption
            // Only one counter block is shown. For example, upvote 3 shows the upvote block with
            // the formatted 3. Upvote 0 with favourites 12 shows the favourite block with the
            // formatted 12 instead.
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // A URL of a single character counts as no image, so the image view is hidden for it
            // just as for null or empty.
            if (repository.imageUrlApp != null && repository.imageUrlApp!!.isNotEmpty() && repository.imageUrlApp!!.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById(R.id.def_image), repository.imageUrlApp!!, context)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.GONE
            }
            // Reads the user's favourites and upvotes from the local database on the calling
            // thread. If any of this throws, for example when user details are missing, the
            // exception is only printed and both icons stay as the recycled view left them.
            try {
                val userId = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites
                // The filled red heart is chosen by membership of this captionId in the stored
                // favourites list; the outline icon is used otherwise.
                if (userId.any { it.captionId == repository.captionId }) {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
                val upVotes = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes
                // Same membership test against the stored upvotes, choosing the filled or the
                // outline like icon.
                containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,
                    if (upVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Both moderation views are reset to hidden first, so the owner-only branch below is
            // the only path that shows them again for this caption.
            containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.GONE
            // The exact contributorLink "captionplusapp" gets the bundled round icon and a fixed
            // handle, and it skips avatar loading and the moderation-status block.
            if (repository.contributorLink == "captionplusapp"){
                containerView.findViewById<AppCompatImageView>(R.id.userDp)
                    .setImageDrawable(ContextCompat.getDrawable(context,R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@captionplusapp"
            }else{
                // Set The Contributor Name
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@" + repository.contributorLink.replace("@", "")
                // The avatar and the moderation status are handled only when contributorIdentity
                // is present.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.userDp), repository.contributorIdentity!!, context)
                    try {
                        // Moderation status is shown only to the caption's own contributor,
                        // matched by userGid. For anyone else the status views stay hidden.
                        if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                            // Example: "rejected" and "suspended" show the status in the rejected
                            // colour, plus the comment when there is one. "pending" shows the
                            // status in the pending colour with no comment. Any other status, such
                            // as "approved", hides both views. capitalize turns "rejected" into
                            // "Rejected".
                            when (repository.status) {
                                "rejected" -> {
                                    // The comment "NA" marks a missing moderator comment, so
                                    // commentText stays hidden from the reset above and only the
                                    // status label appears.
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.pending))

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (repository.comment != "NA") {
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
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Check if Caption is from Contest
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text = repository.contest!!.contestName
                // The badge click listener is attached only when the adapter was built with
                // isContestClickable set. It opens ContestDetailsActivity with the contest's
                // contestId as "contest_id".
                if (isContestClickable) {
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).setOnClickListener {
                        val contestDetailsIntent = Intent(context, ContestDetailsActivity::class.java).apply {
                            putExtra("contest_id", repository.contest!!.contestId)
                        }
                        // Each Pair maps a view on this card to a transition name, which the scene
                        // transition uses to animate shared elements into the next activity.
                        val titlePair = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.contestName), "contestTitleTrans")
                        val contestBadgePair = Pair.create<View, String>(containerView.findViewById<LinearLayout>(R.id.contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        // makeSceneTransitionAnimation needs Lollipop or later, so older devices
                        // start the activity without the shared-element animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val options = ActivityOptions.makeSceneTransitionAnimation(context as Activity?, titlePair, contestBadgePair)
                            context.startActivity(contestDetailsIntent, options.toBundle())
                        } else {
                            context.startActivity(contestDetailsIntent)
                        }
                    }
                }

                // Set The Contestant Insta Post if it's a image contest
                try {
                    if (repository.contest!!.contestCategory == "Image Contest" && repository.imageUrlApp!!.isNotEmpty()) {
                        val completeImgApnd = ArrayList<String>()
                        completeImgApnd.addAll(repository.imageUrlApp!!.replace("https://www.instagram.com/", "").split("/"))
                        containerView.findViewById<WebView>(R.id.postView).visibility = View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(completeImgApnd[1], containerView.findViewById<WebView>(R.id.postView), context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Captions without a contest keep the badge hidden, so a recycled view does not
                // show the previous caption's contest.
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
            }


            // Open up the Author profile in the instagram app
            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                // Logs two analytics events whose names embed the contributor link and the
                // category, updates the profile-visit score for this caption, and then opens the
                // contributor's Instagram profile.
                FirebaseAnalyticsHelper.logEvent("caption_author_" + repository.contributorLink, repository.contributorLink, "CaptionsAuthorProfile", context)
                FirebaseAnalyticsHelper.logEvent("caption_author_category_" + repository.categoryName, repository.categoryName, "CaptionsAuthorCategory", context)
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId, context, repository.contributor, repository.id)
                Config.openInstagramProfile(context, repository.contributorLink)
            }

            // Favorite and Unfavorite
            containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {

                // Anonymous users get the login dialog instead of a toggle. For others, add or
                // remove is decided by the favourites stored in the database at click time, not by
                // the icon set at bind time.
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val userId = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites
                    if (userId.any { it.captionId == repository.captionId }) {
                        // User Already Favorited This Caption
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        // Removal updates the local user record first, then reports "Remove"
                        // through updateFavouriteCaption. The Favourite record copies eleven
                        // fields of the caption.
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, fenvolor.com.captionplus.model.Favourite(
                            repository.id,
                            repository.captionId,
                            repository.caption,
                            repository.imageUrlApp,
                            repository.contributor,
                            repository.contributorLink,
                            repository.categoryName,
                            repository.status,
                            repository.comment,
                            repository.contributorIdentity,
                            repository.cardType
                        ))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id, "Remove", repository.contributor)
                        // The counter is decremented on the shared CaptionData, for example 5 to
                        // 4, so a later rebind of this item shows the same number the user just
                        // saw.
                        repository.favourites = repository.favourites.dec()
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        // User want to favorite the Caption
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, fenvolor.com.captionplus.model.Favourite(
                            repository.id,
                            repository.captionId,
                            repository.caption,
                            repository.imageUrlApp,
                            repository.contributor,
                            repository.contributorLink,
                            repository.categoryName,
                            repository.status,
                            repository.comment,
                            repository.contributorIdentity,
                            repository.cardType
                        ))
                        // Adding mirrors the removal path with OpType.ADD and "Add". The counter
                        // goes up, for example 4 to 5.
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id, "Add", repository.contributor)
                        repository.favourites = repository.favourites.inc()
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                        // Only adding a favourite notifies the caption's author; removing one
                        // sends nothing.
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openLiked")
                    }
                    // A shared flag, set after both adding and removing, and also set by the
                    // upvote listener below.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            // Upvote and Downvote
            containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {

                // Same flow as favourites, but against the stored upvotes list, using
                // updateLocalUserUpVoteData and updateUpVoteCaption. Upvote records also use the
                // Favourite model.
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val userId = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes
                    if (userId.any { it.captionId == repository.captionId }) {
                        // User Already upvoted This Caption
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, fenvolor.com.captionplus.model.Favourite(
                            repository.id,
                            repository.captionId,
                            repository.caption,
                            repository.imageUrlApp,
                            repository.contributor,
                            repository.contributorLink,
                            repository.categoryName,
                            repository.status,
                            repository.comment,
                            repository.contributorIdentity,
                            repository.cardType
                        ))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id, "Remove", repository.contributor)
                        // Decrementing upvote to 0 does not switch the visible block to favourites
                        // until the row is bound again, because that choice is made only in
                        // bindData.
                        repository.upvote = repository.upvote.dec()
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        // User want to upvote the Caption
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, fenvolor.com.captionplus.model.Favourite(
                            repository.id,
                            repository.captionId,
                            repository.caption,
                            repository.imageUrlApp,
                            repository.contributor,
                            repository.contributorLink,
                            repository.categoryName,
                            repository.status,
                            repository.comment,
                            repository.contributorIdentity,
                            repository.cardType
                        ))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id, "Add", repository.contributor)
                        // Unlike adding a favourite, an upvote sends no notification to the
                        // caption's author.
                        repository.upvote = repository.upvote.inc()
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }

            }

            // Copy Caption
            containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("copy_icon_" + repository.categoryName, repository.categoryName, "CaptionCopied", context)
                // The limit check is strict. With COPY_REWARDED_AD_COUNT at 5, copies are allowed
                // while the stored count is 0 through 5, which is six copies. The seventh click
                // sees 6 > 5 and gets the "Limit exhausted" dialog. When SHOW_COPY_REWARDED_AD is
                // off, copying is never limited.
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    val rewardAdPromptDialog = InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, "")
                    Config.showFragment(context.supportFragmentManager, rewardAdPromptDialog, "infoDialog")
                } else {
                    // The clipboard text is the caption, a blank line, then "CC @" and the
                    // contributor link. After copying, the copy score is updated, the stored copy
                    // count is increased by one, and the author is notified.
                    Config.copyString(context, repository.caption + "\n\nCC @" + repository.contributorLink, "Caption copied")
                    CaptionScoreHandler.updateCopiedScore(repository.captionId, context, repository.contributor, repository.id)
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openCopied")
                }
            }

            // Setting clickListeners to contributor name and caption
            containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                // Tapping the name runs the avatar's listener, so both give the same analytics,
                // score update and profile navigation.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
            }

            // Full screen caption
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {

                // The whole CaptionData goes in the intent extra, which compiles only because
                // CaptionData is Parcelable or Serializable.
                val fullScreenIntent = Intent(context, FullScreenCaptionActivity::class.java).apply {
                    putExtra("caption", repository)
                }

                // Shared element transitions for the caption text and its author
                val captionPair = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.caption_desc), context.resources.getString(R.string.caption_transition))
                val captionAuthor = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.contributorName), context.resources.getString(R.string.author_transition))

                // As with the contest badge, the shared-element animation is used only on Lollipop
                // and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(context as Activity?, captionPair, captionAuthor)
                    context.startActivity(fullScreenIntent, options.toBundle())
                } else {
                    context.startActivity(fullScreenIntent)
                }

            }

            // Menu Button OnClick options are
            // Analytics
            // Delete
            // Report
            // Use in Post
            // Use in Story
            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {

                // For the caption's owner, matched by userGid, Delete is shown, Report is hidden,
                // and Analytics is shown only when the status is "approved". Other users get the
                // visibility defaults from the menu resource.
                val menu = PopupMenu(context, containerView.findViewById(R.id.menuOptions))
                menu.inflate(R.menu.menu_caption)
                if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                    if (repository.status == "approved") {
                        menu.menu.findItem(R.id.menu_analytics).isVisible = true
                    }
                    menu.menu.findItem(R.id.menu_delete).isVisible = true
                    menu.menu.findItem(R.id.menu_report).isVisible = false
                }

                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_delete -> {
                            // The delete dialog receives adapterPosition as read at click time, so
                            // it reflects moves since the bind. RecyclerView returns NO_POSITION
                            // if the holder no longer maps to an item. The callback wrapper gets
                            // the adapter's DeleteCaptionCallback and this holder.
                            Config.showFragment(context.supportFragmentManager,
                                DeleteDialog.getInstance(adapterPosition, repository.captionId, repository.contributor, "deleteCaption",
                                    PositionCaptionDeleteCallback(captionCallback, this)), "deleteCaptionFragment")
                            true
                        }
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInPost -> {
                            // The first argument, "Post" or "Story", selects the template format;
                            // the caption text is passed as is.
                            DesignTemplatesDialog.getInstance("Post", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_analytics -> {
                            // Analytics is reachable only when the item was made visible above,
                            // that is for the owner's approved captions.
                            CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }

                menu.show()
            }

            // Share Caption
            containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {

                // The share menu is anchored to menuOptions, not to the share icon.
                val menu = PopupMenu(context, containerView.findViewById(R.id.menuOptions))
                menu.inflate(R.menu.menu_share)
                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent("share_icon_" + repository.categoryName, repository.categoryName, "CaptionShared", context)
                            // Before the capture, the card switches to a share look: the tools row
                            // is hidden, the name and menu become invisible, and the sharable
                            // layout with the "@" handle is shown.
                            containerView.findViewById<AppCompatTextView>(R.id.userLink).text = "@" + repository.contributorLink
                            containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.INVISIBLE
                            containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.INVISIBLE
                            CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")
                            // Handler() binds to the looper of the clicking thread, here the main
                            // thread. The 100 ms delay lets the visibility changes above lay out
                            // before viewToBitmap draws cardLayout. The bitmap is passed to
                            // saveCroppedImage with a callback holding this holder.
                            Handler().postDelayed({
                                SaveImageHelper.saveCroppedImage(ShareImageSaveCallback(
                                    context,
                                    repository,
                                    this@ViewHolder
                                ), context as Activity, listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.cardLayout))))
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // The editor gets the caption fields. The author handle is normalised
                            // by removing every "@" and adding one in front, so "@john" and "john"
                            // both become "@john".
                            context.startActivity(Intent(context, CaptionEditorActivity::class.java)
                                .putExtra("caption", repository.caption)
                                .putExtra("caption_By", "@" + repository.contributorLink.replace("@", ""))
                                .putExtra("caption_oid", repository.id)
                                .putExtra("caption_id", repository.captionId)
                                .putExtra("contributor", repository.contributor)
                                .putExtra("category_name", repository.categoryName))
                            true
                        }
                        else -> false
                    }
                }

                menu.show()


            }
            // Runs last, after every view and listener is set, so the animation shows the finished
            // card.
            setAnimation(containerView, position)
        }

        /**
         * Animates only positions above the highest this holder has shown. ItemAnimation receives
         * the position when the "onAttach" preference is true, and -1 otherwise.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(viewToAnimate, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }

    /*
        View Holder
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Same per-holder animation bookkeeping as in ViewHolder.
         */
        private var lastPosition = -1

        /**
         * Stores this position in a shared Constants field, so with several completion rows the
         * last one bound wins. The edit field shows the shared draft text when it is non-empty, so
         * a draft survives rebinding; otherwise it shows the prompt caption.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {

            containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text = repository.caption
            Constants.POSITION_FOR_CAPTION_COMPLETION = position
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                // Example: TEXT_FOR_CAPTION_COMPLETION "my ending" fills the field with "my
                // ending". An empty draft fills it with repository.caption instead.
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
            } else {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(repository.caption)
            }

            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)

            // The image is loaded only when the URL is non-null and longer than one character,
            // using the same check as regular caption cards.
            if (repository.imageUrlApp != null && repository.imageUrlApp!!.isNotEmpty() && repository.imageUrlApp!!.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById(R.id.def_image), repository.imageUrlApp!!, context)
            }

            // The name and avatar are those of the signed-in user from the local database, not of
            // the caption's contributor. A failure is only printed and leaves the views unchanged.
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                containerView.findViewById<AppCompatTextView>(R.id.userName).text = userDetails.userNameInsta
                ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar), userDetails.userDp, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The keyboard is hidden only while it accepts text. The submit button is then swapped
            // for the progress bar, and the edited text, the category and the displayed user name
            // are submitted. Language and subcategory are passed as empty strings.
            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener {
                val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                if (inputMethodManager.isAcceptingText)
                    inputMethodManager.hideSoftInputFromWindow(context.currentFocus?.windowToken, 0)

                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.INVISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.VISIBLE

                submitContribution(
                    context, repository.contest?.id, containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).text.toString(),
                    "", repository.categoryName, "", containerView.findViewById<AppCompatTextView>(R.id.userName).text.toString()
                )
            }

            // The contest's id and name are sent as extras; when contest is null both extras are
            // null.
            containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener {

                val intent =  Intent(context, CompleteContestActivity::class.java)
                intent.putExtra("contest_id",repository.contest?.id)
                intent.putExtra("contest_body",repository.contest?.contestName)
                context.startActivity(intent)
            }
            setAnimation(containerView, position)
        }

        /**
         * Moves the work to the IO dispatcher and hands it to the six-argument submitContribution
         * with this holder. The language and subcategory parameters are not passed on.
         */
        private fun submitContribution(context: FragmentActivity, contestId: String?, caption: String, language: String, categoryName: String, subcategory: String, instaLink: String) {
            GlobalScope.launch(Dispatchers.IO) { submitContribution(caption, this@CompleteCaptionContestViewHolder, context, categoryName, instaLink, contestId) }
        }

        /**
         * Reads the database on the calling thread and posts only the view updates through
         * runOnUiThread, so it can be called from a background thread such as the IO coroutine.
         */
        fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                context.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.userName).text = userDetails.userNameInsta
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar), userDetails.userDp, context)
                    Log.d("Dp ", "insta " + userDetails.userNameInsta)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Same rule as ViewHolder.setAnimation: only positions above this holder's highest
         * animated position are animated.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(viewToAnimate, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }


    /**
     * Binds the shared Google native ad into a NativeAdView; it is used when ADS_FROM is "admob".
     */
    class AdmobViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Same per-holder animation bookkeeping as the caption holders.
         */
        private var lastPosition = -1

        // Place ad in an ad holder
        fun populateUnifiedAd(unifiedAd: NativeAd?) {
            // With a null ad, no view is changed, including adCard's visibility, but the animation
            // below still runs.
            if (unifiedAd != null) {
                // Each asset view is registered with the NativeAdView before setNativeAd, because
                // the SDK uses these registered views for the ad's content and click handling.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_headline)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.body)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_app_icon)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById<MediaView>(R.id.appinstall_media)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.callToAction)
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView as TextView).text = unifiedAd.headline
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView as TextView).text = unifiedAd.body
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView as Button).text = unifiedAd.callToAction

                // The icon is optional in a native ad, so it is set only when present, and errors
                // are only printed.
                try {
                    if (unifiedAd.icon != null) {
                        (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView as ImageView).setImageDrawable(unifiedAd.icon?.drawable)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // The media view is looked up again, set to center-crop, and reassigned, so
                    // the scale type is in place before the ad is attached.
                    val mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById<View>(R.id.appinstall_media) as MediaView
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView = mediaView
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                // setNativeAd comes last, after every asset view is registered and filled.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setNativeAd(unifiedAd)
            }
            // No position is passed in, so the holder's adapterPosition drives the animation.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(viewToAnimate, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }

    /**
     * Binds the shared Audience Network native ad; it is used for ad rows when ADS_FROM is
     * anything but "admob".
     */
    class AudienceNetworkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        private var lastPosition = -1

        /**
         * The ad view this holder inflated last, kept so that a rebind can remove it and the
         * container holds only one ad view.
         */
        private var addedAdView: View? = null

        // Place ad in an ad holder
        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
            if (nativeAd != null) {
                // The ad object is shared by all holders, so its earlier view registration is
                // cleared before it is registered with this holder's new views.
                nativeAd.unregisterView()
                // Add the Ad view into the ad container.
                val inflater = LayoutInflater.from(context)
                // Inflating with the container as parent gives correct layout params. With
                // attachToRoot false, the view is added by hand only after the old one is removed.
                val adView = inflater.inflate(R.layout.custom_audience_network_layout, containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout), false)
                addedAdView?.let { containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeView(it) }
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(adView)
                addedAdView = adView
                // The network's ad-choices control is inserted at index 0 of its container, ahead
                // of any other child.
                val adChoicesView = AdOptionsView(context, nativeAd as NativeAdBase, containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout))
                adView.findViewById<LinearLayout>(R.id.ad_choices_container).addView(adChoicesView, 0)
                val iconView = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_app_icon)
                val titleView = adView.findViewById<TextView>(R.id.appinstall_headline)
                val mediaView = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
                val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val callToActionView = adView.findViewById<Button>(R.id.callToAction)
                // INVISIBLE rather than GONE keeps the button's space, so the card layout does not
                // shift when an ad has no call to action.
                callToActionView.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                callToActionView.text = nativeAd.adCallToAction
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                titleView.text = nativeAd.advertiserName

                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // Only the title and the call-to-action button are passed as clickable; the media
                // and icon views are registered separately in the call below.
                val clickableViews = ArrayList<View>()
                clickableViews.add(titleView)
                clickableViews.add(callToActionView)

                nativeAd.registerViewForInteraction(
                    adView, mediaView, iconView,
                    clickableViews
                )
            }
            // As in the Admob holder, adapterPosition drives the animation, and it runs even when
            // the ad is null.
            setAnimation(containerView, adapterPosition)
        }

        /**
         * Same rule as the other holders: the holder animates only when shown at a position above
         * its highest animated one.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(viewToAnimate, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }
}
