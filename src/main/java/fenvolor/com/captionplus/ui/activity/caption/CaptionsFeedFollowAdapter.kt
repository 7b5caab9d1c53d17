/*
 * Shows a RecyclerView feed built from one list of CaptionData, with plain text captions, image
 * captions, image-with-text captions, contest-completion cards and native ad cards, choosing each
 * row's layout from the item's cardType string. onBindViewHolder first reports every bound
 * position to the bottom-reached listener, then passes the item and the shared collaborators to
 * the nested holder that matches the row. Each caption holder fills its views and sets click
 * handlers for follow, favourite, upvote, copy, share, the options menu and full-screen view.
 * Those handlers change the bound CaptionData counts in place, write through CaptionScoreHandler
 * and the local AppDataBase user record, and set flags in Constants. Ad rows render the single ad
 * object held in Constants. Image shares finish in the nested SaveImageCallback classes, which put
 * the card back in its normal layout once the captured bitmap is saved.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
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
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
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
import java.io.Serializable
import java.util.Random

/**
 * Adapter over a caller-owned list. captions is only read here: click handlers change counts on
 * its items, but rows are added or removed only by whoever owns the list, and that owner must
 * notify the adapter afterwards. offset is passed unchanged to the presenter's follow calls.
 * isContestClickable decides whether contest badges are shown at all. captionCallback is the outer
 * delete listener that the menu's delete dialog reports back to.
 */
