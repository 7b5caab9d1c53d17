/*
 * Renders a mixed RecyclerView feed of plain caption cards, image caption cards,
 * caption-completion contest cards and native ad cards from one list of CaptionData.
 * getItemViewType maps each item's cardType to a view type, onCreateViewHolder inflates the
 * matching layout and holder class, and onBindViewHolder first tells the bottom-reached listener
 * the position, then hands the item to that holder. The two caption holders read the signed-in
 * user's favourites, upvotes and gid from the local app database while binding, and attach click
 * handlers that change local and remote scores, open other screens or show dialogs. Ad rows are
 * filled from ad objects held in Constants rather than from the list item, and flags and counters
 * in Constants and Prefs carry state between rows and screens.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution.follow

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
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
import kotlinx.android.synthetic.main.layout_caption_ad_admob.view.*
import kotlinx.android.synthetic.main.item_feed_captions_to_follow.view.def_image
import kotlinx.android.synthetic.main.layout_caption_ad_admob.view.adCard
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
import fenvolor.com.captionplus.ui.dialogs.contribution.ContributionPresenter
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
 * captions is only read by this class: rows are not added or removed here, though single
 * CaptionData objects are changed in place when favourite or upvote counts move. context must be a
 * FragmentActivity because handlers show dialogs through its supportFragmentManager and start
 * activities with scene transitions. offset plays no part in layout; it is passed unchanged to the
 * presenter's follow and unfollow calls. isContestClickable decides whether contest badges stay
 * visible and open contest details.
 */
