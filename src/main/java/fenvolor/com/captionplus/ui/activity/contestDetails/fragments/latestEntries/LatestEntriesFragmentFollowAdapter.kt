/*
 * Feeds a RecyclerView with a mixed list of caption cards, contest completion cards and native ad
 * cards, choosing a layout for each item from its cardType string. The adapter keeps no state
 * beyond its constructor arguments. Each bind hands the item, the hosting FragmentActivity, the
 * presenter and offset to one of six holder classes. The three caption holders follow one flow:
 * paint the card, reflect the stored user's favourites and upvotes from the local database, then
 * wire clicks that update local data, remote scores, analytics and shared flags in Constants. The
 * ad holders draw one shared ad object from Constants.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdOptionsView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import java.util.Random
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.custom_audience_network_container.view.*
import kotlinx.android.synthetic.main.item_feed_captions_to_follow.view.*
import kotlinx.android.synthetic.main.item_feed_complete_caption_contest_card.view.*
import kotlinx.android.synthetic.main.item_feed_image_captions_to_follow.view.*
import kotlinx.android.synthetic.main.item_feed_image_text_captions_to_follow.view.*
import kotlinx.android.synthetic.main.layout_caption_ad_admob.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase.getAppDatabase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper.logEvent
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.CaptionScoreHandler.sendNotificationToCaptionUser
import fenvolor.com.captionplus.helper.CaptionScoreHandler.updateCopiedScore
import fenvolor.com.captionplus.helper.CaptionScoreHandler.updateFavouriteCaption
import fenvolor.com.captionplus.helper.CaptionScoreHandler.updateLocalUserData
import fenvolor.com.captionplus.helper.CaptionScoreHandler.updateLocalUserUpVoteData
import fenvolor.com.captionplus.helper.CaptionScoreHandler.updateProfileVisitedScore
import fenvolor.com.captionplus.helper.CaptionScoreHandler.updateUpVoteCaption
import fenvolor.com.captionplus.helper.ImageLoadingHelper.loadImageWithBlurEffect
import fenvolor.com.captionplus.helper.ImageLoadingHelper.loadRound
import fenvolor.com.captionplus.helper.SaveImageHelper.saveCroppedImage
import fenvolor.com.captionplus.helper.WebViewClientHelper.loadInstagramPost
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
import fenvolor.com.captionplus.utils.Config.copyString
import fenvolor.com.captionplus.utils.Config.openInstagramProfile
import fenvolor.com.captionplus.utils.Config.showFragment
import fenvolor.com.captionplus.utils.Config.viewToBitmap
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Constants.COPY_REWARDED_AD_COUNT
import fenvolor.com.captionplus.utils.Constants.COPY_REWARDED_AD_PROMPT_TEXT
import fenvolor.com.captionplus.utils.Constants.POSITION_FOR_CAPTION_COMPLETION
import fenvolor.com.captionplus.utils.Constants.SHOW_COPY_REWARDED_AD
import fenvolor.com.captionplus.utils.Constants.TEXT_FOR_CAPTION_COMPLETION
import fenvolor.com.captionplus.utils.Constants.isFavouriteUpdated as favouriteUpdated
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs

/**
 * Adapter over a mutable list that the caller owns. The adapter never adds or removes items
 * itself, so whoever edits captions must also notify the adapter. For caption cards,
 * isContestClickable decides whether contest badges appear as links or are hidden. The presenter
 * and offset are only passed through to the follow buttons, and callback is told of every bound
 * position.
 */