class CaptionsFeedFollowAdapter(
    private val captions: List<CaptionData>,
    private val context: FragmentActivity,
    private val isContestClickable: Boolean,
    private val callback: OnBottomReachedListener,
    private val captionCallback: DeleteCaptionCallback,
    private val presenter: CaptionPresenter,
    private val offset: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // view types: 0 caption, 1 ad, 2 completion, 3 image, 4 image with text
    override fun getItemViewType(position: Int): Int {
        // Matching is exact and case-sensitive. Any cardType not listed here, including the plain
        // text caption value, falls through to CONTENT_CARD. A new card type therefore renders as
        // a text card until it gets a branch both here and in onCreateViewHolder.
        when (captions[position].cardType) {
            "completionCaption" -> return Constants.COMPLETE_CAPTIONCONTEST
            "AdCard" -> return Constants.AD_CARD
            "imageCaption" -> return Constants.IMAGE_CAPTION
            "imgtextCaption" -> return Constants.IMAGE_TEXT_CAPTION
            else -> return Constants.CONTENT_CARD
        }
    }

    /**
     * Gives one row per list item, with ads and completion cards included and no extra header or
     * footer rows. Adapter positions therefore equal list indices, which the position-based
     * lookups in onBindViewHolder and the delete callbacks rely on.
     */
    override fun getItemCount(): Int {
        return captions.size
    }

    /**
     * Each constant that getItemViewType can return needs a branch here. The else branch makes the
     * plain text caption card the fallback for CONTENT_CARD and for any other value. Every layout
     * is inflated with attachToRoot false, as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // Completion cards get their own holder, which carries an editable caption box and a
            // submit button instead of the social actions.
            Constants.COMPLETE_CAPTIONCONTEST -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_complete_caption_contest_card, parent, false)
                return CompleteCaptionContestViewHolder(view)
            }
            // Image captions use the layout whose view ids carry the img_ prefix, and
            // ImageCaptionViewHolder looks up only those ids.
            Constants.IMAGE_CAPTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_captions_to_follow, parent, false)
                return ImageCaptionViewHolder(view)
            }
            // Image-with-text captions use the layout whose ids carry the txt_img_ prefix; the
            // holder's lookups must match that layout.
            Constants.IMAGE_TEXT_CAPTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_text_captions_to_follow, parent, false)
                return ImageTextCaptionViewHolder(view)
            }
            Constants.AD_CARD -> {
                // The ad network is chosen when the row is created, not when it is bound: "admob"
                // gives the Google Mobile Ads layout, and any other value gives the Audience
                // Network container. Binding then dispatches on holder class, so each holder is
                // bound with its own network's ad object.
                if (Constants.ADS_FROM == "admob") {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_caption_ad_admob, parent, false)
                    return AdmobViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custom_audience_network_container, parent, false)
                    return AudienceNetworkViewHolder(view)
                }
            }
            else -> {
                // Plain text captions and every unrecognised view type end here.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_captions_to_follow, parent, false)
                return ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Called for every row type, ads included, before any binding. It fires again whenever a
        // row is rebound after scrolling back. Any check against the end of the list, and any
        // suppression of repeats, is left to the listener.
        callback.onBottomReached(position)
        // Dispatch is by holder class. The six holder classes are unrelated, so the order of the
        // branches does not matter. A holder of any other class would be left unbound.
        when (holder) {
            is ViewHolder -> {
                // The three caption holders take the same seven arguments. repository is the live
                // list item, so their handlers change this same object.
                holder.bindData(
                    captions[position],
                    position,
                    context,
                    isContestClickable,
                    captionCallback,
                    presenter,
                    offset
                )
            }
            is ImageCaptionViewHolder -> {
                // Image caption rows receive the same collaborators as text rows, including
                // presenter and offset for the follow calls.
                holder.bindData(
                    captions[position],
                    position,
                    context,
                    isContestClickable,
                    captionCallback,
                    presenter,
                    offset
                )
            }
            is ImageTextCaptionViewHolder -> {
                // Image-with-text rows are bound exactly like the other two caption kinds.
                holder.bindData(
                    captions[position],
                    position,
                    context,
                    isContestClickable,
                    captionCallback,
                    presenter,
                    offset
                )
            }
            is CompleteCaptionContestViewHolder -> {
                // Completion cards need no presenter or offset: they do not follow anyone, and
                // they submit through their own coroutine.
                holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
            }
            is AdmobViewHolder -> {
                // Every AdMob row binds the same shared Constants.admobObject. While it is null,
                // the holder only runs its entry animation.
                holder.populateUnifiedAd(Constants.admobObject)
            }
            is AudienceNetworkViewHolder -> {
                // Every Audience Network row shares Constants.FANObject. The holder re-registers
                // that one ad against whichever row is being bound.
                holder.populateUnifiedAd(context, Constants.FANObject)
            }
        }
    }

    /**
     * Binds plain text caption cards. Every view is looked up by id in containerView at each bind,
     * and every listener is set again, so a recycled holder keeps no per-item state except
     * lastPosition and any view property that a branch below leaves untouched.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Highest position this holder instance has animated. It starts at -1 so the first bind,
         * at any position of 0 or more, always animates.
         */
        private var lastPosition = -1

        /**
         * Fills the card in a fixed order: background, text and counters, image, follow labels,
         * icons, contributor and status, contest, and then the click listeners. The animation runs
         * last. The listeners capture repository, so taps act on the item that was bound most
         * recently.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: CaptionPresenter,
            offset: Int
        ) {
            // Both follow labels are hidden first so a recycled card never shows the previous
            // contributor's follow state. The login block further down shows at most one of them
            // again.
            containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.followText).visibility = View.GONE


            //set Card colors
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            // Two random picks come from caption_bg_colors. Only secondColor is applied, and it is
            // redrawn until it differs from the first pick, so it is one of the array's colours
            // other than the one drawn first.
            val default = colors[Random().nextInt(colors.size)]
            var secondColor = colors[Random().nextInt(colors.size)]

            while (secondColor == default) {
                secondColor = colors[Random().nextInt(colors.size)]
            }
            // An empty or null themeColor uses the random colour. Otherwise the theme string goes
            // through Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB and
            // throws IllegalArgumentException for anything else. The cast requires caption_ll's
            // background to be a GradientDrawable.
            if (repository.themeColor.isNullOrEmpty()) {
                (containerView.findViewById<LinearLayout>(R.id.caption_ll).background as GradientDrawable).setColor(secondColor)

            } else {
                (containerView.findViewById<LinearLayout>(R.id.caption_ll).background as GradientDrawable)
                    .setColor(Color.parseColor(repository.themeColor))
            }
            //set caption
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text = repository.caption
            //set Favourite
            if (repository.upvote > 0) {
                // Exactly one counter row shows. A caption with any upvotes shows the upvote row;
                // otherwise the favourite row shows, whatever its count. Example: upvote 0 and
                // favourites 12 shows the favourite row reading 12, while upvote 3 shows 3 and
                // hides the favourites. After a tap changes a count, the choice is only made again
                // on the next bind.
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text =
                    NumberFormatter.formatNumber(repository.upvote)
            } else {
                // With zero upvotes, the favourite count is shown through NumberFormatter, and
                // that row is the only tappable counter on this card.
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text =
                    NumberFormatter.formatNumber(repository.favourites)
            }
// captionplus image
            val imageUrl = repository.imageUrlApp
            // isNullOrEmpty together with length > 1 means a one-character URL counts as no image.
            // The view is hidden in that case so a recycled card does not keep the previous
            // caption's blurred picture.
            if (!imageUrl.isNullOrEmpty() && imageUrl.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility =
                    View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.def_image),
                    imageUrl,
                    context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility =
                    View.GONE
            }

            // For anonymous logins this block is skipped: dpLayout keeps whatever visibility it
            // had, and both follow labels stay hidden from the reset above. Logged-in users see
            // dpLayout only when contributorUid is set, and that is also the id the follow handler
            // sends to the presenter.
            if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility =
                        View.VISIBLE
                    // The label reflects isFollowing as stored on the item. It changes only when
                    // something updates that field and the row is bound again.
                    if (repository.isFollowing)
                        containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility =
                            View.VISIBLE
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.followText).visibility =
                            View.VISIBLE
                } else {
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility = View.GONE
                }
            }


            //manage favorite icon
            try {
                // Reads the stored user record to set both icon states. If the read or the lookups
                // throw, the exception is printed and the icons keep whatever drawables the
                // recycled view already had.
                val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                // Membership is a linear search of the user's stored favourites by captionId, so
                // the red heart follows the local record rather than the server count.
                if (userData.userFavourites.any { it.captionId == repository.captionId }) {

                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                }
                // The upvote icon is chosen the same way against userUpVotes: filled when this
                // captionId is present, bordered otherwise.
                containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,
                    if (userData.userUpVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            //set contributor details

            if (repository.contributorLink == "captionplusapp") {

                // The app's own account gets a fixed round icon and a fixed handle. The
                // comment-status block lives only in the else branch, so status views are not
                // touched for this contributor.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text =
                    "@captionplusapp"
            } else {

                // replace removes every '@' before one is put back in front, so both name and
                // @name display as @name.
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text =
                    "@${repository.contributorLink.replace("@", "")}"

                // The avatar load and the status badge depend on contributorIdentity being set.
                // When it is null, the avatar and status views keep whatever the recycled card
                // showed before.
                if (repository.contributorIdentity != null) {

                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.userDp),
                        repository.contributorIdentity,
                        context
                    )

                    //comment status
                    try {

                        // Status badges are only for the signed-in user's own captions: the
                        // contributor must equal the stored user's userGid. For other captions the
                        // status views are left unchanged, and a failed user read is caught below.
                        if (repository.contributor == AppDataBase.getAppDatabase(context)
                                .captionDao().getUserDetails().userGid
                        ) {
                            // Branches on the moderation status string. Only rejected, pending and
                            // suspended show a badge; every other value hides both the badge and
                            // the moderator comment.
                            when {
                                repository.status == "rejected" -> {
                                    // NA is the placeholder meaning there is no moderator comment,
                                    // so the comment text is filled only when a real comment
                                    // exists.
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.rejected
                                            )
                                        )
                                    // capitalize upper-cases only the first character, so
                                    // "rejected" is shown as Rejected.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                // A pending caption has no moderator comment yet, so the comment
                                // line is hidden and only the pending-coloured badge is shown.
                                repository.status == "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.pending
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                // Suspended captions reuse the rejected colour and the same
                                // comment rule, so they differ from rejected ones only in the
                                // badge text.
                                repository.status == "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.rejected
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    //any other status
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                        View.GONE
                                    // Covers approved and any unexpected status, so a recycled
                                    // card does not keep an old badge.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


            //set contest
            containerView.findViewById<WebView>(R.id.postView).visibility = View.GONE
            // The Instagram post view was hidden just above, before this check, so it shows only
            // when the image-contest branch below turns it on for this item.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility =
                    View.VISIBLE
                // contest was checked for null just before, so the non-null assertion holds as
                // long as the field is not changed in between.
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text =
                    repository.contest!!.contestName
                // When contests are clickable the badge stays visible and opens the contest. When
                // they are not, the badge is hidden even though the caption belongs to a contest.
                if (isContestClickable)
                    containerView.findViewById<LinearLayout>(R.id.contestBadge)
                        .setOnClickListener {
                            // ContestDetailsActivity receives only contest_id and loads the rest
                            // from that.
                            val intent = Intent(context, ContestDetailsActivity::class.java)
                            intent.putExtra("contest_id", repository.contest!!.contestId)
                            // The transition names on these pairs must match the shared-element
                            // names in the target activity's layout, or the scene transition falls
                            // back to a plain start.
                            val titleContest = Pair.create<View, String>(
                                containerView.findViewById<AppCompatTextView>(R.id.contestName),
                                "contestTitleTrans"
                            )
                            val dpContest = Pair.create<View, String>(
                                containerView.findViewById<LinearLayout>(R.id.contestBadge),
                                context.resources.getString(R.string.contestBadgeTransition)
                            )
                            // Scene transitions need API level 21 or higher. Older devices start
                            // the activity without animation.
                            if (Build.VERSION.SDK_INT >= 21)
                                context.startActivity(
                                    intent, ActivityOptions.makeSceneTransitionAnimation(
                                        context,
                                        titleContest,
                                        dpContest
                                    ).toBundle()
                                )
                            else
                                context.startActivity(intent)
                        }
                else
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility =
                        View.GONE
                // Both the non-null assertion on imageUrlApp and the link[1] index can throw.
                // Either is caught here and printed, so a malformed URL does not interrupt binding
                // the rest of the card.
                try {
                    if (repository.contest!!.contestCategory == "Image Contest") {
                        // The post id is the second path segment after the Instagram prefix is
                        // removed. Example: a stored URL ending in p/ABC/ becomes p/ABC/, which
                        // splits into p, ABC and an empty string, so link[1] is ABC.
                        if (repository.imageUrlApp!!.isNotEmpty()) {
                            //set instagram post
                            val link =
                                repository.imageUrlApp!!.replace("https://www.instagram.com/", "").split("/")
                            containerView.findViewById<WebView>(R.id.postView).visibility =
                                View.VISIBLE
                            WebViewClientHelper.loadInstagramPost(
                                link[1],
                                containerView.findViewById(R.id.postView),
                                context
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Without a contest there is no badge. Any badge click listener from an earlier
                // bind stays attached to the hidden view.
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
            }

            // The direction of the follow toggle is read from isFollowing at tap time. The spinner
            // is shown first, then the presenter gets the stored user's id, the contributorUid,
            // and offset; createFollower also receives contributorLink.
            containerView.findViewById<LinearLayout>(R.id.dpLayout).setOnClickListener {
                if (!repository.isFollowing) {
                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility =
                        View.VISIBLE
                    // The stored user record is read again on each tap, so the follower id is the
                    // one saved at that moment.
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                    presenter.createFollower(
                        context,
                        userData.id,
                        repository.contributorUid,
                        offset, repository.contributorLink
                    )

                } else {
                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility =
                        View.VISIBLE
                    // Unfollowing sends the same user and contributor ids but no contributorLink.
                    presenter.deleteFollower(
                        context,
                        AppDataBase.getAppDatabase(context)
                            .captionDao()
                            .getUserDetails().id,
                        repository.contributorUid,
                        offset
                    )
                }

            }
            //contributor profile Click
            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                // Two analytics events are logged, one named from the contributor link and one
                // from the category, before the score update and the Instagram jump. Both run on
                // every tap.
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName,
                    "CaptionsAuthorCategory",
                    context
                )
                // Counts a profile visit against this caption, passing its captionId, the
                // contributor and the item's id.
                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor,
                    repository.id
                )
                // Opens the contributor's Instagram profile from the stored link. This is the last
                // step of the tap.
                Config.openInstagramProfile(context, repository.contributorLink)
            }
            //like Click
            containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {

                // Anonymous users get the login dialog instead. The favourite state, counts and
                // flags are only changed for signed-in users.
                if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                    // The stored user record is read at tap time, so the toggle direction follows
                    // the saved favourites rather than the icon on screen.
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    // Already a favourite: the heart is cleared, the local record loses the entry,
                    // the server is told "Remove", and the shown count drops by one.
                    if (userData.userFavourites.any { it.captionId == repository.captionId }) {
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favorite_
                                )
                            )
                        // The Favourite snapshot copies the item's fields so the local user record
                        // can keep the caption without the feed item.
                        CaptionScoreHandler.updateLocalUserData(
                            context, CaptionScoreHandler.OpType.REMOVE, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId, repository.id, "Remove", repository.contributor
                        )
                        // Changes the bound list item itself, so the new count survives scrolling
                        // away and back. Example: 12 becomes 11 and is shown through
                        // NumberFormatter.
                        repository.favourites -= 1
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favourite_red_icon
                                )
                            )

                        // Not yet a favourite: the heart turns red and a snapshot is added to the
                        // local record before the server update.
                        CaptionScoreHandler.updateLocalUserData(
                            context, CaptionScoreHandler.OpType.ADD, Favourite(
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
                            )
                        )
                        // The server call uses the literal operation string "Add"; removals above
                        // send "Remove".
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId, repository.id, "Add", repository.contributor
                        )
                        // Example: 12 becomes 13, both in the item and on screen.
                        repository.favourites += 1
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)

                        // Only adding a favourite notifies the caption's author; removing one
                        // sends nothing.
                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openLiked"
                        )

                    }
                    // Set after both adding and removing, so the flag means that some favourite
                    // changed, not which way.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )

                }

            }

            //upvote click
            containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {

                // Same gate as favourites: anonymous users only see the login dialog.
                if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    // Already upvoted: the icon returns to the border drawable, the local upvote
                    // record loses the entry, and the server is told "Remove".
                    if (userData.userUpVotes.any { it.captionId == repository.captionId }) {
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_like_border_24dp
                                )
                            )
                        // Upvotes are kept in their own local list through
                        // updateLocalUserUpVoteData, but they use the same Favourite snapshot
                        // type.
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context, CaptionScoreHandler.OpType.REMOVE, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Remove", repository.contributor
                        )
                        // Example: 3 upvotes become 2. The upvote row stays visible even if the
                        // count reaches 0, until the row is bound again.
                        repository.upvote -= 1
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_likefilled_24dp
                                )
                            )

                        // Adding an upvote fills the icon and records the snapshot locally before
                        // the server update.
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context, CaptionScoreHandler.OpType.ADD, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Add", repository.contributor
                        )
                        // Unlike the favourite path, adding an upvote sends no notification to the
                        // author.
                        repository.upvote += 1
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)


                    }
                    // Upvote taps raise the same isFavouriteUpdated flag as favourite taps.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )

                }

            }

            //copy click
            containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {


                // The copy event is logged before the limit check, so taps that are blocked by the
                // limit are counted too.
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + repository.categoryName,
                    repository.categoryName,
                    "CaptionCopied",
                    context
                )
                // The stored copy count must exceed the limit before the prompt appears. Example:
                // with a limit of 5, copies at stored counts 0 to 5 go through, which is six
                // copies, and the seventh tap, reading 6, shows the dialog.
                if (Constants.SHOW_COPY_REWARDED_AD &&
                    Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT
                ) {
                    // In this branch nothing is copied and the counter is not increased, so the
                    // dialog appears again on every later tap.
                    Config.showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                        )
                        , "infoDialog"
                    )

                } else {
                    // The clipboard text is the caption, a blank line, and a credit. Example:
                    // caption Hello and link ann give Hello, then a blank line, then CC @ann. The
                    // link is used as stored, without the @-stripping that the name label applies.
                    Config.copyString(
                        context,
                        repository.caption + "\n\nCC @${repository.contributorLink}",
                        "Caption copied"
                    )
                    // Counts the copy in the caption's score, keyed by captionId, contributor and
                    // item id.
                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    // A read followed by a write of the same preference, so each successful copy
                    // adds exactly one to the count checked above.
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)

                    // Every successful copy notifies the author, whether or not the caption is the
                    // user's own.
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }

            }

            //contributor name click opens the profile
            containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                // Tapping the name runs the avatar's listener, so both views share the same
                // analytics, score update and profile opening.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
            }

            //fullscreen view Click
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {
                // The whole item goes to the full-screen view under the key caption.
                val intent = Intent(context, FullScreenCaptionActivity::class.java)
                // The cast requires CaptionData to implement Serializable; otherwise it throws
                // ClassCastException before the activity starts.
                intent.putExtra("caption", repository as Serializable)
                // Shared-element pairs for the caption text and the author name, named by string
                // resources that the target layout must use too.
                val captionDesc = Pair.create<View, String>(
                    containerView.findViewById<AppCompatTextView>(R.id.caption_desc),
                    context.resources.getString(R.string.caption_transition)
                )

                val authorName = Pair.create<View, String>(
                    containerView.findViewById<AppCompatTextView>(R.id.contributorName),
                    context.resources.getString(R.string.author_transition)
                )

                // Below API level 21 the full-screen view opens without the shared-element
                // animation.
                if (Build.VERSION.SDK_INT >= 21)
                    context.startActivity(
                        intent, ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            captionDesc, authorName
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)
            }

            //more options
            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {
                // The menu is created fresh on each tap and anchored to the options view.
                val popupMenu = PopupMenu(
                    context,
                    containerView.findViewById<AppCompatTextView>(R.id.menuOptions)
                )
                popupMenu.inflate(R.menu.menu_caption)
                // The stored user is read each time the menu opens. For the user's own captions,
                // delete is shown and report is hidden, and analytics appears only when the status
                // is approved. For other captions the items keep the visibility set in
                // menu_caption.
                if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao()
                        .getUserDetails().userGid
                ) {
                    if (repository.status == "approved")
                        popupMenu.menu.findItem(R.id.menu_analytics).isVisible = true
                    popupMenu.menu.findItem(R.id.menu_delete).isVisible = true
                    popupMenu.menu.findItem(R.id.menu_report).isVisible = false
                }
                // Handled items fall through to true. The else branch returns false so the menu
                // can pass on item ids it does not know.
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_report -> {
                            // The report dialog receives the item's id, not its captionId.
                            ReportCaptionDialog.getInstance(repository.id).show(
                                context.supportFragmentManager,
                                ""
                            )
                        }

                        R.id.menu_delete -> {
                            // The dialog gets the holder's position at the moment of the tap. Its
                            // callback ignores the position handed back and reads adapterPosition
                            // again, so the outer listener gets the row's position at deletion
                            // time, or NO_POSITION (-1) if the row is no longer bound.
                            Config.showFragment(
                                context.supportFragmentManager,
                                DeleteDialog.getInstance(
                                    this@ViewHolder.adapterPosition,
                                    repository.captionId,
                                    repository.contributor,
                                    "deleteCaption",
                                    object : DeleteCaptionCallback {
                                        override fun onCaptionDeleted(position: Int) {
                                            captionCallback.onCaptionDeleted(this@ViewHolder.adapterPosition)
                                        }
                                    }
                                )
                                , "deleteCaptionFragment"
                            )
                        }

                        R.id.menu_analytics -> {
                            // The stats dialog receives the whole item, not just its ids.
                            CaptionStatsDialog.getInstance(repository)
                                .show(context.supportFragmentManager, "")
                        }
                        R.id.menu_useInPost -> {
                            // Opens the design templates in post format, seeded with the caption
                            // text.
                            DesignTemplatesDialog.getInstance("Post", repository.caption)
                                .show(context.supportFragmentManager, "")
                        }

                        R.id.menu_useInStory -> {
                            // The same template dialog in story format; only the first argument
                            // differs.
                            DesignTemplatesDialog.getInstance("Story", repository.caption)
                                .show(context.supportFragmentManager, "")
                        }

                        else -> return@setOnMenuItemClickListener false
                    }
                    true
                }
                popupMenu.show()
            }

            // share
            containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
                // The share menu is anchored to the options view, not to the share icon that was
                // tapped.
                val popupMenu = PopupMenu(
                    context,
                    containerView.findViewById<AppCompatTextView>(R.id.menuOptions)
                )
                popupMenu.inflate(R.menu.menu_share)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Edit-and-share hands the caption to the editor with the credit
                        // normalised to a single leading @. caption_oid carries the item's id,
                        // caption_id its captionId, and the contributor and category go along
                        // unchanged.
                        R.id.menu_edit_share -> {


                            context.startActivity(
                                Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@${repository.contributorLink.replace("@", "")}")
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )
                            // Returning true marks the item as handled so the menu closes.
                            true
                        }
                        R.id.menu_share -> {
                            // Logs a share event named after the category before the capture
                            // starts.
                            FirebaseAnalyticsHelper.logEvent(
                                "share_icon_" + repository.categoryName,
                                repository.categoryName,
                                "CaptionShared",
                                context
                            )
                            // The credit on the shared image is built from the raw link with @
                            // added in front, unlike the name label, which strips @ first.
                            containerView.findViewById<AppCompatTextView>(R.id.userLink).text =
                                "@" + repository.contributorLink

                            // The share layout is set before capture: the tool row is removed, and
                            // the name and menu are made INVISIBLE, which keeps their space so the
                            // card does not reflow.
                            containerView.findViewById<LinearLayout>(R.id.captionTools).visibility =
                                View.GONE

                            containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
                                View.INVISIBLE
                            // The shareable block is shown only for the capture. ShareSaveImageCallback hides
                            // it again afterwards.
                            containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility =
                                View.INVISIBLE

                            // The toast only tells the user that sharing has started; saving and
                            // sharing happen in the callback.
                            CustomToast.getInstance().setCustomToast(
                                context.applicationContext,
                                "Sharing..."
                            )
                            // Handler() binds to the main looper of this listener's thread, so the
                            // delayed block also runs on the UI thread. The 100 ms delay leaves
                            // room for at least one layout pass after the visibility changes.
                            Handler().postDelayed({
                                // The bitmap is taken inside the delayed block, not at tap time,
                                // so it reflects the card after the hide-and-show steps.
                                // ShareSaveImageCallback returns the card to its pre-share layout
                                // once the image is saved; a failed save leaves it as it is.
                                SaveImageHelper.saveCroppedImage(
                                    ShareSaveImageCallback(context, repository, this@ViewHolder),
                                    context as Activity,
                                    listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.cardLayout)))
                                )

                            }, 100)
                            // The share item is consumed at once, before the delayed capture runs.
                            return@setOnMenuItemClickListener true
                        }
                        else -> {
                            // Any other share item is reported as unhandled.
                            return@setOnMenuItemClickListener false
                        }
                    }
                }
                popupMenu.show()
            }
            // The animation runs last, after every view and listener on the card is in place.
            setAnimation(containerView, position)
        }

        /**
         * Animates only when the holder is bound to a higher position than any it has shown
         * before. Example: a holder bound at 3 and then at 10 animates both times, but if it is
         * later bound at 5 it does not, because 5 is not above 10. When the onAttach preference is
         * set, the position is passed along; otherwise -1.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(
                    viewToAnimate,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Binds image caption cards through the img_ ids. Its flow mirrors the text card: counters,
     * image, follow labels, icons, status, contest, and the social and menu listeners. Here the
     * contest and full-screen taps start their activity without a scene transition, and shares end
     * in ImageCaptionSaveCallback.
     */
    class ImageCaptionViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-holder high-water mark for the entry animation, starting at -1 so the first bind
         * always animates.
         */
        private var lastPosition = -1

        /**
         * Same parameters as the text card. repository is the live list item that the click
         * handlers change.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: CaptionPresenter,
            offset: Int
        ) {

            //set Card colors
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            val default = colors[Random().nextInt(colors.size)]
            var secondColor = colors[Random().nextInt(colors.size)]
            while (secondColor == default) {
                secondColor = colors[Random().nextInt(colors.size)]
            }

            //set Favourite
            if (repository.upvote > 0) {
                // Upvotes take priority over favourites here too. Example: 0 upvotes and 4
                // favourites show the favourite row reading 4.
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility =
                    View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility =
                    View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text =
                    NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility =
                    View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text =
                    NumberFormatter.formatNumber(repository.favourites)
            }
// captionplus image
            val imageUrl = repository.imageUrlApp
            // An image URL of one character or less counts as none, and the image view is hidden
            // so a recycled card shows no stale picture.
            if (!imageUrl.isNullOrEmpty() && imageUrl.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility =
                    View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.img_def_image),
                    imageUrl,
                    context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility =
                    View.GONE
            }

            // Both follow labels are reset before the login check can turn one of them back on.
            containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility = View.GONE

            // Anonymous users skip this block, so img_dpLayout keeps its previous visibility.
            // Signed-in users see it only when the caption has a contributorUid.
            if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility =
                        View.VISIBLE
                    if (repository.isFollowing)
                        containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility =
                            View.VISIBLE
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility =
                            View.VISIBLE
                } else {
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility =
                        View.GONE
                }
            }


            //manage favorite icon
            try {
                // The icon states come from the stored user record. A failed read is printed and
                // leaves the previous drawables in place.
                val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                if (userData.userFavourites.any { it.captionId == repository.captionId }) {

                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                }
                // Filled when the caption's id is in the stored upvotes, bordered otherwise.
                containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,
                    if (userData.userUpVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The app's own account gets the fixed round icon, and the status badge logic below is
            // skipped for it.
            if (repository.contributorLink == "captionplusapp") {

                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )
            } else {
                // A null contributorIdentity skips both the avatar load and the status badges,
                // leaving those views as the recycled card had them.
                if (repository.contributorIdentity != null) {

                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.img_userDp),
                        repository.contributorIdentity,
                        context
                    )

                    //comment status
                    try {

                        // Moderation status is shown only when the signed-in user wrote this
                        // caption, matched by userGid.
                        if (repository.contributor == AppDataBase.getAppDatabase(context)
                                .captionDao().getUserDetails().userGid
                        ) {
                            when {
                                // Rejected: the moderator comment shows unless it is the NA
                                // placeholder, and the badge uses the rejected colour.
                                repository.status == "rejected" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.rejected
                                            )
                                        )
                                    // The status text with its first letter upper-cased, for
                                    // example Rejected.
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                // Pending captions hide the comment line and show only the pending
                                // badge.
                                repository.status == "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.pending
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                // Suspended looks like rejected apart from the badge text, and it
                                // uses the same colour resource.
                                repository.status == "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.rejected
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    //any other status
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.GONE
                                    // Any other status clears both views so a reused card carries
                                    // no badge over.
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


            //set contest
            containerView.findViewById<WebView>(R.id.img_postView).visibility = View.GONE
            // The post view is hidden before this check and shown again only for image contests
            // with a usable link.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility =
                    View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_contestName).text =
                    repository.contest!!.contestName
                // Clickability and visibility go together: when contests are not clickable, the
                // badge is hidden even for contest captions.
                if (isContestClickable)
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge)
                        .setOnClickListener {
                            val intent = Intent(context, ContestDetailsActivity::class.java)
                            // Only the contest id is passed to the details screen.
                            intent.putExtra("contest_id", repository.contest!!.contestId)
                            val titleContest = Pair.create<View, String>(
                                containerView.findViewById<AppCompatTextView>(R.id.contestName),
                                "contestTitleTrans"
                            )
                            val dpContest = Pair.create<View, String>(
                                containerView.findViewById<LinearLayout>(R.id.contestBadge),
                                context.resources.getString(R.string.contestBadgeTransition)
                            )

                            // Starts the details screen with a plain transition on every API
                            // level.
                            context.startActivity(intent)
                        }
                else
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility =
                        View.GONE
                // A null imageUrlApp or a link with fewer than two segments throws. The exception
                // is caught and printed, and binding continues.
                try {
                    if (repository.contest!!.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp!!.isNotEmpty()) {
                            //set instagram post
                            val link =
                                repository.imageUrlApp!!.replace("https://www.instagram.com/", "").split("/")
                            // Example: after the Instagram prefix is removed, a value of p/XYZ/
                            // splits so that link[1] is XYZ, the id passed to the WebView loader.
                            containerView.findViewById<WebView>(R.id.img_postView).visibility =
                                View.VISIBLE
                            WebViewClientHelper.loadInstagramPost(
                                link[1],
                                containerView.findViewById(R.id.img_postView),
                                context
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // No contest: the badge is hidden, but any earlier click listener stays attached.
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility =
                    View.GONE
            }

            // Follows or unfollows depending on isFollowing at tap time, and shows the spinner
            // before calling the presenter.
            containerView.findViewById<LinearLayout>(R.id.img_dpLayout).setOnClickListener {
                if (!repository.isFollowing) {
                    // Inside a click listener the code is already on the UI thread, so
                    // runOnUiThread runs the block at once.
                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility =
                            View.VISIBLE
                    }
                    // The follower id is the id in the stored user record at the moment of the
                    // tap.
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                    presenter.createFollower(
                        context,
                        userData.id,
                        repository.contributorUid,
                        offset, repository.contributorLink
                    )

                } else {
                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility =
                            View.VISIBLE
                    }
                    // Unfollowing reads the user record inline and passes no contributorLink.
                    presenter.deleteFollower(
                        context,
                        AppDataBase.getAppDatabase(context)
                            .captionDao()
                            .getUserDetails().id,
                        repository.contributorUid,
                        offset
                    )
                }


            }
            //contributor profile Click
            containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setOnClickListener {
                // Logs the author and author-category events, then records the visit and opens the
                // Instagram profile, in that order.
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName,
                    "CaptionsAuthorCategory",
                    context
                )
                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor,
                    repository.id
                )
                Config.openInstagramProfile(context, repository.contributorLink)
            }

            //like Click
            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {

                // Only signed-in users can favourite; anonymous users are shown the login dialog.
                if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    // Whether this is a removal is decided from the stored favourites at tap time,
                    // not from the icon.
                    if (userData.userFavourites.any { it.captionId == repository.captionId }) {
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favorite_
                                )
                            )
                        // Removes the snapshot from the local record before the server is told
                        // "Remove".
                        CaptionScoreHandler.updateLocalUserData(
                            context, CaptionScoreHandler.OpType.REMOVE, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId, repository.id, "Remove", repository.contributor
                        )
                        // The item's own count changes. Example: 7 becomes 6 and is shown
                        // formatted.
                        repository.favourites -= 1
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favourite_red_icon
                                )
                            )
                        // Adds the snapshot locally before the server is told "Add".
                        CaptionScoreHandler.updateLocalUserData(
                            context, CaptionScoreHandler.OpType.ADD, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId, repository.id, "Add", repository.contributor
                        )
                        // Example: 7 becomes 8, both in the item and on the card.
                        repository.favourites += 1
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)

                        // The author is notified only when a favourite is added.
                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openLiked"
                        )

                    }
                    // Raised on both paths to signal that some favourite state changed.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )

                }

            }


            //upvote Click
            containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).setOnClickListener {

                // The upvote toggle follows the same local-first pattern as favourites, keyed on
                // userUpVotes.
                if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    if (userData.userUpVotes.any { it.captionId == repository.captionId }) {
                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_like_border_24dp
                                )
                            )
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context, CaptionScoreHandler.OpType.REMOVE, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Remove", repository.contributor
                        )
                        // Decrements the item's count in place. The row keeps showing even at 0
                        // until the next bind.
                        repository.upvote -= 1
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_likefilled_24dp
                                )
                            )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context, CaptionScoreHandler.OpType.ADD, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Add", repository.contributor
                        )
                        // Example: 0 upvotes become 1, but the card keeps showing whichever
                        // counter row it was bound with.
                        repository.upvote += 1
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)

                    }
                    // Upvotes raise the shared isFavouriteUpdated flag too.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )

                }

            }


            //copy click
            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {


                // Logged before the limit check, so blocked copy attempts also reach analytics.
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + repository.categoryName,
                    repository.categoryName,
                    "CaptionCopied",
                    context
                )
                // The prompt appears only once the stored count is strictly greater than the
                // limit, and only while the rewarded-ad switch is on.
                if (Constants.SHOW_COPY_REWARDED_AD &&
                    Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT
                ) {
                    Config.showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                        )
                        , "infoDialog"
                    )

                } else {
                    // Copies the caption with a blank line and a CC credit that uses the link as
                    // stored.
                    Config.copyString(
                        context,
                        repository.caption + "\n\nCC @${repository.contributorLink}",
                        "Caption copied"
                    )
                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    // Adds one to the persisted copy count after each successful copy. Blocked
                    // taps leave it unchanged.
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)

                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }

            }

            //contributor name click opens the profile
            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName)
                .setOnClickListener {
                    // The name reuses the avatar's listener through performClick.
                    containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()
                }

            //fullscreen view Click
            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc)
                .setOnClickListener {
                    // The full-screen activity receives the whole item under the key caption.
                    val intent = Intent(context, FullScreenCaptionActivity::class.java)
                    // The Serializable cast throws ClassCastException if CaptionData does not
                    // implement the interface.
                    intent.putExtra("caption", repository as Serializable)
                    val captionDesc = Pair.create<View, String>(
                        containerView.findViewById<AppCompatTextView>(R.id.caption_desc),
                        context.resources.getString(R.string.caption_transition)
                    )

                    val authorName = Pair.create<View, String>(
                        containerView.findViewById<AppCompatTextView>(R.id.contributorName),
                        context.resources.getString(R.string.author_transition)
                    )

                    // This card starts the full-screen view without a scene transition.
                    context.startActivity(intent)
                }

            //more options
            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {
                // The options menu is anchored to this card's img_menuOptions view.
                val popupMenu = PopupMenu(
                    context,
                    containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions)
                )
                popupMenu.inflate(R.menu.menu_caption)
                // For the user's own captions, delete is shown and report hidden, and analytics
                // only when approved. For others the menu resource's defaults stay.
                if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao()
                        .getUserDetails().userGid
                ) {
                    if (repository.status == "approved")
                        popupMenu.menu.findItem(R.id.menu_analytics).isVisible = true
                    popupMenu.menu.findItem(R.id.menu_delete).isVisible = true
                    popupMenu.menu.findItem(R.id.menu_report).isVisible = false
                }
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(
                                context.supportFragmentManager,
                                ""
                            )
                        }

                        // The delete dialog gets the tap-time position. Its callback re-reads
                        // adapterPosition when the deletion completes, which gives NO_POSITION
                        // (-1) if the row has been unbound.
                        R.id.menu_delete -> {
                            Config.showFragment(
                                context.supportFragmentManager,
                                DeleteDialog.getInstance(
                                    this@ImageCaptionViewHolder.adapterPosition,
                                    repository.captionId,
                                    repository.contributor,
                                    "deleteCaption",
                                    object : DeleteCaptionCallback {
                                        override fun onCaptionDeleted(position: Int) {
                                            // The outer listener receives this holder's current
                                            // position, not the position argument of this method.
                                            captionCallback.onCaptionDeleted(this@ImageCaptionViewHolder.adapterPosition)
                                        }
                                    }
                                )
                                , "deleteCaptionFragment"
                            )
                        }

                        R.id.menu_analytics -> {
                            CaptionStatsDialog.getInstance(repository)
                                .show(context.supportFragmentManager, "")
                        }

                        R.id.menu_useInPost -> {
                            DesignTemplatesDialog.getInstance("Post", repository.caption)
                                .show(context.supportFragmentManager, "")
                        }

                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption)
                                .show(context.supportFragmentManager, "")
                        }

                        else -> return@setOnMenuItemClickListener false
                    }
                    true
                }
                popupMenu.show()
            }

            // share
            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {
                // The share menu is anchored to the options view, not to the share icon.
                val popupMenu = PopupMenu(
                    context,
                    containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions)
                )
                popupMenu.inflate(R.menu.menu_share)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Opens the editor with the caption, the normalised @credit, both ids, the
                        // contributor and the category.
                        R.id.menu_edit_share -> {


                            context.startActivity(
                                Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@${repository.contributorLink.replace("@", "")}")
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )
                            true
                        }
                        // Logs the share, then switches the card into its share layout before
                        // capture.
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent(
                                "share_icon_" + repository.categoryName,
                                repository.categoryName,
                                "CaptionShared",
                                context
                            )
                            // The credit on the shared image is the raw link with @ added in
                            // front.
                            containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                                "@" + repository.contributorLink

                            // Removes the tools and hides the name and menu. INVISIBLE keeps their
                            // space so the captured size does not change.
                            containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility =
                                View.GONE

                            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                                View.INVISIBLE
                            // The sharable block shows only for the capture.
                            // ImageCaptionSaveCallback turns it off again after a successful save.
                            containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                                View.VISIBLE

                            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                                View.INVISIBLE

                            CustomToast.getInstance().setCustomToast(
                                context.applicationContext,
                                "Sharing..."
                            )
                            // After 100 ms on the main looper, img_cardLayout is drawn to a bitmap
                            // and handed to SaveImageHelper. The cast to Activity holds because a
                            // FragmentActivity is one.
                            Handler().postDelayed({
                                SaveImageHelper.saveCroppedImage(
                                    ImageCaptionSaveCallback(context, repository, this@ImageCaptionViewHolder),
                                    context as Activity,
                                    listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.img_cardLayout)))
                                )

                            }, 100)
                            return@setOnMenuItemClickListener true
                        }
                        else -> {
                            return@setOnMenuItemClickListener false
                        }
                    }
                }
                popupMenu.show()
            }
            // The entry animation runs after all views and listeners have been set.
            setAnimation(containerView, position)
        }

        /**
         * Animates only when the position exceeds this holder's previous highest. Example:
         * positions 2 then 6 animate, and a later 4 does not. The position is used as the delay
         * index only when the onAttach preference is set; otherwise -1.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(
                    viewToAnimate,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Binds image-with-text cards through the txt_img_ ids. It combines the text card's coloured
     * caption block with the image card's behaviour, so contest and full-screen taps open their
     * activities without scene transitions, and shares end in ImageTextCaptionSaveCallback.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-holder animation high-water mark, starting at -1.
         */
        private var lastPosition = -1

        /**
         * Same inputs as the other caption holders. The handlers keep repository and change its
         * counts.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: CaptionPresenter,
            offset: Int
        ) {

            //set Card colors
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            // Draws a random background colour and redraws it until it differs from a first random
            // draw.
            val default = colors[Random().nextInt(colors.size)]
            var secondColor = colors[Random().nextInt(colors.size)]
            while (secondColor == default) {
                secondColor = colors[Random().nextInt(colors.size)]
            }
            // A non-empty themeColor is parsed by Color.parseColor and wins over the random
            // colour. Formats other than forms such as #RRGGBB or #AARRGGBB throw
            // IllegalArgumentException.
            if (repository.themeColor.isNullOrEmpty()) {
                (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable).setColor(
                    secondColor
                )
            } else {
                (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable)
                    .setColor(Color.parseColor(repository.themeColor))
            }
            //set caption
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).text =
                repository.caption
            //set Favourite
            if (repository.upvote > 0) {
                // The upvote row replaces the favourite row whenever upvote is above 0. Example: 1
                // upvote and 20 favourites show only the upvote count, 1.
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility =
                    View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility =
                    View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text =
                    NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility =
                    View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility =
                    View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text =
                    NumberFormatter.formatNumber(repository.favourites)
            }
// captionplus image
            val imageUrl = repository.imageUrlApp
            // The blurred image shows only for URLs longer than one character; otherwise it is
            // hidden.
            if (!imageUrl.isNullOrEmpty() && imageUrl.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility =
                    View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.txt_img_def_image),
                    imageUrl,
                    context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility =
                    View.GONE
            }

            // Both follow labels are reset before the login check.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility = View.GONE

            // Anonymous users skip this, leaving txt_img_dpLayout as it was. Signed-in users see
            // it only when contributorUid is set.
            if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility =
                        View.VISIBLE
                    if (repository.isFollowing)
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility =
                            View.VISIBLE
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility =
                            View.VISIBLE
                } else {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility =
                        View.GONE
                }
            }


            //manage favorite icon
            try {
                // Icon states come from the stored favourites and upvotes. A failed read leaves
                // the previous drawables.
                val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                if (userData.userFavourites.any { it.captionId == repository.captionId }) {

                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                }
                // Filled when the captionId appears in the stored upvotes, bordered otherwise.
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,
                    if (userData.userUpVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The app's own account gets the fixed icon and handle, and no status badge
            // evaluation.
            if (repository.contributorLink == "captionplusapp") {

                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.caption_icon_round
                        )
                    )
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text =
                    "@captionplusapp"
            } else {

                // Every @ is stripped and one is put back in front, so the label always starts
                // with exactly one @.
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text =
                    "@${repository.contributorLink.replace("@", "")}"

                // Avatar and status are updated only when contributorIdentity is non-null.
                if (repository.contributorIdentity != null) {

                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.txt_img_userDp),
                        repository.contributorIdentity,
                        context
                    )

                    //comment status
                    try {

                        // Badges are shown only to the caption's author, matched by userGid.
                        if (repository.contributor == AppDataBase.getAppDatabase(context)
                                .captionDao().getUserDetails().userGid
                        ) {
                            when {
                                // Rejected shows the comment unless it is NA, with the rejected
                                // colour.
                                repository.status == "rejected" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.rejected
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                // Pending hides the comment and shows the pending-coloured badge.
                                repository.status == "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.pending
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                // Suspended reuses the rejected colour and comment rule; only the
                                // badge text differs.
                                repository.status == "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus)
                                        .setBackgroundColor(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.rejected
                                            )
                                        )
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    //any other status
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.GONE
                                    // Other statuses clear both status views.
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


            //set contest
            containerView.findViewById<WebView>(R.id.txt_img_postView).visibility = View.GONE
            // The post view is hidden first and shown only for an image contest with a parsable
            // link.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility =
                    View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contestName).text =
                    repository.contest!!.contestName
                // When contests are not clickable, the badge is hidden rather than shown inert.
                if (isContestClickable)
                    containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge)
                        .setOnClickListener {
                            val intent = Intent(context, ContestDetailsActivity::class.java)
                            intent.putExtra("contest_id", repository.contest!!.contestId)
                            val titleContest = Pair.create<View, String>(
                                containerView.findViewById<AppCompatTextView>(R.id.contestName),
                                "contestTitleTrans"
                            )
                            val dpContest = Pair.create<View, String>(
                                containerView.findViewById<LinearLayout>(R.id.contestBadge),
                                context.resources.getString(R.string.contestBadgeTransition)
                            )

                            // Starts ContestDetailsActivity with only the contest_id extra and no
                            // scene transition.
                            context.startActivity(intent)
                        }
                else
                    containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility =
                        View.GONE
                // A null imageUrlApp or a missing second segment throws; the catch prints it and
                // binding continues.
                try {
                    if (repository.contest!!.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp!!.isNotEmpty()) {
                            //set instagram post
                            val link =
                                repository.imageUrlApp!!.replace("https://www.instagram.com/", "").split("/")
                            containerView.findViewById<WebView>(R.id.txt_img_postView).visibility =
                                View.VISIBLE
                            WebViewClientHelper.loadInstagramPost(
                                link[1],
                                containerView.findViewById(R.id.txt_img_postView),
                                context
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility =
                    View.GONE
            }

            // The follow toggle reads isFollowing at tap time and shows the spinner before the
            // presenter call.
            containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout)
                .setOnClickListener {
                    if (!repository.isFollowing) {
                        // The listener already runs on the UI thread, so this block executes
                        // immediately.
                        context.runOnUiThread {
                            containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility =
                                View.VISIBLE
                        }
                        val userData =
                            AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                        // Sends the stored user's id, the contributorUid, offset and
                        // contributorLink.
                        presenter.createFollower(
                            context,
                            userData.id,
                            repository.contributorUid,
                            offset, repository.contributorLink
                        )

                    } else {
                        context.runOnUiThread {
                            containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility =
                                View.VISIBLE
                        }
                        // Unfollow sends the ids and offset only.
                        presenter.deleteFollower(
                            context,
                            AppDataBase.getAppDatabase(context)
                                .captionDao()
                                .getUserDetails().id,
                            repository.contributorUid,
                            offset
                        )
                    }


                }
            //contributor profile Click
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setOnClickListener {
                // Same profile path as the other cards: two analytics events, a visit score, then
                // the Instagram profile.
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName,
                    "CaptionsAuthorCategory",
                    context
                )
                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor,
                    repository.id
                )
                Config.openInstagramProfile(context, repository.contributorLink)
            }
            //like Click
            containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).setOnClickListener {

                // Anonymous users are sent to the login dialog; only signed-in taps change
                // favourite state.
                if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    if (userData.userFavourites.any { it.captionId == repository.captionId }) {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favorite_
                                )
                            )
                        CaptionScoreHandler.updateLocalUserData(
                            context, CaptionScoreHandler.OpType.REMOVE, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId, repository.id, "Remove", repository.contributor
                        )
                        // Example: 5 favourites become 4, and the new value is shown immediately.
                        repository.favourites -= 1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favourite_red_icon
                                )
                            )
                        CaptionScoreHandler.updateLocalUserData(
                            context, CaptionScoreHandler.OpType.ADD, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId, repository.id, "Add", repository.contributor
                        )
                        repository.favourites += 1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)

                        // Adding a favourite notifies the author with openLiked; removing one does
                        // not.
                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openLiked"
                        )

                    }
                    // Set whether the favourite was added or removed.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )

                }

            }

            //upvote click
            containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).setOnClickListener {

                // The upvote toggle is decided from userUpVotes in the stored record at tap time.
                if (!Prefs.getString("loginMethod").equals("loginAnonymous")) {
                    val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    if (userData.userUpVotes.any { it.captionId == repository.captionId }) {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp)
                            )
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context, CaptionScoreHandler.OpType.REMOVE, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Remove", repository.contributor
                        )
                        // Example: 2 upvotes become 1. The counter row chosen at bind time stays
                        // as it is.
                        repository.upvote -= 1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_likefilled_24dp
                                )
                            )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context, CaptionScoreHandler.OpType.ADD, Favourite(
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
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Add", repository.contributor
                        )
                        repository.upvote += 1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)


                    }
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )

                }

            }

            //copy click
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_copy_icon)
                .setOnClickListener {


                    // The copy event is logged on every tap, before the limit check.
                    FirebaseAnalyticsHelper.logEvent(
                        "copy_icon_" + repository.categoryName,
                        repository.categoryName,
                        "CaptionCopied",
                        context
                    )
                    // The limit prompt needs both the rewarded-ad switch and a stored count
                    // strictly above COPY_REWARDED_AD_COUNT.
                    if (Constants.SHOW_COPY_REWARDED_AD &&
                        Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT
                    ) {
                        Config.showFragment(
                            context.supportFragmentManager,
                            InfoDialog.getInstance(
                                "copyCaption",
                                "Limit exhausted",
                                Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                            )
                            , "infoDialog"
                        )

                    } else {
                        // Copies the caption followed by a blank line and CC with the raw
                        // contributor link.
                        Config.copyString(
                            context,
                            repository.caption + "\n\nCC @${repository.contributorLink}",
                            "Caption copied"
                        )
                        CaptionScoreHandler.updateCopiedScore(
                            repository.captionId,
                            context,
                            repository.contributor,
                            repository.id
                        )
                        // Increments the persisted copy count once per successful copy.
                        Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)

                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openCopied"
                        )
                    }

                }

            //contributor name click opens the profile
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName)
                .setOnClickListener {
                    // The name runs the avatar's click listener, sharing its analytics and profile
                    // opening.
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).performClick()
                }

            //fullscreen view Click
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc)
                .setOnClickListener {
                    // The full-screen view receives the entire item under the key caption.
                    val intent = Intent(context, FullScreenCaptionActivity::class.java)
                    intent.putExtra("caption", repository as Serializable)
                    val captionDesc = Pair.create<View, String>(
                        containerView.findViewById<AppCompatTextView>(R.id.caption_desc),
                        context.resources.getString(R.string.caption_transition)
                    )

                    val authorName = Pair.create<View, String>(
                        containerView.findViewById<AppCompatTextView>(R.id.contributorName),
                        context.resources.getString(R.string.author_transition)
                    )

                    // Starts without a shared-element transition on every API level.
                    context.startActivity(intent)
                }

            //more options
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions)
                .setOnClickListener {
                    // The options menu is anchored to txt_img_menuOptions.
                    val popupMenu = PopupMenu(
                        context,
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions)
                    )
                    popupMenu.inflate(R.menu.menu_caption)
                    // Authors get delete, lose report, and get analytics only for approved
                    // captions. Other users see the menu's default items.
                    if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().userGid
                    ) {
                        if (repository.status == "approved")
                            popupMenu.menu.findItem(R.id.menu_analytics).isVisible = true
                        popupMenu.menu.findItem(R.id.menu_delete).isVisible = true
                        popupMenu.menu.findItem(R.id.menu_report).isVisible = false
                    }
                    popupMenu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.menu_report -> {
                                ReportCaptionDialog.getInstance(repository.id).show(
                                    context.supportFragmentManager,
                                    ""
                                )
                            }

                            // The dialog gets the tap-time position. Completion re-reads
                            // adapterPosition, so a row that is no longer bound reports
                            // NO_POSITION (-1).
                            R.id.menu_delete -> {
                                Config.showFragment(
                                    context.supportFragmentManager,
                                    DeleteDialog.getInstance(
                                        this@ImageTextCaptionViewHolder.adapterPosition,
                                        repository.captionId,
                                        repository.contributor,
                                        "deleteCaption",
                                        object : DeleteCaptionCallback {
                                            override fun onCaptionDeleted(position: Int) {
                                                // Forwards this holder's current position rather
                                                // than the dialog's argument.
                                                captionCallback.onCaptionDeleted(this@ImageTextCaptionViewHolder.adapterPosition)
                                            }
                                        }
                                    )
                                    , "deleteCaptionFragment"
                                )
                            }

                            R.id.menu_analytics -> {
                                CaptionStatsDialog.getInstance(repository)
                                    .show(context.supportFragmentManager, "")
                            }

                            R.id.menu_useInPost -> {
                                DesignTemplatesDialog.getInstance("Post", repository.caption)
                                    .show(context.supportFragmentManager, "")
                            }

                            R.id.menu_useInStory -> {
                                DesignTemplatesDialog.getInstance("Story", repository.caption)
                                    .show(context.supportFragmentManager, "")
                            }

                            else -> return@setOnMenuItemClickListener false
                        }
                        true
                    }
                    popupMenu.show()
                }

            // share
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_share)
                .setOnClickListener {
                    // The share menu is anchored to the options view, not to the tapped share
                    // icon.
                    val popupMenu = PopupMenu(
                        context,
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions)
                    )
                    popupMenu.inflate(R.menu.menu_share)
                    popupMenu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.menu_edit_share -> {


                                // The editor gets the caption, the normalised credit, both ids,
                                // the contributor and the category.
                                context.startActivity(
                                    Intent(context, CaptionEditorActivity::class.java)
                                        .putExtra("caption", repository.caption)
                                        .putExtra(
                                            "caption_By",
                                            "@${repository.contributorLink.replace("@", "")}"
                                        )
                                        .putExtra("caption_oid", repository.id)
                                        .putExtra("caption_id", repository.captionId)
                                        .putExtra("contributor", repository.contributor)
                                        .putExtra("category_name", repository.categoryName)
                                )
                                true
                            }
                            // Logs the share, then puts the card into its share layout for
                            // capture.
                            R.id.menu_share -> {
                                FirebaseAnalyticsHelper.logEvent(
                                    "share_icon_" + repository.categoryName,
                                    repository.categoryName,
                                    "CaptionShared",
                                    context
                                )
                                // The shared image's credit is @ followed by the raw link.
                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_userLink).text =
                                    "@" + repository.contributorLink

                                containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility =
                                    View.GONE

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility =
                                    View.INVISIBLE
                                // The sharable block shows only for the capture.
                                // ImageTextCaptionSaveCallback hides it after a successful save,
                                // and name, tools and menu return then too.
                                containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility =
                                    View.INVISIBLE

                                CustomToast.getInstance().setCustomToast(
                                    context.applicationContext,
                                    "Sharing..."
                                )
                                // After 100 ms the txt_img_cardLayout bitmap is taken and saved,
                                // so it reflects the share layout set just above.
                                Handler().postDelayed({
                                    SaveImageHelper.saveCroppedImage(
                                        ImageTextCaptionSaveCallback(context, repository, this@ImageTextCaptionViewHolder),
                                        context as Activity,
                                        listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.txt_img_cardLayout)))
                                    )

                                }, 100)
                                return@setOnMenuItemClickListener true
                            }
                            else -> {
                                return@setOnMenuItemClickListener false
                            }
                        }
                    }
                    popupMenu.show()
                }
            // The entry animation runs once binding is complete.
            setAnimation(containerView, position)
        }

        /**
         * Animates only when the position exceeds this holder's previous highest. The position is
         * used as the delay index only with the onAttach preference; otherwise -1.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(
                    viewToAnimate,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Binds the contest-completion card: the contest title, an editable caption seeded from a
     * global draft, the signed-in user's name and avatar, and a submit button that starts a
     * background submission. The submission is handed to SubmitContributionCoroutine, which
     * receives this holder as well.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Per-holder animation high-water mark, starting at -1.
         */
        private var lastPosition = -1
        /**
         * Unlike the caption holders, it needs no presenter or offset, and it ignores
         * isContestClickable and captionCallback.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback
        ) {
            // The item's caption doubles as the contest title shown on this card.
            containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text =
                repository.caption

            // COMPLETION CAPTION
            Constants.POSITION_FOR_CAPTION_COMPLETION = position
            // Just above, the bound position is stored in
            // Constants.POSITION_FOR_CAPTION_COMPLETION, which is overwritten each time a
            // completion card is bound. The edit box prefers the global draft text and falls back
            // to the item's caption when the draft is empty.
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(
                    Constants.TEXT_FOR_CAPTION_COMPLETION
                )
            } else {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(
                    repository.caption
                )
            }
            // Debug logs of the stored position and draft text after each bind.
            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)
            val imageUrl = repository.imageUrlApp

 // Image
            if (!imageUrl.isNullOrEmpty() && imageUrl.length > 1) {
                // The blurred image is shown only for URLs longer than one character.
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility =
                    View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.def_image),
                    imageUrl,
                    context
                )
            }
            // Reads the stored user to show their Instagram name and round avatar. A failed read
            // is printed and leaves both views as they were.
            try {
                val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                containerView.findViewById<AppCompatTextView>(R.id.userName).text =
                    userData.userNameInsta
                ImageLoadingHelper.loadRound(
                    containerView.findViewById(R.id.completionAvatar),
                    userData.userDp,
                    context
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Submit hides the keyboard, swaps the button for a spinner, and starts the background
            // submission with the edited text.
            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener {

                val imm: InputMethodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is only hidden when the input method is accepting text, using the
                // window token of the currently focused view.
                if (imm.isAcceptingText) {
                    imm.hideSoftInputFromWindow(
                        context.currentFocus?.windowToken,
                        0
                    )
                }
                // INVISIBLE keeps the button's space while the spinner shows, so the card does not
                // change size.
                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                    View.INVISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                    View.VISIBLE
                // The contest id may be null. Language and subcategory are empty strings, and the
                // name shown on the card goes in as instaLink.
                submitContribution(
                    context,
                    repository.contest?.id,
                    containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).text.toString(),
                    "",
                    repository.categoryName,
                    "",
                    containerView.findViewById<AppCompatTextView>(R.id.userName).text.toString()
                )

            }
            // The arrow opens the full completion screen with the contest id and name. Both extras
            // are null when the item has no contest.
            containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener {
                val intent = Intent(context, CompleteContestActivity::class.java)
                intent.putExtra("contest_id", repository.contest?.id)
                intent.putExtra("contest_body", repository.contest?.contestName)
                context.startActivity(intent)
            }
            // Runs the entry animation after the card is filled.
            setAnimation(containerView, position)
        }

        /**
         * Starts the submission on a background dispatcher and returns at once, without waiting
         * for the result.
         */
        private fun submitContribution(
            context: FragmentActivity,
            contestId: String?,
            caption: String,
            language: String,
            categoryName: String,
            subcategory: String,
            instaLink: String
        ) {
            // GlobalScope is not tied to any lifecycle, so the launched work keeps running even if
            // the screen closes first.
            GlobalScope.launch(Dispatchers.IO) {
                // Builds the coroutine helper with the caption, this holder, the activity, the
                // category, the Instagram name and the contest id, then invokes it.
                SubmitContributionCoroutine(
                    caption,
                    this@CompleteCaptionContestViewHolder,
                    context,
                    categoryName,
                    instaLink,
                    contestId
                )()
            }
        }

        /**
         * Reads the stored user on the calling thread, then posts the view updates with
         * runOnUiThread, so the name and avatar are set on the main thread whichever thread calls
         * this.
         */
        fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val userData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                // The user record is read before posting, so the block shows the values as they
                // were at that moment.
                context.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.userName).text =
                        userData.userNameInsta
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.completionAvatar),
                        userData.userDp,
                        context
                    )
                    // Debug log of the Instagram name applied to the card.
                    Log.d("Dp ", "insta " + userData.userNameInsta)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Animates only when the position exceeds this holder's previous highest; the onAttach
         * preference decides between the position and -1.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(
                    viewToAnimate,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Renders the shared Google Mobile Ads native ad into this row's NativeAdView, then runs the
     * same entry animation as the caption cards.
     */
    class AdmobViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Animation high-water mark for this holder, starting at -1.
         */
        private var lastPosition = -1

        /**
         * A null ad leaves the row as inflated and only animates it.
         */
        fun populateUnifiedAd(unifiedAd: NativeAd?) {
            if (unifiedAd != null) {
                // Each asset view is registered on the NativeAdView before setNativeAd, so the SDK
                // can track impressions and clicks on those views.
                val adView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                adView.headlineView = adView.findViewById(R.id.appinstall_headline)
                adView.bodyView = adView.findViewById(R.id.body)
                adView.iconView = adView.findViewById(R.id.appinstall_app_icon)
                adView.mediaView = adView.findViewById(R.id.appinstall_media)
                adView.callToActionView = adView.findViewById(R.id.callToAction)


                (adView.headlineView as TextView).text = unifiedAd.headline
                (adView.bodyView as TextView).text = unifiedAd.body
                (adView.callToActionView as Button).text = unifiedAd.callToAction


                try {
                    // A missing icon is skipped, and any error while setting it is caught so the
                    // rest of the ad still renders.
                    if (unifiedAd.icon != null)
                        (adView.iconView as ImageView).setImageDrawable(unifiedAd.icon!!.drawable)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // The media view is looked up again so its scale type can be set to
                    // CENTER_CROP, and then it is assigned to the ad view a second time.
                    val mediaView = adView.findViewById<View>(R.id.appinstall_media) as MediaView
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    adView.mediaView = mediaView
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The ad card is shown only once an ad has been populated.
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                adView.setNativeAd(unifiedAd)
            }
            // Uses the adapter position at bind time as the animation position.
            setAnimation(containerView, adapterPosition)
        }

        /**
         * Animates only when the position exceeds this holder's previous highest, using the
         * onAttach preference to choose between the position and -1.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(
                    viewToAnimate,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Renders the shared Audience Network native ad by inflating a fresh ad layout into
     * NativeAdLayout at each bind and registering it for clicks.
     */
    class AudienceNetworkViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Per-holder animation high-water mark, starting at -1.
         */
        private var lastPosition = -1

        /**
         * A null ad skips population and only animates the row.
         */
        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
            if (nativeAd != null) {
                // The one shared ad may still be registered to another row's view, so it is
                // released before being registered against this row.
                nativeAd.unregisterView()
                containerView.apply {
                    // Any previously inflated ad layout is removed before the new one is added, so
                    // the container holds exactly one ad view.
                    val nativeAdLayout = findViewById<NativeAdLayout>(R.id.nativeAdLayout)
                    val inflater = LayoutInflater.from(context)
                    val adView: View = inflater.inflate(R.layout.custom_audience_network_layout, nativeAdLayout, false)
                    nativeAdLayout.removeAllViews()
                    nativeAdLayout.addView(adView)

                    // Add the AdOptionsView
                    val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)
                    // AdOptionsView is placed first, at index 0, in the ad-choices container.
                    val adOptionsView = AdOptionsView(context, nativeAd, nativeAdLayout)
                    adChoicesContainer.addView(adOptionsView, 0)

                    // Create native UI using the ad metadata.
                    val nativeAdIcon: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_app_icon)
                    val nativeAdTitle: TextView = adView.findViewById(R.id.appinstall_headline)
                    val nativeAdMedia: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_media)
                    val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
                    val nativeAdCallToAction: Button = adView.findViewById(R.id.callToAction)

                    // Set the Text.
                    nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                    // The call-to-action is made INVISIBLE rather than GONE when the ad has none,
                    // which keeps the layout's spacing.
                    nativeAdCallToAction.setText(nativeAd.adCallToAction)
                    // The card becomes visible once an ad is present.
                    containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                    // The title shows the advertiser's name, and the label shows the SDK's
                    // localised sponsored text.
                    nativeAdTitle.setText(nativeAd.advertiserName)
                    sponsoredLabel.setText(nativeAd.sponsoredTranslation)

                    // Create a list of clickable views
                    val clickableViews: MutableList<View> = ArrayList()
                    // Only the title and the call-to-action are clickable. They are registered
                    // together with the media and icon views, so the ad is bound to this row until
                    // the next unregisterView.
                    clickableViews.add(nativeAdTitle)
                    clickableViews.add(nativeAdCallToAction)

                    // Register the Title and CTA button to listen for clicks.
                    nativeAd.registerViewForInteraction(
                        adView, nativeAdMedia, nativeAdIcon, clickableViews
                    )
                }
            }
            // Animates using the adapter position at bind time.
            setAnimation(containerView, adapterPosition)
        }

        /**
         * Animates only when the position exceeds this holder's previous highest.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                ItemAnimation.animate(
                    viewToAnimate,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Forwards a caption deletion for an image caption row to the outer listener.
     */
    class ImageCaptionDeleteCallback(
        private val callback: DeleteCaptionCallback,
        private val holder: CaptionsFeedFollowAdapter.ImageCaptionViewHolder
    ) : DeleteCaptionCallback {
        /**
         * Ignores the position it receives and reports the holder's current adapterPosition, which
         * is NO_POSITION (-1) once the row is unbound.
         */
        override fun onCaptionDeleted(pos: Int) {
            callback.onCaptionDeleted(holder.adapterPosition)
        }
    }

    /**
     * Ends an image caption share: it shares the saved image, restores the card's normal layout,
     * and credits the share to the caption.
     */
    class ImageCaptionSaveCallback(
        private val activity: FragmentActivity,
        private val data: CaptionData,
        private val holder: CaptionsFeedFollowAdapter.ImageCaptionViewHolder
    ) : SaveImageCallback {
        /**
         * Uses only the first saved URI; an empty list would throw IndexOutOfBoundsException
         * before any view is restored.
         */
        override fun onImageSave(images: List<Uri>) {
            // Share after saving in the gallery.
            Config.shareVia(activity, data.captionId, images[0], null)
            // Undoes the share layout: the name, tools and menu are shown again and the sharable
            // block is hidden.
            holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                View.VISIBLE
            holder.containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility =
                View.VISIBLE
            holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                View.GONE
            holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                View.VISIBLE
            // Counts the share in the caption's score after the share has started.
            CaptionScoreHandler.updateSharedScore(
                data.captionId,
                activity,
                data.contributor,
                data.id
            )
            // Notifies the author with openShared on every successful save.
            CaptionScoreHandler.sendNotificationToCaptionUser(
                activity, data.captionId, data.id, "openShared"
            )
        }

        override fun onFailure() {

        }
    }

    /**
     * Forwards a deletion for an image-with-text row, replacing the given position with the
     * holder's current adapterPosition.
     */
    class ImageTextCaptionDeleteCallback(
        private val callback: DeleteCaptionCallback,
        private val holder: CaptionsFeedFollowAdapter.ImageTextCaptionViewHolder
    ) : DeleteCaptionCallback {
        /**
         * The position argument is ignored; the holder's position is read when the callback fires.
         */
        override fun onCaptionDeleted(pos: Int) {
            callback.onCaptionDeleted(holder.adapterPosition)
        }
    }

    /**
     * Ends an image-with-text share in the same way for the txt_img_ views.
     */
    class ImageTextCaptionSaveCallback(
        private val activity: FragmentActivity,
        private val data: CaptionData,
        private val holder: CaptionsFeedFollowAdapter.ImageTextCaptionViewHolder
    ) : SaveImageCallback {
        /**
         * Runs once SaveImageHelper has saved the captured card; only the first URI is used.
         */
        override fun onImageSave(images: List<Uri>) {
            // Shares the first image. An empty list throws before the layout is restored.
            Config.shareVia(activity, data.captionId, images[0], null)
            // Returns the name, tools and menu to view and hides the sharable block, reversing the
            // share layout.
            holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility =
                View.VISIBLE
            holder.containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility =
                View.VISIBLE
            holder.containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility =
                View.GONE
            holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility =
                View.VISIBLE
            // Credits the share to the caption's score with its captionId, contributor and id.
            CaptionScoreHandler.updateSharedScore(
                data.captionId,
                activity,
                data.contributor,
                data.id
            )
            // Notifies the author that the caption was shared.
            CaptionScoreHandler.sendNotificationToCaptionUser(
                activity,
                data.captionId,
                data.id,
                "openShared"
            )
        }

        override fun onFailure() {

        }

    }

}