class CaptionsToFollowAdapter(private val captions: List<CaptionData>,
                              private val context: FragmentActivity, private val isContestClickable: Boolean,
                              private val callback: OnBottomReachedListener, private val captionCallback: DeleteCaptionCallback, private val presenter: ContributionPresenter, val offset: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Plain caption card. bindData resets the conditional views, fills text, counters, icons and
     * images from the CaptionData, then sets the click listeners again on each bind, so their
     * lambdas capture the item now shown rather than the one this recycled holder showed before.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Highest position this holder instance has animated. It belongs to the holder, not the
         * adapter, so each recycled holder compares only against positions it has itself been
         * bound to.
         */
        private var lastPosition = -1
        /**
         * Order matters here: the visibility resets come first so that the later branches, which
         * only switch views on, start from a hidden state, and the listeners are attached after
         * the data so they act on this repository.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean
                     , captionCallback: DeleteCaptionCallback, presenter: ContributionPresenter, offset: Int) {
            // These five views are only made VISIBLE by later branches, so hiding them first
            // clears whatever the previous item bound to this holder displayed.
            containerView.followingText.visibility = View.GONE
            containerView.followText.visibility = View.GONE
            containerView.commentText.visibility = View.GONE
            containerView.commentStatus.visibility = View.GONE
            containerView.postView.visibility = View.GONE
            val rnd = Random()
            // bgIndex and textIndex hold colour ints taken from the caption_bg_colors resource
            // array, not array indexes; textIndex becomes the card fill when the caption has no
            // theme colour.
            val colorArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val bgIndex = colorArray!![rnd.nextInt(colorArray.size)]
            var textIndex = colorArray[rnd.nextInt(colorArray.size)]
            // draw again until the second colour differs from the first
            while (textIndex == bgIndex) {
                textIndex = colorArray[rnd.nextInt(colorArray.size)]
            }
            // A stored themeColor overrides the random colour and must be a string
            // Color.parseColor accepts, such as #RRGGBB or #AARRGGBB. The cast requires
            // caption_ll's background to be a GradientDrawable so its fill colour can be set
            // directly.
            if (repository.themeColor.isNullOrEmpty()) {
                (containerView.caption_ll.background as GradientDrawable).setColor(textIndex)
            } else {
                (containerView.caption_ll.background as GradientDrawable).setColor(Color.parseColor(repository.themeColor))
            }
            containerView.caption_desc.text = repository.caption
            // Only one counter is shown per card. A caption with at least one upvote shows the
            // upvote block; otherwise the favourite block. For example upvote 3 shows upvote_ll
            // with the formatted 3, while upvote 0 with favourites 7 shows favorite_ll with 7.
            if (repository.upvote > 0) {
                containerView.upvote_ll.visibility = View.VISIBLE
                containerView.favorite_ll.visibility = View.GONE
                containerView.upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.favorite_ll.visibility = View.VISIBLE
                containerView.upvote_ll.visibility = View.GONE
                containerView.favorite_count.text = NumberFormatter.formatNumber(repository.favourites)
            }
            // The blurred image is loaded only when imageUrlApp has two or more characters; null,
            // empty and single-character values hide def_image.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.def_image.visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.def_image, repository.imageUrlApp, context)
            } else {
                containerView.def_image.visibility = View.GONE
            }

            // Follow controls appear only for non-anonymous logins and only when the caption
            // carries a contributorUid; isFollowing then picks which of the two labels shows. For
            // anonymous logins dpLayout's visibility is not touched here.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.dpLayout.visibility = View.VISIBLE
                    if (repository.isFollowing) {
                        containerView.followingText.visibility = View.VISIBLE
                    } else {
                        containerView.followText.visibility = View.VISIBLE
                    }
                } else {
                    containerView.dpLayout.visibility = View.GONE
                }
            }
            // Icon state comes from the locally stored user record, not from the CaptionData: the
            // caption counts as liked or upvoted when its captionId appears in userFavourites or
            // userUpVotes. Any exception, for instance when no user record can be read, is printed
            // and leaves the icons as they were.
            try {
                val allFav: List<Favourite> = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                val liked: Boolean = allFav.any { it.captionId == repository.captionId }
                if (liked) {
                    containerView.favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
                val upvoted: Boolean = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes.any { it.captionId == repository.captionId }
                containerView.upvote_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, if (upvoted) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Captions from this fixed contributor link get the bundled round app icon and a fixed
            // display name instead of a loaded avatar.
            if (repository.contributorLink == "captionplusapp") {
                containerView.userDp.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.contributorName.text = "@demoofficial"
            } else {
                // Any @ in the stored link is removed and one is put in front, so a link stored as
                // name or @name both display as @name.
                containerView.contributorName.text = "@" + repository.contributorLink.replace("@", "")
                // Review status is shown only when an avatar identity exists and the caption
                // belongs to the viewer, found by comparing contributor with the stored userGid.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.userDp, repository.contributorIdentity, context)
                    try {
                        val userPrefGid = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid
                        if (repository.contributor == userPrefGid) {
                            // pending shows a status label in the pending colour; suspended and
                            // rejected share the rejected colour and also show the reviewer
                            // comment unless it is the literal NA; any other status hides both
                            // views. capitalize turns rejected into Rejected.
                            when (repository.status) {
                                "pending" -> {
                                    containerView.commentText.visibility = View.GONE
                                    containerView.commentStatus.visibility = View.VISIBLE
                                    containerView.commentStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.commentStatus.text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (repository.comment != "NA") {
                                        containerView.commentText.visibility = View.VISIBLE
                                        containerView.commentText.text = repository.comment
                                    }
                                    containerView.commentStatus.visibility = View.VISIBLE
                                    containerView.commentStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.commentStatus.text = repository.status.capitalize()
                                }
                                "rejected" -> {
                                    if (repository.comment != "NA") {
                                        containerView.commentText.visibility = View.VISIBLE
                                        containerView.commentText.text = repository.comment
                                    }
                                    containerView.commentStatus.visibility = View.VISIBLE
                                    containerView.commentStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.commentStatus.text = repository.status.capitalize()
                                }
                                else -> {
                                    containerView.commentText.visibility = View.GONE
                                    containerView.commentStatus.visibility = View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // A contest caption first shows the badge with the contest name; the else branch below
            // hides it again when contests are not clickable, so in that case only the Instagram
            // post preview can still appear.
            if (repository.contest != null) {
                val contest = repository.contest
                containerView.contestBadge.visibility = View.VISIBLE
                containerView.contestName.text = contest!!.contestName
                if (isContestClickable) {
                    // On API 21 and above the contest name and badge are passed as shared elements
                    // so ContestDetailsActivity can animate them from the card; older versions
                    // start it with no options.
                    containerView.contestBadge.setOnClickListener {
                        var intent = Intent(context, ContestDetailsActivity::class.java)
                        intent.putExtra("contest_id", repository.contest!!.contestId)
                        val p1: Pair<*, *> = Pair.create(containerView.contestName as View, "contestTitleTrans")
                        val p2: Pair<*, *> = Pair.create(containerView.contestBadge as View, context.resources.getString(R.string.contestBadgeTransition))
                        if (Build.VERSION.SDK_INT >= 21) {
                            // The unchecked casts turn the star-projected pairs into the
                            // Pair<View, String> type that makeSceneTransitionAnimation accepts.
                            val options = ActivityOptions.makeSceneTransitionAnimation(context, p1 as Pair<View, String>?, p2 as Pair<View, String>?).toBundle()
                            context.startActivity(intent, options)
                        } else {
                            context.startActivity(intent)
                        }
                    }

                } else {
                    containerView.contestBadge.visibility = View.GONE
                }
                try {
                    if (contest.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty()) {
                        val mediaLink = arrayListOf<String>()
                        mediaLink.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "").split("/"))
                        containerView.postView.visibility = View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(mediaLink[1], containerView.postView, context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                containerView.contestBadge.visibility = View.GONE
            }

            // Tapping the avatar area follows or unfollows the contributor through the presenter
            // depending on isFollowing, passing the local user id, the contributor's uid and the
            // adapter's offset. The progress spinner is shown here; nothing in this method hides
            // it or changes isFollowing.
            containerView.dpLayout.setOnClickListener {
                if (!repository.isFollowing) {
                    containerView.feed_following_progress.visibility = View.VISIBLE
                    val userId = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id
                    presenter.createFollower(context, userId, repository.contributorUid, offset, repository.contributorLink)
                } else {
                    containerView.feed_following_progress.visibility = View.VISIBLE
                    val userId = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id
                    presenter.deleteFollower(context, userId, repository.contributorUid, offset)
                }
            }

            // The avatar tap records two analytics events keyed by contributor link and by
            // category, raises the caption's profile-visited score, then opens the contributor's
            // Instagram profile.
            containerView.userDp.setOnClickListener {

                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId, context, repository.contributor, repository.id)
                Config.openInstagramProfile(context, repository.contributorLink)
            }
            // Liked state is read again from the database at tap time rather than from the icon,
            // so the toggle follows stored data. Removing sets the outline icon, deletes the
            // Favourite locally and remotely and lowers the count by one; adding does the reverse.
            // The count is written into the shared CaptionData, so a later rebind of this item
            // shows the new number. Anonymous users get the login dialog instead.
            containerView.favorite_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val allFav: List<Favourite> = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    var liked: Boolean = allFav.any { it.captionId == repository.captionId }
                    if (liked) {
                        containerView.favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        // The Favourite copies eleven caption fields so the local record can
                        // identify and show the caption without the feed list.
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id, "Remove", repository.contributor)
                        repository.favourites -= 1
                        containerView.favorite_count.text = NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id, "Add", repository.contributor)
                        repository.favourites += 1
                        containerView.favorite_count.text = NumberFormatter.formatNumber(repository.favourites)
                        // Only adding a favourite notifies the caption's author; removing one
                        // sends nothing.
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openLiked")
                    }
                    // Flag in Constants that other screens can check to learn that favourites or
                    // upvotes changed; it is set on both add and remove.
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            // Same toggle as favourites, but against userUpVotes and the upvote counter, and
            // adding an upvote sends no notification to the author.
            containerView.upvote_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val allFav: List<Favourite> = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    var liked: Boolean = allFav.any { it.captionId == repository.captionId }
                    if (liked) {
                        containerView.upvote_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id, "Remove", repository.contributor)
                        repository.upvote -= 1
                        containerView.upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.upvote_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id, "Add", repository.contributor)
                        repository.upvote += 1
                        containerView.upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            containerView.copy_icon.setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)
                // Copying is limited only when SHOW_COPY_REWARDED_AD is on, and the strict
                // greater-than lets one copy past the limit. With COPY_REWARDED_AD_COUNT 5, a
                // stored count of 5 still copies and becomes 6, and the next tap shows the limit
                // dialog.
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog");
                } else {
                    // The copied text credits the author: the caption, a blank line, then CC and @
                    // followed by contributorLink as stored, without stripping an @ it may already
                    // contain.
                    Config.copyString(context, repository.caption + "\n\nCC " + "@" + repository.contributorLink, "Caption copied")
                    CaptionScoreHandler.updateCopiedScore(repository.captionId, context, repository.contributor, repository.id)
                    // The counter lives under one Prefs key, so it is shared by every card and by
                    // both caption holders.
                    Prefs.putInt("captionCopyCount", (Prefs.getInt("captionCopyCount", 0) + 1));
                    CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openCopied")
                }
            }
            // Tapping the name reuses the avatar handler, so analytics, the score update and the
            // profile launch stay in one place.
            containerView.contributorName.setOnClickListener {
                containerView.userDp.performClick()
            }
            // The whole CaptionData goes into the intent, which needs it to be Parcelable or
            // Serializable; caption text and author name are the shared elements on API 21 and
            // above.
            containerView.caption_desc.setOnClickListener {
                var intent = Intent(context, FullScreenCaptionActivity::class.java)
                intent.putExtra("caption", repository)
                val p1: Pair<*, *> = Pair.create(containerView.caption_desc as View, context.resources.getString(R.string.caption_transition))
                val p2: Pair<*, *> = Pair.create(containerView.contributorName as View, context.resources.getString(R.string.author_transition))
                if (Build.VERSION.SDK_INT >= 21) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(context, p1 as Pair<View, String>?, p2 as Pair<View, String>?).toBundle()
                    context.startActivity(intent, options)
                } else {
                    context.startActivity(intent)
                }
            }
            // The menu is built on every tap so item visibility follows the current user. For the
            // viewer's own caption, delete is shown and report hidden, and analytics is shown only
            // when the status is approved; other captions keep the visibility defined in
            // menu_caption.
            containerView.menuOptions.setOnClickListener { view ->
                val popup = PopupMenu(context, containerView.menuOptions)
                popup.inflate(R.menu.menu_caption)
                val userPrefGid = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid
                if (repository.contributor == userPrefGid) {
                    when (repository.status) {
                        "approved" -> {
                            popup.menu.findItem(R.id.menu_analytics).isVisible = true
                        }
                    }
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }
                popup.setOnMenuItemClickListener { item: MenuItem? ->
                    when (item!!.itemId) {
                        R.id.menu_analytics -> {
                            CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_delete -> {
                            // adapterPosition is read when the item is chosen, and the listener
                            // wraps this holder so the callback later receives the holder's
                            // position at deletion time.
                            Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(adapterPosition, repository.captionId, repository.contributor, "deleteCaption", DeleteCaptionListener(captionCallback, this)), "deleteCaptionFragment")
                            true
                        }
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInPost -> {
                            DesignTemplatesDialog.getInstance("Post", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            containerView.share.setOnClickListener {

                // The share popup is anchored to menuOptions with Gravity.RIGHT, not to the share
                // button that was tapped.
                val shareMenu = PopupMenu(context, containerView.menuOptions, Gravity.RIGHT)
                shareMenu.inflate(R.menu.menu_share)

                shareMenu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)
                            // prepare the card for the snapshot that gets shared
                            containerView.userLink.text = "@" + repository.contributorLink
                            // captionTools is GONE, so the card shrinks, while contributorName and
                            // menuOptions are INVISIBLE and keep their space in the captured
                            // layout.
                            containerView.captionTools.visibility = View.GONE
                            containerView.contributorName.visibility = View.INVISIBLE
                            containerView.sharableLayout.visibility = View.VISIBLE
                            containerView.menuOptions.visibility = View.INVISIBLE
                            CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")
                            // The 100 ms delay lets a layout pass apply the visibility changes
                            // above before the card is drawn into a bitmap. The hidden views come
                            // back in ViewHolderSaveCallback, whether or not the save works.
                            android.os.Handler().postDelayed({
                                // viewToBitmap runs inside the delayed block, after the views are
                                // hidden, and the one-bitmap list is cropped and saved;
                                // ViewHolderSaveCallback receives this holder so it can restore
                                // the card.
                                SaveImageHelper.saveCroppedImage(ViewHolderSaveCallback(context, repository, this), context, listOf(Config.viewToBitmap(containerView.cardLayout)))
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // caption_By is normalised like the displayed name, so a link stored
                            // with or without @ arrives in the editor as @name.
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

                shareMenu.show()

            }
            // The animation runs last, after all content is set, so the fade shows the filled
            // card.
            setAnimation(containerView, position)
        }

        /**
         * Fades the item in only when it is bound at a higher position than this holder last
         * showed, so scrolling back up does not animate. For example a holder bound at 3 and then
         * at 1 skips the fade and keeps lastPosition 3. With the onAttach preference set, the
         * position is passed to ItemAnimation, otherwise -1.
         */
        private fun setAnimation(itemView: View, pos: Int) {
            if (pos > lastPosition) {

                ItemAnimation.animate(itemView, if (Prefs.getBoolean("onAttach", false)) pos else -1, ItemAnimation.FADE_IN)
                lastPosition = pos
            }
        }
    }

    /**
     * Image caption card. It uses the same flow as ViewHolder with the img_ views, except that
     * the contest and full-screen screens open without shared-element transitions.
     */
    class ImageCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Same role as lastPosition in ViewHolder, kept separately for each image caption holder.
         */
        private var lastPosition = -1
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean
                     , captionCallback: DeleteCaptionCallback, presenter: ContributionPresenter, offset: Int) {
            val rnd = Random()
            val colorArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val bgIndex = colorArray!![rnd.nextInt(colorArray.size)]
            var textIndex = colorArray[rnd.nextInt(colorArray.size)]
            while (textIndex == bgIndex) {
                textIndex = colorArray[rnd.nextInt(colorArray.size)]
            }
            // Here the caption text is set before the conditional img_ views are reset; they are
            // different views, so the order does not change the result.
            containerView.img_caption_desc.text = repository.caption
            containerView.img_followingText.visibility = View.GONE
            containerView.img_followText.visibility = View.GONE
            containerView.img_commentText.visibility = View.GONE
            containerView.img_commentStatus.visibility = View.GONE
            containerView.img_postView.visibility = View.GONE
            // Counter choice as in ViewHolder: upvote block when upvote is above zero, favourite
            // block otherwise.
            if (repository.upvote > 0) {
                containerView.img_upvote_ll.visibility = View.VISIBLE
                containerView.img_favorite_ll.visibility = View.GONE
                containerView.img_upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.img_favorite_ll.visibility = View.VISIBLE
                containerView.img_upvote_ll.visibility = View.GONE
                containerView.img_favorite_count.text = NumberFormatter.formatNumber(repository.favourites)
            }
            // Blurred image only for URLs of two or more characters; null, empty and
            // single-character values hide img_def_image.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.img_def_image.visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.img_def_image, repository.imageUrlApp, context)
            } else {
                containerView.img_def_image.visibility = View.GONE
            }

            // Follow labels appear only for non-anonymous logins with a contributorUid, as in
            // ViewHolder.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.img_dpLayout.visibility = View.VISIBLE
                    if (repository.isFollowing) {
                        containerView.img_followingText.visibility = View.VISIBLE
                    } else {
                        containerView.img_followText.visibility = View.VISIBLE
                    }
                } else {
                    containerView.img_dpLayout.visibility = View.GONE
                }
            }
            // Icons reflect whether captionId is in the stored favourites and upvotes; a failed
            // read is printed and leaves the icons unchanged.
            try {
                val allFav: List<Favourite> = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                val liked: Boolean = allFav.any { it.captionId == repository.captionId }
                if (liked) {
                    containerView.img_favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.img_favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
                val upvoted: Boolean = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes.any { it.captionId == repository.captionId }
                containerView.img_upvote_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, if (upvoted) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Fixed contributor link gets the bundled icon and fixed name; other links are shown
            // with exactly one leading @.
            if (repository.contributorLink == "captionplusapp") {
                containerView.img_userDp.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.img_contributorName.text = "@demoofficial"
            } else {
                containerView.img_contributorName.text = "@" + repository.contributorLink.replace("@", "")
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.img_userDp, repository.contributorIdentity, context)
                    try {
                        // Status is shown only on the viewer's own captions, compared through the
                        // stored userGid.
                        val userPrefGid = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid
                        if (repository.contributor == userPrefGid) {
                            // pending uses the pending colour and hides the comment; suspended and
                            // rejected use the rejected colour and show the comment unless it is
                            // NA; other statuses hide both.
                            when (repository.status) {
                                "pending" -> {
                                    containerView.img_commentText.visibility = View.GONE
                                    containerView.img_commentStatus.visibility = View.VISIBLE
                                    containerView.img_commentStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.img_commentStatus.text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (repository.comment != "NA") {
                                        containerView.img_commentText.visibility = View.VISIBLE
                                        containerView.img_commentText.text = repository.comment
                                    }
                                    containerView.img_commentStatus.visibility = View.VISIBLE
                                    containerView.img_commentStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.img_commentStatus.text = repository.status.capitalize()
                                }
                                "rejected" -> {
                                    if (repository.comment != "NA") {
                                        containerView.img_commentText.visibility = View.VISIBLE
                                        containerView.img_commentText.text = repository.comment
                                    }
                                    containerView.img_commentStatus.visibility = View.VISIBLE
                                    containerView.img_commentStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.img_commentStatus.text = repository.status.capitalize()
                                }
                                else -> {
                                    containerView.img_commentText.visibility = View.GONE
                                    containerView.img_commentStatus.visibility = View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            if (repository.contest != null) {
                val contest = repository.contest
                containerView.img_contestBadge.visibility = View.VISIBLE
                containerView.img_contestName.text = contest!!.contestName
                if (isContestClickable) {
                    containerView.img_contestBadge.setOnClickListener {
                        var intent = Intent(context, ContestDetailsActivity::class.java)
                        intent.putExtra("contest_id", repository.contest!!.contestId)
                        val p1: Pair<*, *> = Pair.create(containerView.img_contestName as View, "contestTitleTrans")
                        val p2: Pair<*, *> = Pair.create(containerView.img_contestBadge as View, context.resources.getString(R.string.contestBadgeTransition))
                        context.startActivity(intent)
                    }

                } else {
                    containerView.img_contestBadge.visibility = View.GONE
                }
                try {
                    // Same post id extraction as in ViewHolder: the path segment after the first
                    // slash, with a short URL caught and printed.
                    if (contest.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty()) {
                        val mediaLink = arrayListOf<String>()
                        mediaLink.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "").split("/"))
                        containerView.img_postView.visibility = View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(mediaLink[1], containerView.img_postView, context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                containerView.img_contestBadge.visibility = View.GONE
            }

            // Click handlers already run on the main thread, so runOnUiThread shows the spinner at
            // once; the follow or unfollow call then goes to the presenter as in ViewHolder.
            containerView.img_dpLayout.setOnClickListener {
                if (!repository.isFollowing) {
                    context.runOnUiThread {
                        containerView.img_feed_following_progress.visibility = View.VISIBLE
                    }
                    val userId = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id
                    presenter.createFollower(context, userId, repository.contributorUid, offset, repository.contributorLink)
                } else {
                    context.runOnUiThread {
                        containerView.img_feed_following_progress.visibility = View.VISIBLE
                    }
                    val userId = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id
                    presenter.deleteFollower(context, userId, repository.contributorUid, offset)
                }
            }

            containerView.img_userDp.setOnClickListener {

                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId, context, repository.contributor, repository.id)
                Config.openInstagramProfile(context, repository.contributorLink)
            }
            // Favourite toggle identical to ViewHolder's, working on the img_ views and the same
            // stored favourites.
            containerView.img_favorite_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val allFav: List<Favourite> = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    val liked: Boolean = allFav.any { it.captionId == repository.captionId }
                    if (liked) {
                        containerView.img_favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id, "Remove", repository.contributor)
                        repository.favourites -= 1
                        containerView.img_favorite_count.text = NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.img_favorite_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id, "Add", repository.contributor)
                        repository.favourites += 1
                        containerView.img_favorite_count.text = NumberFormatter.formatNumber(repository.favourites)
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openLiked")
                    }
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            // Upvote toggle identical to ViewHolder's, against userUpVotes, with no author
            // notification on add.
            containerView.img_upvote_ll.setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val allFav: List<Favourite> = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    val liked: Boolean = allFav.any { it.captionId == repository.captionId }
                    if (liked) {
                        containerView.img_upvote_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id, "Remove", repository.contributor)
                        repository.upvote -= 1
                        containerView.img_upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        containerView.img_upvote_icon.setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink, repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id, "Add", repository.contributor)
                        repository.upvote += 1
                        containerView.img_upvote_count.text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    Constants.isFavouriteUpdated = true
                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            // Copy limit and credit text as in ViewHolder, counted under the same shared Prefs
            // key.
            containerView.img_copy_icon.setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog");
                } else {
                    Config.copyString(context, repository.caption + "\n\nCC " + "@" + repository.contributorLink, "Caption copied")
                    CaptionScoreHandler.updateCopiedScore(repository.captionId, context, repository.contributor, repository.id)
                    Prefs.putInt("captionCopyCount", (Prefs.getInt("captionCopyCount", 0) + 1));
                    CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openCopied")
                }
            }
            containerView.img_contributorName.setOnClickListener {
                containerView.img_userDp.performClick()
            }
            // The full-screen screen receives the whole CaptionData and opens without transition
            // options.
            containerView.img_caption_desc.setOnClickListener {
                var intent = Intent(context, FullScreenCaptionActivity::class.java)
                intent.putExtra("caption", repository)
                val p1: Pair<*, *> = Pair.create(containerView.img_caption_desc as View, context.resources.getString(R.string.caption_transition))
                val p2: Pair<*, *> = Pair.create(containerView.img_contributorName as View, context.resources.getString(R.string.author_transition))
                context.startActivity(intent)
            }
            // Menu visibility rules as in ViewHolder: delete shown and report hidden for own
            // captions, analytics only when approved.
            containerView.img_menuOptions.setOnClickListener { view ->
                val popup = PopupMenu(context, containerView.img_menuOptions)
                popup.inflate(R.menu.menu_caption)
                val userPrefGid = AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid
                if (repository.contributor == userPrefGid) {
                    when (repository.status) {
                        "approved" -> {
                            popup.menu.findItem(R.id.menu_analytics).isVisible = true
                        }
                    }
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }
                popup.setOnMenuItemClickListener { item: MenuItem? ->
                    when (item!!.itemId) {
                        R.id.menu_analytics -> {
                            CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_delete -> {
                            Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(adapterPosition, repository.captionId, repository.contributor, "deleteCaption", DeleteCaptionListener(captionCallback, this)), "deleteCaptionFragment")
                            true
                        }
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInPost -> {
                            DesignTemplatesDialog.getInstance("Post", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            // Unlike ViewHolder's share, this popup has no gravity argument and no sharableLayout
            // is shown before the snapshot.
            containerView.img_share.setOnClickListener {

                // ImageCaptionSaveCallback restores the views hidden here once the image is saved.
                val shareMenu = PopupMenu(context, containerView.img_menuOptions)
                shareMenu.inflate(R.menu.menu_share)

                shareMenu.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)
                            containerView.img_userLink.text = "@" + repository.contributorLink
                            // captionTools is GONE while the name and menu are INVISIBLE, so the
                            // captured card keeps their space but drops the tools row.
                            containerView.img_captionTools.visibility = View.GONE
                            containerView.img_contributorName.visibility = View.INVISIBLE
                            containerView.img_menuOptions.visibility = View.INVISIBLE
                            CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")
                            android.os.Handler().postDelayed({
                                // ImageCaptionSaveCallback gets this holder so it can bring back
                                // the img_ views after the bitmap of img_cardLayout is saved.
                                SaveImageHelper.saveCroppedImage(ImageCaptionSaveCallback(context, repository, this), context, listOf(Config.viewToBitmap(containerView.img_cardLayout)))
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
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

                shareMenu.show()

            }
            setAnimation(containerView, position)
        }

        private fun setAnimation(itemView: View, pos: Int) {
            if (pos > lastPosition) {
                ItemAnimation.animate(itemView, if (Prefs.getBoolean("onAttach", false)) pos else -1, ItemAnimation.FADE_IN)
                lastPosition = pos
            }
        }
    }

    /**
     * Card where the user completes a contest caption: it shows the prompt, an editable field
     * prefilled from a shared draft or the caption, the user's name and avatar, a submit button
     * and a link to the full contest screen.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Per-holder animation marker, used exactly as in the other holders.
         */
        private var lastPosition = -1

        /**
         * Each bind writes its position into Constants.POSITION_FOR_CAPTION_COMPLETION, so with
         * several completion cards the last one bound is the one recorded.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity,
                     isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {
            containerView.completeContestTitle.text = repository.caption
            Constants.POSITION_FOR_CAPTION_COMPLETION = position
            // A non-empty shared draft in Constants.TEXT_FOR_CAPTION_COMPLETION takes precedence
            // over the caption, so text kept there survives the card being rebound; an empty draft
            // falls back to the caption.
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                containerView.completeContestCaption.setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
            } else {
                containerView.completeContestCaption.setText(repository.caption)
            }
            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)
            // The blurred image is loaded when imageUrlApp has two or more characters.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.def_image.visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.def_image, repository.imageUrlApp, context)
            }

            // Name and avatar come from the stored user record on the main thread; a failed read
            // is printed and leaves the views as they were.
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                containerView.userName.text = userDetails.userNameInsta

                ImageLoadingHelper.loadRound(containerView.completionAvatar, userDetails.userDp, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Submit hides the keyboard when it is open, swaps the button for a progress bar and
            // calls submitContribution with the typed caption and the shown user name;
            // submitContribution brings the button back when it finishes.
            containerView.submitBtn.setOnClickListener {
                var imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isAcceptingText) { // verify if the soft keyboard is open
                    // getCurrentFocus can be null, which gives a null token.
                    var token: IBinder? = context.getCurrentFocus()?.windowToken
                    imm.hideSoftInputFromWindow(token, 0);
                }
                containerView.submitBtn.visibility = View.INVISIBLE
                containerView.completeCaptionProgressBar.visibility = View.VISIBLE
                submitContribution(context, repository.contest?.id, containerView.completeContestCaption.text.toString(), "", repository.categoryName, "", containerView.userName.text.toString())
            }

            // The arrow opens the full contest screen; a caption without a contest passes null id
            // and name extras.
            containerView.arrow_go.setOnClickListener {
                val intent = Intent(context, CompleteContestActivity::class.java)
                intent.putExtra("contest_id", repository.contest?.id)
                intent.putExtra("contest_body", repository.contest?.contestName)
                context.startActivity(intent)
            }
            setAnimation(containerView, position)
        }

        /**
         * Runs in GlobalScope on Dispatchers.IO, so the work is not tied to the activity's
         * lifecycle. It reloads the user name and avatar from the database, then on the UI thread
         * hides the progress bar and shows the submit button again.
         */
        private fun submitContribution(context: FragmentActivity, contestId: String?, caption: String, language: String, categoryName: String, subcategory: String, instaLink: String) {
            GlobalScope.launch(Dispatchers.IO) {
                setUserNameAndDp(context)
                context.runOnUiThread {
                    containerView.completeCaptionProgressBar.visibility = View.GONE
                    containerView.submitBtn.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Reads the user record on the calling thread and posts the text and avatar updates to the
         * UI thread, so it can be called from an IO coroutine; exceptions are printed.
         */
        fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                context.runOnUiThread {
                    containerView.userName.text = userDetails.userNameInsta
                    ImageLoadingHelper.loadRound(containerView.completionAvatar, userDetails.userDp, context)
                    Log.d("Dp ", "insta " + userDetails.userNameInsta)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same forward-only fade as the other holders, keyed to positions this holder has shown.
         */
        private fun setAnimation(itemView: View, pos: Int) {
            if (pos > lastPosition) {

                ItemAnimation.animate(itemView, if (Prefs.getBoolean("onAttach", false)) pos else -1, ItemAnimation.FADE_IN)
                lastPosition = pos
            }
        }
    }

    /**
     * Fills the inflated NativeAdView from a Google Mobile Ads NativeAd; a null ad leaves the card
     * as inflated and only runs the animation.
     */
    class AdmobViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1
        fun populateUnifiedAd(unifiedAd: NativeAd?) {
            if (unifiedAd != null) {
                // Asset views are assigned to the NativeAdView before their content is set, so the
                // ad can attach its click and impression handling to them.
                containerView.nativeUnifiedAd.headlineView = containerView.nativeUnifiedAd.findViewById(R.id.appinstall_headline)
                containerView.nativeUnifiedAd.bodyView = containerView.nativeUnifiedAd.findViewById(R.id.body)
                containerView.nativeUnifiedAd.iconView = containerView.nativeUnifiedAd.findViewById(R.id.appinstall_app_icon)
                containerView.nativeUnifiedAd.mediaView = containerView.nativeUnifiedAd.findViewById(R.id.appinstall_media)
                containerView.nativeUnifiedAd.callToActionView = containerView.nativeUnifiedAd.findViewById(R.id.callToAction)

                (containerView.nativeUnifiedAd.headlineView as TextView).text = unifiedAd.headline
                (containerView.nativeUnifiedAd.bodyView as TextView).text = unifiedAd.body
                (containerView.nativeUnifiedAd.callToActionView as Button).text = unifiedAd.callToAction
                // The icon is optional: when absent the layout default stays, and a failed cast or
                // drawable read is printed without stopping the bind.
                try {
                    if (unifiedAd.icon != null) {
                        (containerView.nativeUnifiedAd.iconView as ImageView).setImageDrawable(unifiedAd.icon.drawable)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                try {
                    // The media view is looked up again and cast to MediaView to set centre-crop
                    // scaling; a ClassCastException is caught and the rest of the ad still binds.
                    val mediaView = containerView.nativeUnifiedAd.findViewById(R.id.appinstall_media) as MediaView
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.nativeUnifiedAd.mediaView = mediaView
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                containerView.adCard.visibility = View.VISIBLE
                // setNativeAd comes last so the ad is registered only after every asset view and
                // text is in place.
                containerView.nativeUnifiedAd.setNativeAd(unifiedAd)
            }

            // Uses adapterPosition rather than a passed position; if it is -1 it can never exceed
            // lastPosition, which starts at -1, so no fade runs.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(itemView: View, pos: Int) {
            if (pos > lastPosition) {

                ItemAnimation.animate(itemView, if (Prefs.getBoolean("onAttach", false)) pos else -1, ItemAnimation.FADE_IN)
                lastPosition = pos
            }
        }
    }

    /**
     * Builds an Audience Network native ad view (com.facebook.ads) at bind time by inflating
     * custom_audience_network_layout into nativeAdLayout and registering it with the ad.
     */
    class AudienceNetworkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1
        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
            if (nativeAd != null) {
                // Unregister last ad
                nativeAd.unregisterView()
                // Add the Ad view into the ad container.
                val inflater = LayoutInflater.from(context)
                // Each bind inflates a fresh ad layout and removeAllViews drops the previous one
                // first, so a recycled holder does not stack ad views.
                val adView = inflater.inflate(R.layout.custom_audience_network_layout, containerView.nativeAdLayout, false)
                containerView.nativeAdLayout.removeAllViews()
                containerView.nativeAdLayout.addView(adView)
                // Create native UI using the ad metadata.
                val adOptionsView: AdOptionsView = AdOptionsView(context, nativeAd, containerView.nativeAdLayout)
                // The AdOptionsView is inserted at index 0 so it comes first in the choices
                // container.
                val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)
                adChoicesContainer.addView(adOptionsView, 0)

                val nativeAdIcon: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_app_icon)
                val nativeAdTitle: TextView = adView.findViewById(R.id.appinstall_headline)
                val nativeAdMedia: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_media)
                val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction: Button = adView.findViewById(R.id.callToAction)

                // Set the Text.
                nativeAdCallToAction.visibility =
                        if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                // The text is set even when hasCallToAction is false; the button was made
                // INVISIBLE rather than GONE, so the layout keeps its space.
                nativeAdCallToAction.text = nativeAd.adCallToAction
                containerView.adCard.visibility = View.VISIBLE
                nativeAdTitle.text = nativeAd.advertiserName
                nativeAdSocialContext.text = nativeAd.sponsoredTranslation

                // Register the Title and CTA button to listen for clicks.
                val clickableViews: MutableList<View> = ArrayList()
                // Only the title and the call-to-action button are clickable;
                // registerViewForInteraction also receives the media and icon views that show the
                // ad's content.
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                nativeAd.registerViewForInteraction(
                        adView, nativeAdMedia, nativeAdIcon, clickableViews)
            }

            // Same forward-only fade, using the holder's adapterPosition.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(itemView: View, pos: Int) {
            if (pos > lastPosition) {

                ItemAnimation.animate(itemView, if (Prefs.getBoolean("onAttach", false)) pos else -1, ItemAnimation.FADE_IN)
                lastPosition = pos
            }
        }
    }

    /**
     * Wraps the caller's DeleteCaptionCallback and ignores the position the dialog reports,
     * forwarding the holder's current adapterPosition instead, so the value reflects any shift in
     * the list since the menu opened; it is RecyclerView.NO_POSITION, -1, if the holder is no
     * longer bound.
     */
    private class DeleteCaptionListener(private val captionCallback: DeleteCaptionCallback,
                                        private val holder: RecyclerView.ViewHolder) : DeleteCaptionCallback {
        override fun onCaptionDeleted(position: Int) {
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }

    /**
     * Unknown cardType values fall back to CONTENT_CARD and render as plain caption cards; for
     * example imageCaption maps to IMAGE_CAPTION and any unrecognised value to CONTENT_CARD.
     */
    override fun getItemViewType(position: Int): Int {
        return when (captions[position].cardType) {
            "captionCard" -> Constants.CONTENT_CARD
            "AdCard" -> Constants.AD_CARD
            "completionCaption" -> Constants.COMPLETE_CAPTIONCONTEST
            "imageCaption" -> Constants.IMAGE_CAPTION
            else -> Constants.CONTENT_CARD
        }
    }

    /**
     * One row per list entry, ads included, since ad rows are items with cardType AdCard.
     */
    override fun getItemCount(): Int {
        return captions.size
    }

    /**
     * AD_CARD picks the ad network from Constants.ADS_FROM: exactly admob gives AdmobViewHolder,
     * any other value the Audience Network holder. CONTENT_CARD and any other type fall through to
     * the plain ViewHolder. ADS_FROM is read when a holder is created, so a later change affects
     * only new holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {
            Constants.AD_CARD -> {
                if (Constants.ADS_FROM == "admob") {
                    return AdmobViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_caption_ad_admob, parent, false))
                } else {
                    return AudienceNetworkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_audience_network_container, parent, false))
                }
            }
            Constants.COMPLETE_CAPTIONCONTEST -> return CompleteCaptionContestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feed_complete_caption_contest_card, parent, false))
            Constants.IMAGE_CAPTION -> return ImageCaptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feed_image_captions_to_follow, parent, false))
        }

        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_feed_captions_to_follow, parent, false))
    }

    /**
     * onBottomReached is called for every bound position, not only the last, so the listener
     * decides when the end is near. Dispatch is by holder class, matching what onCreateViewHolder
     * built.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        callback.onBottomReached(position)
        if (holder is AdmobViewHolder) {
            // Every ad row binds the same shared ad object from Constants, so all ad cards show
            // the same ad; the CaptionData at this position is not read.
            holder.populateUnifiedAd(Constants.admobObject)
        } else if (holder is AudienceNetworkViewHolder) {
            holder.populateUnifiedAd(context, Constants.FANObject)
        } else if (holder is CompleteCaptionContestViewHolder) {
            // The completion card receives neither the presenter nor the offset, since it has no
            // follow controls.
            holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
        } else if (holder is ImageCaptionViewHolder) {
            holder.bindData(captions[position], position, context, isContestClickable, captionCallback, presenter, offset)
        } else {
            (holder as ViewHolder).bindData(captions[position], position, context, isContestClickable, captionCallback, presenter, offset)
        }

    }
}