class LatestEntriesFragmentFollowAdapter(
    private val captions: MutableList<CaptionData>,
    private val context: FragmentActivity,
    private val isContestClickable: Boolean,
    private val callback: OnBottomReachedListener,
    private val captionCallback: DeleteCaptionCallback,
    private val presenter: LatestEntriesPresenter,
    private val offset: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    // 1 = ad, 2 = caption completion, 3 = image caption, 4 = image with text, 0 = plain caption
    override fun getItemViewType(position: Int): Int {
        // The match is exact, so any other string falls to the plain caption card. For example
        // "imageCaption" maps to IMAGE_CAPTION, while "ImageCaption", with a different case,
        // becomes a plain card.
        return when (captions[position].cardType) {
            "AdCard" -> Constants.AD_CARD
            "completionCaption" -> Constants.COMPLETE_CAPTIONCONTEST
            "imageCaption" -> Constants.IMAGE_CAPTION
            "imgtextCaption" -> Constants.IMAGE_TEXT_CAPTION
            else -> Constants.CONTENT_CARD
        }
    }

    /**
     * Counts every list entry, including ad and completion cards, because they live in the same
     * list as ordinary captions.
     */
    override fun getItemCount(): Int {
        return captions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the value returned by getItemViewType, so each branch here must agree with
        // that mapping. If it does not, onBindViewHolder casts the item to the wrong holder.
        val viewHolder: RecyclerView.ViewHolder = when (viewType) {
            Constants.AD_CARD -> {
                // The ad network is chosen when the holder is created, from the global ADS_FROM
                // value, and any value other than "admob" selects the Audience Network layout.
                // Both kinds of holder share the AD_CARD view type. A holder already in the
                // recycled pool therefore keeps its layout even if ADS_FROM changes later.
                if(Constants.ADS_FROM=="admob"){
                    val v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_caption_ad_admob, parent, false)
                    AdmobViewHolder(v)
                }
                else{
                    val v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custom_audience_network_container, parent, false)
                    AudienceNetworkViewHolder(v)
                }
            }
            // Completion cards get their own layout with an editable caption field and a submit
            // button, read by CompleteCaptionContestViewHolder.
            Constants.COMPLETE_CAPTIONCONTEST -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_feed_complete_caption_contest_card,
                        parent,
                        false
                    )
                CompleteCaptionContestViewHolder(v)
            }
            // Image captions use a layout whose view ids carry the img_ prefix, which
            // ImageCaptionViewHolder reads.
            Constants.IMAGE_CAPTION -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_captions_to_follow, parent, false)
                ImageCaptionViewHolder(v)
            }
            // Image-and-text captions use a layout with txt_img_ and text_img_ prefixed ids, which
            // ImageTextCaptionViewHolder reads.
            Constants.IMAGE_TEXT_CAPTION -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_text_captions_to_follow, parent, false)
                ImageTextCaptionViewHolder(v)
            }
            else -> {
                // Plain text captions, and any view type not matched above, get the follow-style
                // text card bound by ViewHolder.
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_captions_to_follow, parent, false)
                ViewHolder(v)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every bind reports its position to the listener before anything is drawn, ad and
        // completion cards included. This repeats each time a position is bound again while
        // scrolling, in either direction.
        callback.onBottomReached(position)
        // Dispatch is by holder class, not by view type. The final branch casts without checking,
        // so a new holder class added in onCreateViewHolder also needs its own branch here.
        when {
            holder is AdmobViewHolder -> {
                // Both ad holders read a single ad object from Constants, so every ad slot in the
                // list shows the same loaded ad.
                holder.populateUnifiedAd(Constants.admobObject)
            }
            holder is AudienceNetworkViewHolder -> {
                holder.populateUnifiedAd(context, Constants.FANObject)
            }
            holder is CompleteCaptionContestViewHolder -> {
                // The completion card takes neither the presenter nor offset, because it has no
                // follow button.
                holder.bindData(captions[position], position, context,isContestClickable,captionCallback)
            }
            holder is ImageCaptionViewHolder -> {
                holder.bindData(captions[position], position, context,isContestClickable,captionCallback,presenter,offset)
            }
            holder is ImageTextCaptionViewHolder -> {
                holder.bindData(captions[position], position, context,isContestClickable,captionCallback,presenter,offset)
            }
            else -> {
                (holder as ViewHolder).bindData(
                    captions[position],
                    position,
                    context,
                    isContestClickable,
                    captionCallback,
                    presenter,
                    offset
                )
            }
        }
    }

    /**
     * Binds a plain text caption card. RecyclerView reuses one holder instance for many positions,
     * so bindData hides the optional rows first and then switches on only what the current item
     * needs. Click listeners are set again on every bind, replacing those from the previous item.
     */
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Highest position this holder instance has animated. It starts at -1, so the first bind
         * animates, even at position 0.
         */
        private var lastPosition = -1
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: LatestEntriesPresenter,
            offset: Int
        ) {
            // These five views are hidden first because a recycled holder may still show them from
            // its previous item. The branches below only ever switch them on.
            containerView.followingText.visibility=View.GONE
            containerView.followText.visibility=View.GONE
            containerView.commentText.visibility=View.GONE
            containerView.commentStatus.visibility=View.GONE
            containerView.postView.visibility=View.GONE
            // Two colours are drawn, and the loop keeps redrawing the second until it differs from
            // the first. Only the second pick, defaultRandomColor1, reaches the card. A new pick
            // is made on every bind, so an item without a theme colour can change colour each time
            // it is bound again.
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            val defaultRandomColor = colors[Random().nextInt(colors.size)]
            var defaultRandomColor1 = colors[Random().nextInt(colors.size)]

            // Keep drawing until the fallback colour differs from the first pick
            while (defaultRandomColor1 == defaultRandomColor)
                defaultRandomColor1 = colors[Random().nextInt(colors.size)]
            // A stored theme colour wins over the random one. It must be a string that
            // Color.parseColor accepts, such as "#1E88E5" or a named colour like "red". The
            // background is cast to GradientDrawable, so caption_ll's background must be a shape
            // drawable.
            if (repository.themeColor.isNullOrEmpty())
                (containerView.caption_ll.background as GradientDrawable).setColor(defaultRandomColor1)
            else
                (containerView.caption_ll.background as GradientDrawable).setColor(
                    Color.parseColor(repository.themeColor)
                )
            containerView.caption_desc.text = repository.caption
            // Upvotes and favourites share one slot. With any upvote the upvote group shows;
            // otherwise the favourite group shows. For example, upvote 0 with favourites 12 shows
            // the favourite group with 12 passed through NumberFormatter, while upvote 1 hides the
            // favourite group whatever its count.
            if (repository.upvote > 0) {
                containerView.upvote_ll.visibility = View.VISIBLE
                containerView.favorite_ll.visibility = View.GONE
                containerView.upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
                try {
                    // The filled icon means the stored user's upvote list holds an entry with this
                    // captionId. A failure to read the stored user is only printed, and the icon
                    // call is then skipped.
                    val upVoteCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    containerView.upvote_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            if (upVoteCaptionsOid.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp
                            else R.drawable.ic_like_border_24dp
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.favorite_ll.visibility = View.VISIBLE
                containerView.upvote_ll.visibility = View.GONE
                containerView.favorite_count.text =
                    NumberFormatter.formatNumber(repository.favourites)
            }
            // The image shows only for a URL longer than one character. null, "" and a single
            // character such as "x" all hide it, and any longer value goes to the blurred image
            // loader.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.def_image.visibility = View.VISIBLE
                loadImageWithBlurEffect(
                    containerView.def_image,
                    repository.imageUrlApp,
                    context
                )
            } else
                containerView.def_image.visibility = View.GONE

            // Follow controls exist only for users not signed in anonymously. For those users,
            // dpLayout shows only when the item carries a contributorUid, with the Following or
            // Follow text chosen from isFollowing. For anonymous users, dpLayout's visibility is
            // not touched here.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                if(!repository.contributorUid.isNullOrEmpty()){
                    containerView.dpLayout.visibility=View.VISIBLE
                    if (repository.isFollowing)
                        containerView.followingText.visibility=View.VISIBLE
                    else
                        containerView.followText.visibility=View.VISIBLE
                }else{
                    containerView.dpLayout.visibility=View.GONE
                }
            }

            // The favourite icon is set on every bind, even when the favourite group is hidden.
            // The filled red icon means the stored user's favourites list contains this captionId.
            try {
                val favCaptionsOid =
                    getAppDatabase(context).captionDao().getUserDetails().userFavourites
                if (favCaptionsOid.any { it.captionId == repository.captionId })
                    containerView.favorite_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext, R.drawable.ic_favourite_red_icon
                        )
                    )
                else {
                    containerView.favorite_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext, R.drawable.ic_favorite_
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The fixed handle checked here gets the bundled round icon instead of a loaded
            // picture. Its whole moderation badge block is skipped.
            if (repository.contributorLink == "captionplusapp") {
                containerView.userDp.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.caption_icon_round)
                )
                containerView.contributorName.text = "@captionplusapp"

            } else {
                // Every '@' in the link is removed before a single one is prefixed, so "ann",
                // "@ann" and "@@ann" all display as "@ann".
                containerView.contributorName.text = "@" + (repository.contributorLink).replace("@", "")

                // Without contributorIdentity, neither the avatar load nor the moderation badge
                // below runs for this card.
                if (repository.contributorIdentity != null) {
                    loadRound(
                        containerView.userDp,
                        repository.contributorIdentity,
                        context
                    )
                    try {
                        // Ownership is decided by comparing the item's contributor with the stored
                        // user's userGid. If reading the stored user fails, the exception is
                        // printed and the badge rows stay hidden from the reset at the top.
                        val userDetails =
                            getAppDatabase(context).captionDao().getUserDetails()
                        // Moderation status is only shown to the caption's own author
                        if (repository.contributor == userDetails.userGid) {
                            // Rejected and suspended items show the reviewer comment plus a badge
                            // in the rejected colour. Pending shows only a badge in the pending
                            // colour. Any other status, such as "approved", shows neither.
                            // capitalize upper-cases only the first letter, so "rejected" reads
                            // "Rejected".
                            when (repository.status) {
                                "rejected" -> {
                                    // "NA" means there is no comment. In that case commentText
                                    // stays hidden.
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.commentText.visibility = TextView.VISIBLE
                                        containerView.commentText.text =
                                            repository.comment
                                    }

                                    containerView.commentStatus.visibility = TextView.VISIBLE
                                    containerView.commentStatus.setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.commentStatus.text =
                                        repository.status.capitalize()
                                }
                                "pending" -> {
                                    // A pending item never shows the comment row, whatever its
                                    // comment holds.
                                    containerView.commentText.visibility = TextView.GONE
                                    containerView.commentStatus.visibility = TextView.VISIBLE
                                    containerView.commentStatus.setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.pending
                                        )
                                    )
                                    containerView.commentStatus.text =
                                        repository.status.capitalize()
                                }
                                "suspended" -> {
                                    // Suspended follows the rejected case exactly: the same "NA"
                                    // rule for the comment and the same rejected colour for the
                                    // badge.
                                    if (!(repository.comment).contentEquals("NA")) {
                                        containerView.commentText.visibility = TextView.VISIBLE
                                        containerView.commentText.text =
                                            repository.comment
                                    }
                                    containerView.commentStatus.visibility = TextView.VISIBLE
                                    containerView.commentStatus.setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.commentStatus.text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    // Statuses other than the three above clear both rows, even
                                    // for the author's own captions.
                                    containerView.commentText.visibility = TextView.GONE
                                    containerView.commentStatus.visibility = TextView.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // A contest entry shows its contest name. The badge links to the contest details only
            // when the adapter was built with isContestClickable. Otherwise the badge is hidden,
            // even though the item belongs to a contest.
            if (repository.contest != null) {
                containerView.contestBadge.visibility = View.VISIBLE
                containerView.contestName.text = repository.contest!!.contestName

                if (isContestClickable)
                    // The null check above does not carry into the lambda, so contest is asserted
                    // again there, and its id is read only when the badge is tapped.
                    containerView.contestBadge.setOnClickListener {
                        val intent = Intent(
                            context,
                            ContestDetailsActivity::class.java
                        ).putExtra("contest_id", repository.contest!!.contestId)
                        // Scene transitions need API 21, so older devices start the activity
                        // without them. The title uses the literal transition name
                        // "contestTitleTrans" and the badge uses a string resource.
                        // ContestDetailsActivity must declare the same names for the shared
                        // elements to animate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            context.startActivity(
                                intent,
                                ActivityOptions.makeSceneTransitionAnimation(
                                    context,
                                    Pair.create<View, String>(
                                        containerView.contestName,
                                        "contestTitleTrans"
                                    ),
                                    Pair.create<View, String>(
                                        containerView.contestBadge,
                                        context.resources.getString(R.string.contestBadgeTransition)
                                    )
                                ).toBundle()
                            )
                        else
                            context.startActivity(intent)
                    }

                else
                    containerView.contestBadge.visibility = View.GONE

                try {
                    if (repository.contest!!.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp.isNotEmpty()) {
                            val arrayListOfStrings = mutableListOf<String>()
                            arrayListOfStrings.addAll(
                                repository.imageUrlApp.replace(
                                    "https://www.instagram.com/",
                                    ""
                                ).split("/")
                            )
                            containerView.postView.visibility = View.VISIBLE
                            loadInstagramPost(arrayListOfStrings[1], containerView.postView, context)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else
                containerView.contestBadge.visibility = View.GONE

            // Follow toggling goes through the presenter with the stored user's id, the
            // contributor's uid and the adapter's offset. The progress spinner is shown here.
            // Nothing in this adapter hides it again or changes isFollowing, so the card keeps
            // that state until the item is bound again.
            containerView.dpLayout.setOnClickListener {
                if(repository.isFollowing.not()){
                    containerView.feed_following_progress.visibility=View.VISIBLE
                    presenter.createFollower(
                        context, getAppDatabase(context).captionDao().getUserDetails().id,
                        repository.contributorUid, offset)
                }else{
                    containerView.feed_following_progress.visibility=View.VISIBLE
                    presenter.deleteFollower(
                        context, getAppDatabase(context).captionDao().getUserDetails().id,
                        repository.contributorUid, offset)
                }
            }

            // Opening an author logs two analytics events whose names embed the link and the
            // category. For example, link "ann" and category "Love" give "caption_author_ann" and
            // "caption_author_category_Love". A profile visit score is then recorded before the
            // profile opens.
            containerView.userDp.setOnClickListener {
                logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                updateProfileVisitedScore(
                    repository.captionId, context,
                    repository.contributor, repository.id
                )
                openInstagramProfile(
                    context,
                    repository.contributorLink
                )
            }
            // Anonymous users get the login dialog instead. For other users, the current state is
            // read from the stored user when tapped, not from the icon, and the tap updates the
            // card at once. The icon flips, the local record and the remote favourite are updated,
            // and the in-memory count on this CaptionData moves by one.
            containerView.favorite_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    var favCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    var isFav = favCaptionsOid.any { it.captionId == repository.captionId }
                    if (isFav) {
                        containerView.favorite_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_favorite_
                            )
                        )
                        // The same Favourite snapshot of the item is built for both removal and
                        // addition. Which of its fields identify the stored entry is decided
                        // inside updateLocalUserData.
                        updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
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
                        // The remote side gets the literal operation "Remove" or "Add" along with
                        // both ids and the contributor.
                        updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            repository.contributor
                        )
                        // The count changes on the list's own CaptionData object, so the new
                        // number survives the view being recycled and bound again. For example, 12
                        // favourites becomes 11 on removal.
                        repository.favourites -= 1
                        containerView.favorite_count.text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.favorite_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_favourite_red_icon
                            )
                        )
                        updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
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
                        updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            repository.contributor
                        )
                        // Adding raises the in-memory count by one, so 12 becomes 13 and shows at
                        // once through NumberFormatter.
                        repository.favourites += 1
                        containerView.favorite_count.text =
                            NumberFormatter.formatNumber(repository.favourites)
                        // Only adding a favourite notifies the caption's author; removing one
                        // sends nothing.
                        sendNotificationToCaptionUser(
                            context, repository.captionId,
                            repository.id, "openLiked"
                        )
                    }
                    // Either path raises the shared isFavouriteUpdated flag in Constants. Nothing
                    // in this adapter clears it.
                    favouriteUpdated = true
                } else
                    showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )
            }
            // Upvotes follow the same immediate-update pattern as favourites, but use the upvote
            // list, updateLocalUserUpVoteData and updateUpVoteCaption, and send no notification.
            // This group is visible only when the bound count was above zero. Removing the last
            // upvote therefore shows 0 until the card is bound again, when the favourite group
            // takes its place.
            containerView.upvote_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    var upvoteCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    var isUpVote = upvoteCaptionsOid.any { it.captionId == repository.captionId }
                    if (isUpVote) {
                        containerView.upvote_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_like_border_24dp
                            )
                        )
                        updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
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
                        updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Remove",
                            repository.contributor
                        )
                        // For example, a single upvote removed here leaves upvote at 0 on this
                        // CaptionData, which decides the slot on the next bind.
                        repository.upvote -= 1
                        containerView.upvote_count.text =
                            NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.upvote_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_likefilled_24dp
                            )
                        )
                        updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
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

                        updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Add",
                            repository.contributor
                        )
                        repository.upvote += 1
                        containerView.upvote_count.text =
                            NumberFormatter.formatNumber(repository.upvote)
                    }
                    // The favourites flag is raised for upvote changes too, not only for
                    // favourites.
                    favouriteUpdated = true
                } else
                    showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )
            }
            // The copy event is logged before the limit check, so it is recorded even when the
            // limit dialog appears instead. With SHOW_COPY_REWARDED_AD on, copying stops once the
            // stored count exceeds COPY_REWARDED_AD_COUNT. With a limit of 3, counts 0 through 3
            // still copy, so the fifth tap shows the dialog.
            containerView.copy_icon.setOnClickListener {
                logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)
                if (SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > COPY_REWARDED_AD_COUNT)
                    showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            COPY_REWARDED_AD_PROMPT_TEXT,
                            ""
                        ), "infoDialog"
                    )
                else {
                    // The clipboard text credits the author. Caption "Hi" by "ann" copies as "Hi",
                    // a blank line, then "CC @ann", with the link appended exactly as stored.
                    copyString(
                        context,
                        repository.caption + "\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )

                    // The copy score and the author notification are sent only for a copy that
                    // actually happened, never when the limit dialog was shown.
                    updateCopiedScore(
                        repository.captionId, context,
                        repository.contributor, repository.id
                    )
                    // The counter lives in Prefs and this adapter only ever increases it. It
                    // counts every completed copy, whether or not the rewarded ad limit is
                    // switched on.
                    Prefs.putInt("captionCopyCount",Prefs.getInt("captionCopyCount",0)+1)

                    sendNotificationToCaptionUser(
                        context, repository.captionId,
                        repository.id, "openCopied"
                    )
                }
            }

            // Tapping the name replays the avatar's click, so both go through the same logging,
            // scoring and profile-opening path.
            containerView.contributorName.setOnClickListener { containerView.userDp.performClick() }

            containerView.caption_desc.setOnClickListener {
                // The whole CaptionData goes along as the "caption" extra. This putExtra overload
                // accepts it only as a Parcelable or Serializable type.
                val intent = Intent(context, FullScreenCaptionActivity::class.java).putExtra("caption", repository)
                // The shared element names come from string resources, so
                // FullScreenCaptionActivity can declare the same caption and author transitions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            Pair.create<View, String>(
                                containerView.caption_desc,
                                context.resources.getString(R.string.caption_transition)
                            ),
                            Pair.create<View, String>(
                                containerView.contributorName,
                                context.resources.getString(R.string.author_transition)
                            )
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)
            }
            // The menu is built fresh on each tap. When the stored user owns the caption, delete
            // is shown, report is hidden, and analytics appears only for an approved caption. For
            // other users, the items keep the visibility set in menu_caption.
            containerView.menuOptions.setOnClickListener {
                val menu = PopupMenu(context, containerView.menuOptions)
                menu.inflate(R.menu.menu_caption)
                if (repository.contributor == getAppDatabase(context).captionDao()
                        .getUserDetails().userGid
                ) {
                    if (repository.status == "approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible=true
                    menu.menu.findItem(R.id.menu_delete).isVisible=true
                    menu.menu.findItem(R.id.menu_report).isVisible=false
                }

                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // The mode string "Post" or "Story" and the caption text are the only
                        // inputs the templates dialog receives.
                        R.id.menu_useInPost -> {
                            val designTemplatesDialog =
                                DesignTemplatesDialog.getInstance("Post", repository.caption)
                            designTemplatesDialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            val designTemplatesDialog =
                                DesignTemplatesDialog.getInstance("Story", repository.caption)
                            designTemplatesDialog.show(context.supportFragmentManager, "")
                            true
                        }
                        // Reports refer to the record id, not to captionId.
                        R.id.menu_report -> {
                            val dialog = ReportCaptionDialog.getInstance(repository.id)
                            dialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_analytics -> {
                            // The analytics dialog receives the full CaptionData object. Through
                            // the menu logic above, it is reachable only for approved captions the
                            // user owns.
                            val dialog = CaptionStatsDialog.getInstance(repository)
                            dialog.show(context.supportFragmentManager, "")
                            true
                        }
                        // The dialog gets the position as it is when the menu is tapped. Its
                        // callback, however, forwards this holder's adapterPosition at the moment
                        // of deletion and ignores the position it is given. An item that moved in
                        // between is therefore removed at its current place. adapterPosition is -1
                        // (NO_POSITION) if the holder is no longer bound by then.
                        R.id.menu_delete -> {
                            showFragment(
                                context.supportFragmentManager,
                                DeleteDialog.getInstance(
                                    adapterPosition,
                                    repository.captionId, repository.contributor,
                                    "deleteCaption",
                                    object : DeleteCaptionCallback {
                                        override fun onCaptionDeleted(position: Int) {
                                            captionCallback.onCaptionDeleted(adapterPosition)
                                        }
                                    }
                                ),"deleteCaptionFragment"
                            )
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }
            // Share options pop up anchored to the menuOptions view, not the share icon. Plain
            // share turns the card into an image. Edit and share opens the editor with the caption
            // and its credit.
            containerView.share.setOnClickListener {
                val menu = PopupMenu(context, containerView.menuOptions)
                menu.inflate(R.menu.menu_share)
                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_share -> {
                            logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)
                            // The card is switched to its shareable form: tools are hidden, the
                            // contributor name and menu become INVISIBLE (keeping their space so
                            // the card size stays the same), and the handle appears in
                            // sharableLayout. cardLayout is captured as a bitmap 100 ms later on
                            // this thread's Handler. The views are restored only from
                            // ShareSaveImageCallback.
                            containerView.userLink.text =
                                "@" + repository.contributorLink

                            containerView.captionTools.visibility = View.GONE
                            containerView.contributorName.visibility = View.INVISIBLE
                            containerView.sharableLayout.visibility = View.VISIBLE
                            containerView.menuOptions.visibility = View.INVISIBLE
                            CustomToast.getInstance()
                                .setCustomToast(context.applicationContext, "Sharing...")
                            // Give the share layout a moment to render before capturing it
                            Handler().postDelayed({
                                // viewToBitmap runs only when the delayed task fires, so it
                                // captures cardLayout after the visibility changes above. The list
                                // holds that single bitmap, and passing this holder gives the
                                // callback access to its views.
                                saveCroppedImage(
                                    ShareSaveImageCallback(context, repository, this@ViewHolder),
                                    context,
                                    listOf(viewToBitmap(containerView.cardLayout))
                                )
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // The editor receives the caption, the credit normalised to one
                            // leading '@', the record id as caption_oid and captionId as
                            // caption_id, plus the contributor and category name.
                            context.startActivity(
                                Intent(
                                    context,
                                    CaptionEditorActivity::class.java
                                ).putExtra("caption", repository.caption)
                                    .putExtra(
                                        "caption_By",
                                        "@" + (repository.contributorLink).replace("@", "")
                                    )
                                    .putExtra(
                                        "caption_oid",
                                        repository.id
                                    ).putExtra(
                                        "caption_id",
                                        repository.captionId
                                    )
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                menu.show()

            }
            // The animation is decided last, after all content is set, using this holder's
            // lastPosition.
            setAnimation(containerView, position)
        }

        private fun setAnimation(containerView: View, position: Int) {
            // Only forward movement animates. A holder bound to 3 and then 7 fades in both times,
            // but a later bind to 5 while scrolling back does not, because 5 is below the
            // remembered 7. The second argument is the position when the "onAttach" preference is
            // true, and -1 otherwise.
            if (position > lastPosition) {
                ItemAnimation.animate(
                    containerView,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Binds an image caption card using views with the img_ prefix. It follows the plain card's
     * flow with these differences: no caption text or background colour is set, '@' is normalised
     * for every contributor including the fixed handle, and the share path shows no sharable
     * layout before capturing img_cardLayout. The same per-holder lastPosition rule governs its
     * fade-in.
     */
    class ImageCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: LatestEntriesPresenter,
            offset: Int
        ) {
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            val defaultRandomColor = colors[Random().nextInt(colors.size)]
            var defaultRandomColor1 = colors[Random().nextInt(colors.size)]

            while (defaultRandomColor1 == defaultRandomColor)
                defaultRandomColor1 = colors[Random().nextInt(colors.size)]

            // The same single-slot rule as the plain card applies: any upvote hides the favourite
            // group. The upvote icon follows the stored upvote list whenever that list can be
            // read.
            if (repository.upvote > 0) {
                containerView.img_upvote_ll.visibility = View.VISIBLE
                containerView.img_favorite_ll.visibility = View.GONE
                containerView.img_upvote_count.text =
                    NumberFormatter.formatNumber(repository.upvote)
                try {
                    val upVoteCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    containerView.img_upvote_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            if (upVoteCaptionsOid.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp
                            else R.drawable.ic_like_border_24dp
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.img_favorite_ll.visibility = View.VISIBLE
                containerView.img_upvote_ll.visibility = View.GONE
                containerView.img_favorite_count.text =
                    NumberFormatter.formatNumber(repository.favourites)
            }
            // As in the plain card, a URL of one character or less hides the blurred image.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.img_def_image.visibility = View.VISIBLE
                loadImageWithBlurEffect(
                    containerView.img_def_image,
                    repository.imageUrlApp,
                    context
                )
            } else
                containerView.img_def_image.visibility = View.GONE

            // Here the optional rows are reset after the counters and image rather than first, but
            // still before the follow and moderation branches that may show them.
            containerView.img_followingText.visibility=View.GONE
            containerView.img_followText.visibility=View.GONE
            containerView.img_commentText.visibility=View.GONE
            containerView.img_commentStatus.visibility=View.GONE
            containerView.img_postView.visibility=View.GONE
            // Follow controls appear only for non-anonymous users and only when the contributor
            // has a uid. isFollowing chooses between the two labels.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                if(!repository.contributorUid.isNullOrEmpty()){
                    containerView.img_dpLayout.visibility=View.VISIBLE
                    if (repository.isFollowing)
                        containerView.img_followingText.visibility=View.VISIBLE
                    else
                        containerView.img_followText.visibility=View.VISIBLE
                }else{
                    containerView.img_dpLayout.visibility=View.GONE
                }
            }
            // The favourite icon follows the stored favourites list even while the favourite group
            // is hidden, so it is correct if the group shows later.
            try {
                val favCaptionsOid =
                    getAppDatabase(context).captionDao().getUserDetails().userFavourites
                if (favCaptionsOid.any { it.captionId == repository.captionId })
                    containerView.img_favorite_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext, R.drawable.ic_favourite_red_icon
                        )
                    )
                else {
                    containerView.img_favorite_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext, R.drawable.ic_favorite_
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The name is set before the fixed-handle check. The fixed handle is therefore shown
            // through the same '@' normalisation, not from a hard-coded string.
            containerView.img_contributorName.text = "@" + (repository.contributorLink).replace("@", "")
            // The fixed handle gets the bundled icon and skips moderation. Any other contributor
            // needs contributorIdentity for both the avatar and the badge.
            if (repository.contributorLink == "captionplusapp")
                containerView.img_userDp.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.caption_icon_round)
                )
            else if (repository.contributorIdentity != null) {
                loadRound(
                    containerView.img_userDp,
                    repository.contributorIdentity,
                    context
                )
                try {
                    val userDetails =
                        getAppDatabase(context).captionDao().getUserDetails()
                    // The badge appears only on the author's own captions. Rejected and suspended
                    // share the rejected colour and show the comment unless it is the "NA"
                    // sentinel, and pending shows the badge alone.
                    if (repository.contributor == userDetails.userGid) {
                        when (repository.status) {
                            "rejected" -> {
                                if (!repository.comment.contentEquals("NA")) {
                                    containerView.img_commentText.visibility = TextView.VISIBLE
                                    containerView.img_commentText.text = repository.comment
                                }

                                containerView.img_commentStatus.visibility = TextView.VISIBLE
                                containerView.img_commentStatus.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )
                                containerView.img_commentStatus.text =
                                    repository.status.capitalize()
                            }
                            "pending" -> {
                                containerView.img_commentText.visibility = TextView.GONE
                                containerView.img_commentStatus.visibility = TextView.VISIBLE
                                containerView.img_commentStatus.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.pending
                                    )
                                )
                                containerView.img_commentStatus.text =
                                    repository.status.capitalize()
                            }
                            "suspended" -> {
                                if (!repository.comment.contentEquals("NA")) {
                                    containerView.img_commentText.visibility = TextView.VISIBLE
                                    containerView.img_commentText.text = repository.comment
                                }
                                containerView.img_commentStatus.visibility = TextView.VISIBLE
                                containerView.img_commentStatus.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )
                                containerView.img_commentStatus.text =
                                    repository.status.capitalize()
                            }
                            else -> {
                                containerView.img_commentText.visibility = TextView.GONE
                                containerView.img_commentStatus.visibility = TextView.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The contest badge shows only when the adapter allows contest links. Otherwise it is
            // hidden for this item.
            if (repository.contest != null) {
                containerView.img_contestBadge.visibility = View.VISIBLE
                containerView.img_contestName.text = repository.contest!!.contestName

                if (isContestClickable)
                    containerView.img_contestBadge.setOnClickListener {
                        val intent = Intent(
                            context,
                            ContestDetailsActivity::class.java
                        ).putExtra("contest_id", repository.contest!!.contestId)
                        // Below API 21 the contest screen opens without shared elements. Above it,
                        // the img_ title and badge must match the transition names declared by
                        // ContestDetailsActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            context.startActivity(
                                intent,
                                ActivityOptions.makeSceneTransitionAnimation(
                                    context,
                                    Pair.create<View, String>(
                                        containerView.img_contestName,
                                        "contestTitleTrans"
                                    ),
                                    Pair.create<View, String>(
                                        containerView.img_contestBadge,
                                        context.resources.getString(R.string.contestBadgeTransition)
                                    )
                                ).toBundle()
                            )
                        else
                            context.startActivity(intent)
                    }

                else
                    containerView.img_contestBadge.visibility = View.GONE

                try {
                    // Image contest entries embed the post whose id is the second path segment
                    // after the prefix. For example, ".../reel/XYZ/" gives "XYZ". Any failure in
                    // parsing or loading is printed and the bind continues.
                    if (repository.contest!!.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp.isNotEmpty()) {
                            val arrayListOfStrings = mutableListOf<String>()
                            arrayListOfStrings.addAll(
                                repository.imageUrlApp.replace(
                                    "https://www.instagram.com/",
                                    ""
                                ).split("/")
                            )
                            containerView.img_postView.visibility = View.VISIBLE
                            loadInstagramPost(arrayListOfStrings[1], containerView.img_postView, context)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else
                containerView.img_contestBadge.visibility = View.GONE

            // The click already runs on the UI thread, where runOnUiThread executes its block at
            // once. The spinner therefore shows before the presenter call starts.
            containerView.img_dpLayout.setOnClickListener {
                if(repository.isFollowing.not()){
                    context.runOnUiThread { containerView.img_feed_following_progress.visibility=View.VISIBLE }
                    presenter.createFollower(
                        context, getAppDatabase(context).captionDao().getUserDetails().id,
                        repository.contributorUid, offset)
                }else{
                    context.runOnUiThread {  containerView.img_feed_following_progress.visibility=View.VISIBLE }
                    presenter.deleteFollower(
                        context, getAppDatabase(context).captionDao().getUserDetails().id,
                        repository.contributorUid, offset)
                }
            }

            // As in the plain card, two analytics events and a profile visit score come before the
            // profile opens.
            containerView.img_userDp.setOnClickListener {
                logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                updateProfileVisitedScore(
                    repository.captionId, context,
                    repository.contributor, repository.id
                )
                openInstagramProfile(
                    context,
                    repository.contributorLink
                )
            }
            // The favourite state is taken from the stored user when tapped. The icon, local
            // record, remote favourite and in-memory count all change together. Only an add
            // notifies the author.
            containerView.img_favorite_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    var favCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    var isFav = favCaptionsOid.any { it.captionId == repository.captionId }
                    if (isFav) {
                        containerView.img_favorite_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_favorite_
                            )
                        )
                        updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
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
                        updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            repository.contributor
                        )
                        // Removing a favourite lowers the in-memory count, for example from 5 to
                        // 4, so a later bind shows 4.
                        repository.favourites -= 1
                        containerView.img_favorite_count.text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.img_favorite_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_favourite_red_icon
                            )
                        )
                        updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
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
                        updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            repository.contributor
                        )
                        repository.favourites += 1
                        containerView.img_favorite_count.text =
                            NumberFormatter.formatNumber(repository.favourites)
                        sendNotificationToCaptionUser(
                            context, repository.captionId,
                            repository.id, "openLiked"
                        )
                    }
                    // Both favourite paths raise the same shared flag in Constants.
                    favouriteUpdated = true
                } else
                    showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )
            }
            // The upvote toggle mirrors the favourite toggle without a notification. A card whose
            // count falls to 0 keeps the upvote group visible until it is bound again.
            containerView.img_upvote_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    var upvoteCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    var isUpVote = upvoteCaptionsOid.any { it.captionId == repository.captionId }
                    if (isUpVote) {
                        containerView.img_upvote_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_like_border_24dp
                            )
                        )
                        updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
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
                        updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Remove",
                            repository.contributor
                        )
                        repository.upvote -= 1
                        containerView.img_upvote_count.text =
                            NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.img_upvote_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_likefilled_24dp
                            )
                        )
                        updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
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

                        updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Add",
                            repository.contributor
                        )
                        repository.upvote += 1
                        containerView.img_upvote_count.text =
                            NumberFormatter.formatNumber(repository.upvote)
                    }
                    favouriteUpdated = true
                } else
                    showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )
            }
            // The copy limit check and clipboard text match the plain card. The event is logged
            // first, then either the limit dialog or the copy, score, counter increment and author
            // notification.
            containerView.img_copy_icon.setOnClickListener {
                logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)
                if (SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > COPY_REWARDED_AD_COUNT)
                    showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            COPY_REWARDED_AD_PROMPT_TEXT,
                            ""
                        ), "infoDialog"
                    )
                else {
                    copyString(
                        context,
                        repository.caption + "\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )

                    updateCopiedScore(
                        repository.captionId, context,
                        repository.contributor, repository.id
                    )
                    // The shared copy counter in Prefs is the same key for all three caption card
                    // types, so copies from any card count toward one limit.
                    Prefs.putInt("captionCopyCount",Prefs.getInt("captionCopyCount",0)+1)

                    sendNotificationToCaptionUser(
                        context, repository.captionId,
                        repository.id, "openCopied"
                    )
                }
            }

            // The name tap reuses the avatar's click handler, so analytics and scoring run only
            // once, in that handler.
            containerView.img_contributorName.setOnClickListener { containerView.img_userDp.performClick() }

            // The shared elements are img_caption_desc and the name, using the same transition
            // names as the plain card.
            containerView.img_caption_desc.setOnClickListener {
                val intent = Intent(context, FullScreenCaptionActivity::class.java).putExtra("caption", repository)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            Pair.create<View, String>(
                                containerView.img_caption_desc,
                                context.resources.getString(R.string.caption_transition)
                            ),
                            Pair.create<View, String>(
                                containerView.img_contributorName,
                                context.resources.getString(R.string.author_transition)
                            )
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)
            }
            // Ownership against the stored userGid decides the delete, report and analytics items,
            // as on the plain card.
            containerView.img_menuOptions.setOnClickListener {
                val menu = PopupMenu(context, containerView.img_menuOptions)
                menu.inflate(R.menu.menu_caption)
                if (repository.contributor == getAppDatabase(context).captionDao()
                        .getUserDetails().userGid
                ) {
                    if (repository.status == "approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible=true
                    menu.menu.findItem(R.id.menu_delete).isVisible=true
                    menu.menu.findItem(R.id.menu_report).isVisible=false
                }

                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_useInPost -> {
                            val designTemplatesDialog =
                                DesignTemplatesDialog.getInstance("Post", repository.caption)
                            designTemplatesDialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            val designTemplatesDialog =
                                DesignTemplatesDialog.getInstance("Story", repository.caption)
                            designTemplatesDialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_report -> {
                            val dialog = ReportCaptionDialog.getInstance(repository.id)
                            dialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_analytics -> {
                            val dialog = CaptionStatsDialog.getInstance(repository)
                            dialog.show(context.supportFragmentManager, "")
                            true
                        }
                        // The delete callback again forwards the holder's adapterPosition at
                        // deletion time rather than the position the dialog was given.
                        R.id.menu_delete -> {
                            showFragment(
                                context.supportFragmentManager,
                                DeleteDialog.getInstance(
                                    adapterPosition,
                                    repository.captionId, repository.contributor,
                                    "deleteCaption",
                                    object : DeleteCaptionCallback {
                                        override fun onCaptionDeleted(position: Int) {
                                            captionCallback.onCaptionDeleted(adapterPosition)
                                        }
                                    }
                                ),"deleteCaptionFragment"
                            )
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }
            // This share path hides the tools and makes the name and menu INVISIBLE, which keeps
            // their space so the captured size matches the card. No sharable layout is switched
            // on. ImageCaptionSaveCallback receives this holder along with the bitmap of
            // img_cardLayout.
            containerView.img_share.setOnClickListener {
                val menu = PopupMenu(context, containerView.img_menuOptions)
                menu.inflate(R.menu.menu_share)
                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_share -> {
                            logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)
                            containerView.img_userLink.text =
                                "@" + repository.contributorLink

                            containerView.img_captionTools.visibility = View.GONE
                            containerView.img_contributorName.visibility = View.INVISIBLE
                            containerView.img_menuOptions.visibility = View.INVISIBLE
                            CustomToast.getInstance()
                                .setCustomToast(context.applicationContext, "Sharing...")
                            // The capture runs 100 ms later on the main thread's looper, so the
                            // bitmap reflects the views after the changes above.
                            Handler().postDelayed({
                                saveCroppedImage(
                                    ImageCaptionSaveCallback(context, repository, this@ImageCaptionViewHolder),
                                    context,
                                    listOf(viewToBitmap(containerView.img_cardLayout))
                                )
                            }, 100)
                            true
                        }
                        // The editor receives the same extras as from the plain card: caption,
                        // normalised credit, record id, captionId, contributor and category.
                        R.id.menu_edit_share -> {
                            context.startActivity(
                                Intent(
                                    context,
                                    CaptionEditorActivity::class.java
                                ).putExtra("caption", repository.caption)
                                    .putExtra(
                                        "caption_By",
                                        "@" + (repository.contributorLink).replace("@", "")
                                    )
                                    .putExtra(
                                        "caption_oid",
                                        repository.id
                                    ).putExtra(
                                        "caption_id",
                                        repository.captionId
                                    )
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                menu.show()

            }
            setAnimation(containerView, position)
        }

        private fun setAnimation(containerView: View, position: Int) {
            // The forward-only fade-in rule is the same as on the plain card, tracked per holder
            // instance.
            if (position > lastPosition) {
                ItemAnimation.animate(
                    containerView,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Binds a card that carries both an image and caption text, using views with the txt_img_ and
     * text_img_ prefixes. It mirrors the plain card: theme or random background, caption text,
     * counters, follow and moderation rows. Its share path shows txt_img_sharableLayout before
     * capturing txt_img_cardLayout. The fixed handle's name goes through the same '@'
     * normalisation as any other.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: LatestEntriesPresenter,
            offset: Int
        ) {
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)
            val defaultRandomColor = colors[Random().nextInt(colors.size)]
            var defaultRandomColor1 = colors[Random().nextInt(colors.size)]

            while (defaultRandomColor1 == defaultRandomColor)
                defaultRandomColor1 = colors[Random().nextInt(colors.size)]
            // The theme colour, when present, must be parseable by Color.parseColor. Otherwise the
            // second random pick, which always differs from the first, fills the GradientDrawable
            // background.
            if (repository.themeColor.isNullOrEmpty())
                (containerView.txt_img_caption_ll.background as GradientDrawable).setColor(defaultRandomColor1)
            else
                (containerView.txt_img_caption_ll.background as GradientDrawable).setColor(
                    Color.parseColor(repository.themeColor)
                )

            // text_img_caption_desc holds the caption and is also the shared element when the
            // full-screen view opens.
            containerView.text_img_caption_desc.text = repository.caption

            // An upvote count above zero puts the upvote group in the shared slot. Otherwise the
            // favourite group and its count appear.
            if (repository.upvote > 0) {
                containerView.txt_img_upvote_ll.visibility = View.VISIBLE
                containerView.txt_img_favorite_ll.visibility = View.GONE
                containerView.txt_img_upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
                try {
                    val upVoteCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    containerView.txt_img_upvote_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            if (upVoteCaptionsOid.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp
                            else R.drawable.ic_like_border_24dp
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.txt_img_favorite_ll.visibility = View.VISIBLE
                containerView.txt_img_upvote_ll.visibility = View.GONE
                containerView.txt_img_favorite_count.text =
                    NumberFormatter.formatNumber(repository.favourites)
            }
            // Only a URL longer than one character loads the blurred image; shorter or null values
            // hide it.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.txt_img_def_image.visibility = View.VISIBLE
                loadImageWithBlurEffect(
                    containerView.txt_img_def_image,
                    repository.imageUrlApp,
                    context
                )
            } else
                containerView.txt_img_def_image.visibility = View.GONE

            // All optional rows are cleared here, before the follow and moderation branches decide
            // which to show.
            containerView.txt_img_followingText.visibility=View.GONE
            containerView.txt_img_followText.visibility=View.GONE
            containerView.txt_img_commentText.visibility=View.GONE
            containerView.txt_img_commentStatus.visibility=View.GONE
            containerView.txt_img_postView.visibility=View.GONE
            // Follow controls need a non-anonymous login and a contributor uid. Otherwise the row
            // stays hidden or keeps its earlier visibility.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                if(!repository.contributorUid.isNullOrEmpty()){
                    containerView.txt_img_dpLayout.visibility=View.VISIBLE
                    if (repository.isFollowing)
                        containerView.txt_img_followingText.visibility=View.VISIBLE
                    else
                        containerView.txt_img_followText.visibility=View.VISIBLE
                }else{
                    containerView.txt_img_dpLayout.visibility=View.GONE
                }
            }
            try {
                val favCaptionsOid =
                    getAppDatabase(context).captionDao().getUserDetails().userFavourites
                if (favCaptionsOid.any { it.captionId == repository.captionId })
                    containerView.txt_img_favorite_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext, R.drawable.ic_favourite_red_icon
                        )
                    )
                else {
                    containerView.txt_img_favorite_icon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext, R.drawable.ic_favorite_
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            containerView.txt_img_contributorName.text = "@" + (repository.contributorLink).replace("@", "")
            // The fixed handle gets the bundled round icon. Other contributors need
            // contributorIdentity before the avatar loads or any moderation badge is considered.
            if (repository.contributorLink == "captionplusapp")
                containerView.txt_img_userDp.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.caption_icon_round)
                )
            else if (repository.contributorIdentity != null) {
                loadRound(
                    containerView.txt_img_userDp,
                    repository.contributorIdentity,
                    context
                )
                try {
                    val userDetails =
                        getAppDatabase(context).captionDao().getUserDetails()
                    // Only the caption's author, matched by userGid, sees the moderation badge and
                    // the reviewer comment.
                    if (repository.contributor == userDetails.userGid) {
                        when (repository.status) {
                            "rejected" -> {
                                if (!repository.comment.contentEquals("NA")) {
                                    containerView.txt_img_commentText.visibility = TextView.VISIBLE
                                    containerView.txt_img_commentText.text = repository.comment
                                }

                                containerView.txt_img_commentStatus.visibility = TextView.VISIBLE
                                containerView.txt_img_commentStatus.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )
                                containerView.txt_img_commentStatus.text =
                                    repository.status.capitalize()
                            }
                            "pending" -> {
                                containerView.txt_img_commentText.visibility = TextView.GONE
                                containerView.txt_img_commentStatus.visibility = TextView.VISIBLE
                                containerView.txt_img_commentStatus.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.pending
                                    )
                                )
                                containerView.txt_img_commentStatus.text =
                                    repository.status.capitalize()
                            }
                            "suspended" -> {
                                if (!repository.comment.contentEquals("NA")) {
                                    containerView.txt_img_commentText.visibility = TextView.VISIBLE
                                    containerView.txt_img_commentText.text = repository.comment
                                }
                                containerView.txt_img_commentStatus.visibility = TextView.VISIBLE
                                containerView.txt_img_commentStatus.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )
                                containerView.txt_img_commentStatus.text =
                                    repository.status.capitalize()
                            }
                            else -> {
                                containerView.txt_img_commentText.visibility = TextView.GONE
                                containerView.txt_img_commentStatus.visibility = TextView.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (repository.contest != null) {
                containerView.txt_img_contestBadge.visibility = View.VISIBLE
                containerView.txt_img_contestName.text = repository.contest!!.contestName

                // When the adapter disallows contest links, the badge is hidden even though the
                // contest name was just set.
                if (isContestClickable)
                    containerView.txt_img_contestBadge.setOnClickListener {
                        val intent = Intent(
                            context,
                            ContestDetailsActivity::class.java
                        ).putExtra("contest_id", repository.contest!!.contestId)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            context.startActivity(
                                intent,
                                ActivityOptions.makeSceneTransitionAnimation(
                                    context,
                                    Pair.create<View, String>(
                                        containerView.txt_img_contestName,
                                        "contestTitleTrans"
                                    ),
                                    Pair.create<View, String>(
                                        containerView.txt_img_contestBadge,
                                        context.resources.getString(R.string.contestBadgeTransition)
                                    )
                                ).toBundle()
                            )
                        else
                            context.startActivity(intent)
                    }

                else
                    containerView.txt_img_contestBadge.visibility = View.GONE

                try {
                    // The embed id is the second path segment after the prefix is removed; for
                    // example, ".../p/ID/" gives "ID".
                    if (repository.contest!!.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp.isNotEmpty()) {
                            val arrayListOfStrings = mutableListOf<String>()
                            arrayListOfStrings.addAll(
                                repository.imageUrlApp.replace(
                                    "https://www.instagram.com/",
                                    ""
                                ).split("/")
                            )
                            containerView.txt_img_postView.visibility = View.VISIBLE
                            loadInstagramPost(arrayListOfStrings[1], containerView.txt_img_postView, context)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else
                containerView.txt_img_contestBadge.visibility = View.GONE

            // The follow state and progress spinner are handled as on the image card. The
            // presenter receives the stored user's id, the contributor's uid and the adapter's
            // offset.
            containerView.txt_img_dpLayout.setOnClickListener {
                if(repository.isFollowing.not()){
                    context.runOnUiThread { containerView.txt_img_feed_following_progress.visibility=View.VISIBLE }
                    presenter.createFollower(
                        context, getAppDatabase(context).captionDao().getUserDetails().id,
                        repository.contributorUid, offset)
                }else{
                    context.runOnUiThread {  containerView.txt_img_feed_following_progress.visibility=View.VISIBLE }
                    presenter.deleteFollower(
                        context, getAppDatabase(context).captionDao().getUserDetails().id,
                        repository.contributorUid, offset)
                }
            }

            containerView.txt_img_userDp.setOnClickListener {
                logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                updateProfileVisitedScore(
                    repository.captionId, context,
                    repository.contributor, repository.id
                )
                openInstagramProfile(
                    context,
                    repository.contributorLink
                )
            }
            // A favourite tap reads the current state from the stored user, flips the icon,
            // updates local and remote data, and moves the in-memory count by one.
            containerView.txt_img_favorite_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    var favCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    var isFav = favCaptionsOid.any { it.captionId == repository.captionId }
                    if (isFav) {
                        containerView.txt_img_favorite_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_favorite_
                            )
                        )
                        updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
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
                        updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            repository.contributor
                        )
                        repository.favourites -= 1
                        containerView.txt_img_favorite_count.text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.txt_img_favorite_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_favourite_red_icon
                            )
                        )
                        updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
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
                        updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            repository.contributor
                        )
                        repository.favourites += 1
                        containerView.txt_img_favorite_count.text =
                            NumberFormatter.formatNumber(repository.favourites)
                        sendNotificationToCaptionUser(
                            context, repository.captionId,
                            repository.id, "openLiked"
                        )
                    }
                    favouriteUpdated = true
                } else
                    showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )
            }
            // An upvote tap uses the upvote list and handlers and sends no notification.
            containerView.txt_img_upvote_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    var upvoteCaptionsOid =
                        getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    var isUpVote = upvoteCaptionsOid.any { it.captionId == repository.captionId }
                    if (isUpVote) {
                        containerView.txt_img_upvote_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_like_border_24dp
                            )
                        )
                        updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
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
                        updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Remove",
                            repository.contributor
                        )
                        repository.upvote -= 1
                        containerView.txt_img_upvote_count.text =
                            NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.txt_img_upvote_icon.setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext, R.drawable.ic_likefilled_24dp
                            )
                        )
                        updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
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

                        updateUpVoteCaption(
                            context,
                            repository.captionId, repository.id, "Add",
                            repository.contributor
                        )
                        repository.upvote += 1
                        containerView.txt_img_upvote_count.text =
                            NumberFormatter.formatNumber(repository.upvote)
                    }
                    favouriteUpdated = true
                } else
                    showFragment(
                        context.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG
                    )
            }
            // Copy follows the same limit rule, so copies from all card types advance one shared
            // counter.
            containerView.txt_img_copy_icon.setOnClickListener {
                logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)
                if (SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > COPY_REWARDED_AD_COUNT)
                    showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            COPY_REWARDED_AD_PROMPT_TEXT,
                            ""
                        ), "infoDialog"
                    )
                else {
                    copyString(
                        context,
                        repository.caption + "\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )

                    updateCopiedScore(
                        repository.captionId, context,
                        repository.contributor, repository.id
                    )
                    Prefs.putInt("captionCopyCount",Prefs.getInt("captionCopyCount",0)+1)

                    sendNotificationToCaptionUser(
                        context, repository.captionId,
                        repository.id, "openCopied"
                    )
                }
            }

            containerView.txt_img_contributorName.setOnClickListener { containerView.txt_img_userDp.performClick() }

            containerView.text_img_caption_desc.setOnClickListener {
                val intent = Intent(context, FullScreenCaptionActivity::class.java).putExtra("caption", repository)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            Pair.create<View, String>(
                                containerView.text_img_caption_desc,
                                context.resources.getString(R.string.caption_transition)
                            ),
                            Pair.create<View, String>(
                                containerView.txt_img_contributorName,
                                context.resources.getString(R.string.author_transition)
                            )
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)
            }
            // The menu items depend on ownership and approval exactly as on the other caption
            // cards.
            containerView.txt_img_menuOptions.setOnClickListener {
                val menu = PopupMenu(context, containerView.txt_img_menuOptions)
                menu.inflate(R.menu.menu_caption)
                if (repository.contributor == getAppDatabase(context).captionDao()
                        .getUserDetails().userGid
                ) {
                    if (repository.status == "approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible=true
                    menu.menu.findItem(R.id.menu_delete).isVisible=true
                    menu.menu.findItem(R.id.menu_report).isVisible=false
                }

                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_useInPost -> {
                            val designTemplatesDialog =
                                DesignTemplatesDialog.getInstance("Post", repository.caption)
                            designTemplatesDialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            val designTemplatesDialog =
                                DesignTemplatesDialog.getInstance("Story", repository.caption)
                            designTemplatesDialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_report -> {
                            val dialog = ReportCaptionDialog.getInstance(repository.id)
                            dialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_analytics -> {
                            val dialog = CaptionStatsDialog.getInstance(repository)
                            dialog.show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_delete -> {
                            showFragment(
                                context.supportFragmentManager,
                                DeleteDialog.getInstance(
                                    adapterPosition,
                                    repository.captionId, repository.contributor,
                                    "deleteCaption", object : DeleteCaptionCallback {
                                        override fun onCaptionDeleted(position: Int) {
                                            captionCallback.onCaptionDeleted(adapterPosition)
                                        }
                                    }
                                ),"deleteCaptionFragment"
                            )
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }
            // The share capture hides the tools, makes the name and menu INVISIBLE, shows
            // txt_img_sharableLayout, and captures txt_img_cardLayout 100 ms later into
            // ImageTextCaptionSaveCallback with this holder.
            containerView.txt_img_share.setOnClickListener {
                val menu = PopupMenu(context, containerView.txt_img_menuOptions)
                menu.inflate(R.menu.menu_share)
                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_share -> {
                            logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)
                            containerView.txt_img_userLink.text =
                                "@" + repository.contributorLink

                            containerView.txt_img_captionTools.visibility = View.GONE
                            containerView.txt_img_contributorName.visibility = View.INVISIBLE
                            containerView.txt_img_sharableLayout.visibility = View.VISIBLE
                            containerView.txt_img_menuOptions.visibility = View.INVISIBLE
                            CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")
                            Handler().postDelayed({
                                saveCroppedImage(
                                    ImageTextCaptionSaveCallback(context, repository, this@ImageTextCaptionViewHolder),
                                    context, listOf(viewToBitmap(containerView.txt_img_cardLayout)))
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            context.startActivity(
                                Intent(
                                    context,
                                    CaptionEditorActivity::class.java
                                ).putExtra("caption", repository.caption)
                                    .putExtra(
                                        "caption_By",
                                        "@" + (repository.contributorLink).replace("@", "")
                                    )
                                    .putExtra(
                                        "caption_oid",
                                        repository.id
                                    ).putExtra(
                                        "caption_id",
                                        repository.captionId
                                    )
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                menu.show()
            }
            setAnimation(containerView, position)
        }

        private fun setAnimation(containerView: View, position: Int) {
            // Fades in only when bound to a position higher than any this holder has shown before.
            if (position > lastPosition) {
                ItemAnimation.animate(
                    containerView,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Binds the inline card where the user completes a contest caption and submits it. Binding
     * writes the card's position into the shared POSITION_FOR_CAPTION_COMPLETION and restores
     * typed text from TEXT_FOR_CAPTION_COMPLETION. With two such cards, the one bound later
     * decides the position. Submission runs in a coroutine on the IO dispatcher, and
     * setUserNameAndDp can refresh the user row from any thread.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
    {
        private var lastPosition = -1
        @SuppressLint("SetTextI18n")
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback
        ) {
            // The contest card's caption field serves as the title here, and again as the starting
            // text of the editor when no typed text is saved.
            containerView.completeContestTitle.text = repository.caption
            // Every bind overwrites this global, so it always names the completion card bound most
            // recently.
            POSITION_FOR_CAPTION_COMPLETION=position
            // Restore text the user already typed for this card, if any
            if (TEXT_FOR_CAPTION_COMPLETION.isNotEmpty())
                containerView.completeContestCaption.setText(TEXT_FOR_CAPTION_COMPLETION)
            else
                containerView.completeContestCaption.setText(repository.caption)

            // Debug logging of the shared position and text under the tag "Dp ".
            Log.d("Dp ", "insta adapter position" + POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + TEXT_FOR_CAPTION_COMPLETION)


            // A URL longer than one character shows the blurred image. There is no else branch, so
            // the image's visibility is not changed otherwise.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.def_image.visibility = View.VISIBLE
                loadImageWithBlurEffect(
                    containerView.def_image,
                    repository.imageUrlApp,
                    context
                )
            }


            // The user row shows the stored user's Instagram name and picture, not the contest
            // author's. If reading fails, it is printed and the row keeps its old content.
            try {
                val userDetails =
                    getAppDatabase(context).captionDao().getUserDetails()
                containerView.userName.text = userDetails.userNameInsta
                loadRound(containerView.completionAvatar,userDetails.userDp,context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Submitting reads the typed text and the displayed user name at tap time. The
            // keyboard is hidden and the button is replaced by the progress bar before the
            // background work starts.
            containerView.submitBtn.setOnClickListener {
                // The keyboard is hidden only when the input method reports it is accepting text.
                // The window token comes from whichever view has focus, and is null when nothing
                // does.
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isAcceptingText) {
                    val view = context.currentFocus
                    imm.hideSoftInputFromWindow(view?.windowToken, 0)
                }
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift. Nothing in this holder makes the button visible again.
                containerView.submitBtn.visibility=View.INVISIBLE
                containerView.completeCaptionProgressBar.visibility=View.VISIBLE
                // The contest id is passed even when contest is null, as a null String. Language
                // and subcategory go in as empty strings.
                submitContribution(
                    context,
                    repository.contest?.id,
                    containerView.completeContestCaption.text.toString(),
                    "",
                    repository.categoryName,
                    "",
                    containerView.userName.text.toString()
                )
            }

            // The arrow opens the full completion screen with the contest id and the contest name
            // as "contest_body". Both are null if the item has no contest.
            containerView.arrow_go.setOnClickListener {
                context.startActivity(
                    Intent(context, CompleteContestActivity::class.java).putExtra(
                        "contest_id",
                        repository.contest?.id
                    ).putExtra(
                        "contest_body",
                        repository.contest?.contestName
                    )
                )
            }
            setAnimation(containerView, position)
        }

        // Moves the submission onto the IO dispatcher in GlobalScope, so it is not tied to the
        // activity's or the holder's lifetime. The work goes to the six-argument
        // submitContribution, which receives this holder, the caption, the context, the category,
        // the contributor name and the contest id, in that order.
        private fun submitContribution(
            context: FragmentActivity,
            contestId: String?,
            caption: String,
            language: String,
            contestCategoryName: String,
            subcategory: String,
            contributorName: String
        ) {
            GlobalScope.launch(Dispatchers.IO) {
                submitContribution(
                    this@CompleteCaptionContestViewHolder,
                    caption,
                    context,
                    contestCategoryName,
                    contributorName,
                    contestId
                )
            }
        }

        // Refreshes the user row from the stored user. The read happens on the calling thread, and
        // the view updates are posted through runOnUiThread, so callers may invoke it from a
        // background thread. A failed read is only printed, and no UI update is posted.
        fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val userData =
                    getAppDatabase(context).captionDao().getUserDetails()
                context.runOnUiThread {
                    containerView.userName.text = userData.userNameInsta
                    loadRound(
                        containerView.completionAvatar,
                        userData.userDp,
                        context
                    )
                    Log.d("Dp ", "insta " + userData.userNameInsta)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The fade-in follows the same forward-only lastPosition rule as the caption cards.
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(
                    containerView,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Shows a Google Mobile Ads native ad inside the nativeUnifiedAd view. The asset views are
     * registered and filled first, and setNativeAd is called last, because the SDK tracks
     * impressions and clicks on the views registered at that point.
     */
    class AdmobViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private var lastPosition = -1

        fun populateUnifiedAd(unifiedAd: NativeAd?) {
            // With no loaded ad, nothing is filled and adCard keeps its current visibility; only
            // the animation runs.
            if (unifiedAd != null) {
                // Each asset view is registered on the native ad view before its content is set.
                // The casts below then read back those same views, which must be a TextView, a
                // TextView and a Button.
                containerView.nativeUnifiedAd.setHeadlineView(containerView.nativeUnifiedAd.findViewById(R.id.appinstall_headline))
                containerView.nativeUnifiedAd.setBodyView(containerView.nativeUnifiedAd.findViewById(R.id.body))
                containerView.nativeUnifiedAd.setIconView(containerView.nativeUnifiedAd.findViewById(R.id.appinstall_app_icon))
                containerView.nativeUnifiedAd.setMediaView(containerView.nativeUnifiedAd.findViewById(R.id.appinstall_media))
                containerView.nativeUnifiedAd.setCallToActionView(containerView.nativeUnifiedAd.findViewById(R.id.callToAction))

                (containerView.nativeUnifiedAd.headlineView as TextView).text = unifiedAd.headline
                (containerView.nativeUnifiedAd.bodyView as TextView).text = unifiedAd.body
                (containerView.nativeUnifiedAd.callToActionView as Button).text = unifiedAd.callToAction

                try {
                    // The icon is optional: icon?.run skips an ad without one, and a failed cast
                    // is printed instead of ending the bind.
                    unifiedAd.icon?.run {
                        (containerView.nativeUnifiedAd.iconView as ImageView).setImageDrawable(drawable)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // The media view is looked up again to apply CENTER_CROP and then registered a
                    // second time, so the ad view holds the configured instance.
                    val mediaView: MediaView = containerView.nativeUnifiedAd.findViewById(R.id.appinstall_media)
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.nativeUnifiedAd.setMediaView(mediaView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The card becomes visible only after every asset is in place, just before the ad
                // is attached.
                containerView.adCard.visibility = View.VISIBLE
                containerView.nativeUnifiedAd.setNativeAd(unifiedAd)
            }
            // adapterPosition is read here instead of a passed position. It is taken during the
            // bind, when the holder already has a position.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(
                    containerView,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Shows an Audience Network native ad by building a fresh ad layout inside nativeAdLayout on
     * every bind and registering the shared ad object with it. A null ad leaves the container as
     * it was, and only the animation runs.
     */
    class AudienceNetworkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private var lastPosition = -1

        fun populateUnifiedAd(context: Context,nativeAd: com.facebook.ads.NativeAd?) {
            if(nativeAd!=null){
                // Every ad slot uses the same ad object, so any earlier registration, possibly on
                // another holder's view, is released before the ad is registered here.
                nativeAd.unregisterView()
                // The layout is inflated against nativeAdLayout for its layout params but not
                // attached. removeAllViews then ensures the container holds exactly this one
                // child.
                val adView = LayoutInflater.from(context).inflate(R.layout.custom_audience_network_layout, containerView.nativeAdLayout, false)
                containerView.nativeAdLayout.removeAllViews()
                containerView.nativeAdLayout.addView(adView)

                // The ad choices view is inserted at index 0 of its container, ahead of any
                // children the layout already declares there.
                val adOptionsView = AdOptionsView(context, nativeAd, containerView.nativeAdLayout)
                adView.findViewById<LinearLayout>(R.id.ad_choices_container).addView(adOptionsView, 0)

                val nativeAdIcon = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_app_icon)
                val nativeAdTitle = adView.findViewById<TextView>(R.id.appinstall_headline)
                val nativeAdMedia = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
                val nativeAdSponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction = adView.findViewById<Button>(R.id.callToAction)

                // INVISIBLE keeps the call-to-action's space when the ad has no action, so the
                // card's size stays the same either way.
                nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                nativeAdCallToAction.text = nativeAd.adCallToAction
                containerView.adCard.visibility= View.VISIBLE
                nativeAdTitle.text = nativeAd.advertiserName
                nativeAdSponsoredLabel.text = nativeAd.sponsoredTranslation

                // Only the title and the call-to-action are passed as clickable. The media and
                // icon views go to registerViewForInteraction in their own parameters.
                val clickableViews = ArrayList<View>()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                nativeAd.registerViewForInteraction(adView,nativeAdMedia,nativeAdIcon,clickableViews)
            }
            // The animation uses adapterPosition under the same forward-only rule as the other
            // holders.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(containerView: View, position: Int) {
            // This holder fades in only on its first bind or when bound to a higher position than
            // before.
            if (position > lastPosition) {
                ItemAnimation.animate(
                    containerView,
                    if (Prefs.getBoolean("onAttach", false)) position else -1,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }
}
