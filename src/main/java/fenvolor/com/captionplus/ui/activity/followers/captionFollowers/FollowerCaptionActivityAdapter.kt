/*
 * Binds a mixed feed of caption cards, ad rows and a contest-completion card to a RecyclerView.
 * getItemViewType maps each CaptionData.cardType string to a view-type constant,
 * onCreateViewHolder inflates a matching holder class, and onBindViewHolder reports the position
 * to the bottom-reached listener before handing the item, the host activity and the presenter to
 * that holder. The three caption holders follow one pattern: read the stored local user to draw
 * favourite, upvote, follow and moderation state, then attach click handlers that update scores,
 * start activities or open dialogs. Process-wide fields in Constants hold the ad objects, the
 * caption-completion draft and a flag raised after any favourite or upvote change. The callback
 * classes at the end route delete and share results back to the holder that started them.
 */
package fenvolor.com.captionplus.ui.activity.followers.captionFollowers

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import com.google.gson.JsonObject
import java.util.Random

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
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

/**
 * Reads captions only by position and never adds or removes entries. The holders change the
 * favourite and upvote counts on the bound CaptionData objects in place. isContestClickable
 * decides whether contest badges open the contest screen or are hidden. offset is passed unchanged
 * to presenter.deleteFollower from each caption card's follow row.
 */
class FollowerCaptionActivityAdapter(
    private val captions: List<CaptionData>,
    private val context: FragmentActivity,
    private val isContestClickable: Boolean,
    private val callback: OnBottomReachedListener,
    private val captionCallback: DeleteCaptionCallback,
    private val presenter: FollowerCaptionActivityPresenter,
    private val offset: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Matching is exact and case-sensitive, and any unlisted value falls to CONTENT_CARD. For
     * example "imageCaption" gives IMAGE_CAPTION and so an ImageCaptionViewHolder, while
     * "ImageCaption" or an unknown type is drawn as the plain text card.
     */
    override fun getItemViewType(position: Int) = when (captions[position].cardType) {
        "AdCard" -> Constants.AD_CARD
        "completionCaption" -> Constants.COMPLETE_CAPTIONCONTEST
        "imageCaption" -> Constants.IMAGE_CAPTION
        "imgtextCaption" -> Constants.IMAGE_TEXT_CAPTION
        else -> Constants.CONTENT_CARD

    }

    /**
     * Every entry, ad entries included, is one row, so each position given to the other methods
     * indexes captions directly.
     */
    override fun getItemCount(): Int {
        return captions.size
    }

    /**
     * Every branch inflates with attachToRoot false, so the row takes the parent's layout params
     * but is added to the list by RecyclerView itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The ad network is chosen when the row is created: ADS_FROM equal to "admob" gives an
            // AdmobViewHolder, any other value an AudienceNetworkViewHolder. Binding dispatches on
            // the holder class, so a holder keeps its network even if ADS_FROM changes later.
            Constants.AD_CARD -> if (Constants.ADS_FROM == "admob") {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_caption_ad_admob, parent, false)
                AdmobViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_audience_network_container, parent, false)
                AudienceNetworkViewHolder(view)
            }
            // The completion card edits and submits a contest caption; see
            // CompleteCaptionContestViewHolder.
            Constants.COMPLETE_CAPTIONCONTEST -> CompleteCaptionContestViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_feed_complete_caption_contest_card,
                    parent,
                    false
                )
            )
            // Image caption rows use a separate layout whose view ids all carry the img_ prefix.
            Constants.IMAGE_CAPTION -> ImageCaptionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_feed_image_captions_to_follow,
                    parent,
                    false
                )
            )
            // Image-plus-text rows use a layout whose ids carry the txt_img_ prefix, with
            // text_img_caption_desc for the caption text.
            Constants.IMAGE_TEXT_CAPTION -> ImageTextCaptionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_feed_image_text_captions_to_follow,
                    parent,
                    false
                )
            )
            else -> ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_feed_captions_to_follow,
                    parent,
                    false
                )
            )
        }

    }

    /**
     * Runs on every bind of every card type, including rebinds when the user scrolls back up.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The listener gets each bound position in the order rows appear, repeats included;
        // whether a position counts as the bottom is decided by the listener.
        callback.onBottomReached(position)
        // Dispatch is by holder class rather than view type, so it always matches what
        // onCreateViewHolder built. Ad rows ignore the list item and draw whichever ad object
        // Constants holds at bind time. The final branch casts to ViewHolder, which holds because
        // CONTENT_CARD is the only type left and it always builds a ViewHolder.
        when (holder) {
            is AdmobViewHolder -> holder.populateUnifiedAd(Constants.admobObject)
            is AudienceNetworkViewHolder -> holder.populateUnifiedAd(context, Constants.FANObject)
            is CompleteCaptionContestViewHolder -> holder.bindData(
                captions[position],
                position,
                context,
                isContestClickable,
                captionCallback
            )
            is ImageCaptionViewHolder -> holder.bindData(
                captions[position],
                position,
                context,
                isContestClickable,
                captionCallback,
                presenter,
                offset
            )
            is ImageTextCaptionViewHolder -> holder.bindData(
                captions[position],
                position,
                context,
                isContestClickable,
                captionCallback,presenter,offset
            )
            else -> (holder as ViewHolder).bindData(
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

    /**
     * Plain text caption card. bindData redraws the row from one CaptionData and attaches fresh
     * click listeners on every bind, so each listener captures the item currently bound rather
     * than one from an earlier bind.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Highest position this holder instance has animated. It starts at -1 so a first bind at
         * position 0 animates, and it belongs to the holder, not to the list.
         */
        private var lastPosition = -1

        /**
         * Touches views, so it runs on the main thread, and it reads the stored user from
         * AppDataBase synchronously more than once. Hiding the follow labels comes before the
         * login block that may show one again, and setAnimation runs last, after all content and
         * listeners are in place.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: FollowerCaptionActivityPresenter,
            offset: Int
        ) {

            // Both follow labels start hidden on each bind so a recycled row does not keep the
            // previous item's label; the login block below shows at most one of them.
            containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.followText).visibility = View.GONE
            // Colours come from the caption_bg_colors integer array resource as packed ARGB ints.
            val intArray = context.resources.getIntArray(R.array.caption_bg_colors)
            // mainColor serves as the value accentColor has to differ from.
            val mainColor = intArray[Random().nextInt(intArray.size)]
            // fallback background colour, drawn until it differs from mainColor
            var accentColor = intArray[Random().nextInt(intArray.size)]
            // The draws compare colour values, not indexes. Example: with five entries, mainColor
            // drawn from entry 2 and a first accent draw also landing on entry 2 means the loop
            // draws again until it gets a different colour, say entry 4.
            while (accentColor == mainColor)
                accentColor = intArray[Random().nextInt(intArray.size)]


            // A missing or empty themeColor tints the card with the random accentColor, so an
            // untinted card can change colour each time it is rebound; a set themeColor gives the
            // same colour every time.
            if (repository.themeColor.isNullOrEmpty()) {
                // The background of caption_ll has to be a GradientDrawable or this cast throws
                // ClassCastException.
                val drawable = containerView.findViewById<LinearLayout>(R.id.caption_ll).background as GradientDrawable
                drawable.setColor(accentColor)
            }

            else {
                val drawable = containerView.findViewById<LinearLayout>(R.id.caption_ll).background as GradientDrawable
                // themeColor has to be in a form Color.parseColor accepts, such as "#RRGGBB" or
                // "#AARRGGBB"; other text throws IllegalArgumentException out of bindData.
                drawable.setColor(Color.parseColor(repository.themeColor))
            }

            // The same view's click handler, attached further down, opens the full-screen caption.
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text = repository.caption

            // Exactly one counter row is shown: upvotes when the item has any, otherwise
            // favourites. Example: upvote 3 with favourites 40 shows only the upvote row with 3;
            // upvote 0 with favourites 40 shows only the favourite row with 40.
            if (repository.upvote > 0){
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                // The count goes through NumberFormatter.formatNumber both here and after each
                // toggle, so bind and click paths display the same form.
                containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            }
            else {
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text =  NumberFormatter.formatNumber(repository.favourites)
            }

            // A URL shorter than two characters is treated like null or empty. When present, the
            // image loads through the blur helper into def_image; otherwise def_image is removed
            // from the layout.
            if (!repository.imageUrlApp.isNullOrEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.def_image),
                    repository.imageUrlApp,
                    context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.GONE
            }




            // Follow controls need a non-anonymous session; for anonymous sessions this block is
            // skipped and the follow labels stay hidden from above.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {

                // Items without a contributorUid have no one to follow, so the whole follow row is
                // removed.
                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility =
                        View.VISIBLE
                    // Items already followed show followingText with the unfollow wording, others
                    // show followText. The dpLayout click handler below acts only in the followed
                    // case.
                    if (repository.isFollowing) {
                        containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility = View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.followingText).setText("UnFollow")
                    }else
                        containerView.findViewById<AppCompatTextView>(R.id.followText).visibility = View.VISIBLE
                }else {
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility =
                        View.GONE
                }
            }

            // Icon state comes from the stored user, not from CaptionData: a caption counts as
            // favourited or upvoted when any stored entry has the same captionId. Any exception in
            // these reads is printed and the icons keep whatever they showed before.
            try {
                val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val favs = localUser.userFavourites
                val found = favs.any { it.captionId == repository.captionId }
                // The upvote icon is set here for both states, filled or outline, so a recycled
                // row never keeps another item's icon when the read succeeds.
                val upvoted = localUser.userUpVotes.any { it.captionId == repository.captionId }
                containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(
                    ContextCompat.getDrawable(
                        context.applicationContext,
                        if (upvoted) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp
                    )
                )

                // Red when favourited, outline otherwise; the toggle handler below swaps these two
                // drawables the same way.
                if (found) {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )

                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        )
                    )

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A contributorLink equal to the app's own handle gets the bundled round icon and a
            // fixed display handle instead of a loaded avatar, and this branch skips the ownership
            // status block entirely.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )


                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text =
                    "@demohandle"
            } else {
                // Every '@' is removed before one is added, so "@@poet" and "poet" both show as
                // "@poet", and "po@et" shows as "@poet".
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text =
                    "@".plus(repository.contributorLink.replace("@", ""))
                // The avatar load and the owner status block run only when contributorIdentity is
                // non-null; with a null identity the row shows just the handle.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.userDp),
                        repository.contributorIdentity,
                        context
                    )

                    // The status badge is drawn only on the signed-in user's own captions, matched
                    // by comparing contributor with the stored userGid.
                    try {
                        val localUser = AppDataBase.getAppDatabase(context)
                            .captionDao().getUserDetails()
                        if (repository.contributor == localUser.userGid) {
                            // rejected and suspended use the rejected colour and show the
                            // moderator comment unless it is the literal "NA"; pending uses the
                            // pending colour and hides the comment; any other status, approved
                            // included, hides both views. capitalize() upper-cases the first
                            // letter, so "pending" shows as "Pending".
                            when (repository.status) {
                                "rejected" -> {
                                    // comment has to be non-null here; a null makes !! throw, the
                                    // catch below prints it, and the rest of this status branch
                                    // does not run.
                                    if (!repository.comment!!.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                            repository.comment
                                    }

                                    // The status label is shown whether or not a comment was shown
                                    // above.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "pending" -> {
                                    // A pending caption has no moderator comment yet, so any
                                    // comment view left from a previous item is hidden.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.pending
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "suspended" -> {
                                    // Suspended captions use the same comment rule and colour as
                                    // rejected ones; only the label text differs.
                                    if (!repository.comment!!.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                            repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    // Approved and unknown statuses show no badge at all.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                        View.GONE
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



            // The contest name is written whenever the item has a contest. With isContestClickable
            // false the badge is made visible and then hidden again in the else below, so only
            // clickable lists show it.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility =
                    View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text =
                    repository.contest!!.contestName
                // The click listener is attached only in clickable lists.
                if (isContestClickable)
                    containerView.findViewById<LinearLayout>(R.id.contestBadge)
                        .setOnClickListener {
                            // The contest screen receives contestId under "contest_id". The two
                            // pairs link the contest name and badge to views with matching
                            // transition names in the started activity;
                            // makeSceneTransitionAnimation needs API 21, so older versions start
                            // without the animation.
                            val intent = Intent(context, ContestDetailsActivity::class.java)
                            intent.putExtra("contest_id", repository.contest!!.contestId)
                            // This pair uses a literal transition name while the next one reads
                            // its name from resources; both strings have to match the target
                            // layout for the shared-element animation to run.
                            val participantImagePair: android.util.Pair<View, String> =
                                android.util.Pair.create(
                                    containerView.findViewById(R.id.contestName),
                                    "contestTitleTrans"
                                )
                            val participantNamePair: android.util.Pair<View, String> =
                                android.util.Pair.create(
                                    containerView.findViewById(R.id.contestBadge),
                                    context.resources.getString(R.string.contestBadgeTransition)
                                )
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                context.startActivity(
                                    intent,
                                    ActivityOptions.makeSceneTransitionAnimation(
                                        context,
                                        participantImagePair,
                                        participantNamePair
                                    ).toBundle()
                                )
                            else
                                context.startActivity(intent)
                        }
                else
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility =
                        View.GONE

                // Image contests with a non-empty image URL also embed the post in postView. A
                // null imageUrlApp throws at !!, and a URL with fewer than two path segments
                // throws IndexOutOfBoundsException at list[1]; the catch prints both and postView
                // keeps its previous visibility.
                try {
                    if (repository.contest!!.contestCategory == "Image Contest" && repository.imageUrlApp!!.isNotEmpty()) {
                        // the post id is the second path segment of the Instagram URL
                        val list = arrayListOf<String>()
                        // Example: once the fixed profile prefix is removed, "p/ABC/" splits into
                        // ["p", "ABC", ""], so list[1] is "ABC".
                        list.addAll(
                            repository.imageUrlApp.replace("https://www.instagram.com/", "")
                                .split(
                                    "/"
                                )
                        )

                        containerView.findViewById<WebView>(R.id.postView).visibility =
                            View.VISIBLE
                        // The post id and the WebView go to WebViewClientHelper together with the
                        // activity for loading.
                        WebViewClientHelper.loadInstagramPost(
                            list[1],
                            containerView.findViewById<WebView>(R.id.postView), context
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility =
                    View.GONE
            }


            // Tapping the follow row acts only when the item is marked as followed; otherwise the
            // tap does nothing.
            containerView.findViewById<LinearLayout>(R.id.dpLayout).setOnClickListener {
                if (repository.isFollowing) {
                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility =
                        View.VISIBLE
                    // The progress bar is shown first, then the stored user's id, the
                    // contributorUid and the adapter's offset go to the presenter.
                    presenter.deleteFollower(
                        context, AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid, offset
                    )
                }
            }
            // The avatar tap logs two analytics events, records a profile visit for this caption,
            // then opens the contributor's profile through Config.
            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                // Event names embed the raw handle and category: handle "poet" gives
                // "caption_author_poet", category "Love" gives "caption_author_category_Love".
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_".plus(
                        repository
                            .contributorLink
                    ),
                    repository
                        .contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_".plus(
                        repository
                            .categoryName
                    ),
                    repository
                        .categoryName,
                    "CaptionsAuthorCategory",
                    context
                )
                // The visit is scored against captionId, the contributor and the item id, in that
                // argument order.
                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor,
                    repository.id
                )
                Config.openInstagramProfile(context, repository.contributorLink)
            }

            // The favourite toggle re-reads the stored user at tap time, so it reflects changes
            // made since the row was bound. Anonymous sessions get the login dialog and nothing
            // else changes.
            containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                    val favs = localUser.userFavourites
                    val found = favs.any { it.captionId == repository.captionId }

                    // Removing: outline icon, local entry removed, server told "Remove", displayed
                    // count lowered by one. Example: favourites 41 with the caption stored shows
                    // 40 after the tap; a second tap finds it gone, adds it back and shows 41.
                    if (found) {
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                        // Favourite is built positionally from eleven CaptionData fields; the
                        // order has to match the Favourite constructor, and the same order is
                        // repeated in every toggle in this file.
                        CaptionScoreHandler.updateLocalUserData(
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
                        // The local list is updated before the server call, so the next tap reads
                        // the new state even before the server answers.
                        CaptionScoreHandler.updateFavouriteCaption(
                            context, repository.captionId, repository.id, "Remove",
                            repository.contributor
                        )
                        // The count changes on the bound CaptionData itself, so a later rebind of
                        // this item shows the new number.
                        repository.favourites = repository.favourites-1
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                        // Adding mirrors removal: red icon, local entry added, server told "Add",
                        // count raised by one.
                        CaptionScoreHandler.updateLocalUserData(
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
                        CaptionScoreHandler.updateFavouriteCaption(
                            context, repository.captionId, repository.id, "Add",
                            repository.contributor
                        )
                        repository.favourites = repository.favourites+1
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)

                        // Only adding a favourite notifies the caption's author, tagged
                        // "openLiked"; removing sends nothing.
                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openLiked"
                        )
                    }
                    // Raised after either direction of the toggle; this class only ever sets it to
                    // true.
                    Constants.isFavouriteUpdated = true
                }else{
                    // Anonymous users are sent to log in instead of toggling.
                    Config.showFragment(context.supportFragmentManager,LoginDialog(),LoginDialog.TAG)
                }


            }

            // Same toggle as favourites but against userUpVotes, through updateLocalUserUpVoteData
            // and updateUpVoteCaption, with the Favourite record type reused for upvotes. Unlike a
            // new favourite, a new upvote sends no notification.
            containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {


                    val localUser =
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails()
                    // Despite the name favs, this list holds the stored upvotes.
                    val favs = localUser.userUpVotes
                    val found = favs.any { it.captionId == repository.captionId }

                    // Found means the caption is already upvoted, so this tap removes the upvote.
                    if (found) {
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_like_border_24dp
                                )
                            )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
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
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            repository.contributor
                        )
                        // Example: upvote 1 with the caption upvoted shows 0 after the tap; the
                        // upvote row stays visible until the next bind, when upvote 0 switches
                        // this card to the favourite row.
                        repository.upvote = repository.upvote-1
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
                        CaptionScoreHandler.updateLocalUserUpVoteData(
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
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            repository.contributor
                        )
                        // Example: upvote 5 with no stored upvote shows 6 and a filled icon.
                        repository.upvote = repository.upvote+1
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)

                    }
                    // The same flag as the favourite toggle is raised for upvotes.
                    Constants.isFavouriteUpdated = true
                }else{
                    Config.showFragment(context.supportFragmentManager,LoginDialog(),LoginDialog.TAG)

                }


            }


            // The analytics event is logged before the limit check, so copies blocked by the limit
            // are still counted as copy events.
            containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon".plus("_").plus(
                        repository
                            .categoryName
                    ),
                    repository
                        .categoryName, "CaptionCopied", context
                )
                // captionCopyCount in Prefs counts past copies across every card. If the limit
                // constant were 5, counts 0 to 5 pass, six copies succeed, and the seventh tap
                // sees 6 > 5 and gets the limit dialog. With SHOW_COPY_REWARDED_AD false copying
                // is never blocked.
                if (Constants.SHOW_COPY_REWARDED_AD &&
                    Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT
                ) {
                    // The info dialog receives the "copyCaption" type, a title, the prompt text
                    // from Constants and an empty last argument.
                    Config.showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption", "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                        ), "infoDialog"
                    )
                } else {
                    // The clipboard gets the caption, a blank line, then "CC @" and
                    // contributorLink as stored; caption "Hello" by "poet" copies as "Hello",
                    // blank line, "CC @poet".
                    Config.copyString(
                        context,
                        repository.caption
                            .plus("\n\n")
                            .plus("CC @")
                            .plus(
                                repository
                                    .contributorLink
                            ),
                        "Caption copied"
                    )
                    // The copy score is recorded with the same argument order as the profile visit
                    // score.
                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    // The counter rises only on the copy path, one per successful copy, and this
                    // class never resets it.
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    // The author is notified of each copy, tagged "openCopied".
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }
            }
            // Tapping the name reuses the avatar handler through performClick, so analytics, the
            // visit score and opening the profile stay in one place.
            containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
            }
            // Opens the full-screen caption with the whole CaptionData as the "caption" extra, so
            // CaptionData has to be Serializable or Parcelable for putExtra to accept it.
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {


                val intent = Intent(context, FullScreenCaptionActivity::class.java)
                intent.putExtra(
                    "caption",
                    repository
                )
                // The caption text and name views are paired with transition names from resources,
                // so they animate into the matching views of the full-screen screen.
                val participantImagePair: android.util.Pair<View, String> =
                    android.util.Pair.create(
                        containerView.findViewById(R.id.caption_desc),
                        context.resources.getString(R.string.caption_transition)
                    )
                val participantNamePair: android.util.Pair<View, String> =
                    android.util.Pair.create(
                        containerView.findViewById(R.id.contributorName),
                        context.resources.getString(R.string.author_transition)
                    )
                // Shared-element transitions need API 21; older versions start the screen plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            participantImagePair,
                            participantNamePair
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)


            }
            // The overflow menu is built afresh on each tap and reads the stored user then, so
            // ownership reflects the current login rather than the login at bind time.
            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {

                PopupMenu(
                    context,
                    containerView.findViewById(R.id.menuOptions)
                ).apply {
                    inflate(R.menu.menu_caption)
                    val localUser = AppDataBase.getAppDatabase(context)
                        .captionDao().getUserDetails()
                    // For the owner: delete shown, report hidden, and stats only for approved
                    // captions. Other users get the menu resource's own visibility.
                    if (repository.contributor == localUser.userGid) {

                        if (repository.status == "approved")
                            menu.findItem(R.id.menu_analytics).setVisible(true)

                        menu.findItem(R.id.menu_delete).setVisible(true)
                        menu.findItem(R.id.menu_report).setVisible(false)
                    }
                    // Each handled item returns true to consume the click; unknown ids return
                    // false.
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            // The report dialog gets the item id, not captionId.
                            R.id.menu_report -> {
                                ReportCaptionDialog.getInstance(
                                    repository.id
                                ).show(context.supportFragmentManager, "")
                                true
                            }
                            // Post and Story open the same template dialog with the caption text,
                            // differing only in the mode string.
                            R.id.menu_useInPost -> {
                                DesignTemplatesDialog.getInstance(
                                    "Post",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            R.id.menu_useInStory -> {
                                DesignTemplatesDialog.getInstance(
                                    "Story",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            // DeleteDialog gets the holder's position when the item is chosen, and
                            // a wrapper callback that reads the position again when deletion
                            // completes, so a row that moved in between still resolves to its
                            // current index.
                            R.id.menu_delete -> {
                                Config.showFragment(
                                    context.supportFragmentManager,
                                    DeleteDialog.getInstance(
                                        adapterPosition,
                                        repository.captionId,
                                        repository.contributor,
                                        "deleteCaption",
                                        ViewHolderDeleteCallback(
                                            captionCallback,
                                            this@ViewHolder
                                        )
                                    ), "deleteCaptionFragment"
                                )

                                true
                            }
                            // Stats open for the whole CaptionData; the menu item is visible only
                            // for the owner's approved captions.
                            R.id.menu_analytics -> {
                                CaptionStatsDialog.getInstance(repository)
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            else -> false
                        }
                    }
                    show()
                }


            }

            // The share menu is anchored to menuOptions, not to the share icon, so it opens at the
            // same place as the overflow menu.
            containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
                PopupMenu(
                    context,
                    containerView.findViewById(R.id.menuOptions)
                ).apply {
                    inflate(R.menu.menu_share)
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            // Sharing renders the card itself as an image, so the card is first
                            // rearranged for capture.
                            R.id.menu_share -> {
                                FirebaseAnalyticsHelper.logEvent(
                                    "share_icon".plus("_").plus(
                                        repository
                                            .categoryName
                                    ),
                                    repository
                                        .categoryName,
                                    "CaptionShared",
                                    context
                                )

                                // The footer shows "@" plus contributorLink as stored.
                                containerView.findViewById<AppCompatTextView>(R.id.userLink).text =
                                    "@".plus(repository.contributorLink)
                                // The tools row is removed, the name becomes INVISIBLE so it keeps
                                // its space, the sharable footer appears and the overflow button
                                // is hidden.
                                containerView.findViewById<LinearLayout>(R.id.captionTools).visibility =
                                    View.GONE
                                containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
                                    View.INVISIBLE
                                containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility =
                                    View.INVISIBLE

                                CustomToast.getInstance()
                                    .setCustomToast(context.applicationContext, "Sharing...")
                                // The 100 ms delay lets the visibility changes above get laid out
                                // before cardLayout is drawn into a bitmap. Without it the
                                // snapshot can still show the tools row and the old name position.
                                // The holder and repository go to ShareSavedImageCallback, which
                                // receives the saved result.
                                Handler().postDelayed({
                                    // The bitmap of cardLayout is taken inside the delayed block,
                                    // and this holder goes to the callback together with the item.
                                    SaveImageHelper.saveCroppedImage(
                                        ShareSavedImageCallback(
                                            context, repository,
                                            this@ViewHolder
                                        ),
                                        context,
                                        listOf(
                                            Config.viewToBitmap(
                                                containerView.findViewById(R.id.cardLayout)
                                            )
                                        )
                                    )
                                }, 100)
                                true
                            }
                            // Edit and share opens the editor with separate extras: the caption
                            // text, a handle cleaned of '@' and prefixed with one like the name
                            // label, the item id as caption_oid, captionId as caption_id, the
                            // contributor and the category name.
                            R.id.menu_edit_share -> {
                                context.startActivity(
                                    Intent(
                                        context,
                                        CaptionEditorActivity::class.java
                                    )
                                        .putExtra("caption", repository.caption)
                                        .putExtra(
                                            "caption_By",
                                            "@".plus(
                                                repository
                                                    .contributorLink.replace("@", "")
                                            )
                                        )
                                        .putExtra("caption_oid", repository.id)
                                        .putExtra("caption_id", repository.captionId)
                                        .putExtra("contributor", repository.contributor)
                                        .putExtra(
                                            "category_name",
                                            repository
                                                .categoryName
                                        )

                                )
                                true
                            }
                            else -> false
                        }
                    }
                    show()
                }

            }
            // Animation comes last, after all content and listeners are set.
            setAnimation(containerView, position)
        }

        /**
         * Animates only when position is past the highest position this holder has animated.
         * Example: a holder bound at 2, then 5, then 3 animates for 2 and 5 and skips 3. The type
         * passed is the position itself when the onAttach preference is true, otherwise -1, always
         * with FADE_IN.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                val animationType: Int
                if (Prefs.getBoolean("onAttach", false)) {
                    animationType = position
                } else {
                    animationType = -1
                }
                ItemAnimation.animate(viewToAnimate, animationType,
                    ItemAnimation.FADE_IN
                )
                // Recorded only when an animation ran, so lastPosition never decreases.
                lastPosition = position
            }
        }


    }

    /**
     * Ad row for Google Mobile Ads native ads. populateUnifiedAd connects the layout's views to
     * the NativeAdView, fills them from the ad and attaches the ad.
     */
    class AdmobViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-holder animation high-water mark, starting at -1 like the caption cards.
         */
        private var lastPosition = -1

        /**
         * Asset views are assigned to the NativeAdView before their content is set and before
         * setNativeAd, so the SDK sees the full view set when the ad is attached. A null ad leaves
         * the row as inflated and only runs the animation.
         */
        fun populateUnifiedAd(unifiedAd: NativeAd?) {

            if (unifiedAd != null) {
                // The headline and body views have to be TextViews and the call-to-action a
                // Button, or the casts below throw ClassCastException.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_headline)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById(R.id.body)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById(R.id.appinstall_app_icon)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById(R.id.appinstall_media)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById(R.id.callToAction)
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView as TextView).text =
                    unifiedAd.headline

                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView as TextView).text =
                    unifiedAd.body

                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView as Button).text = unifiedAd.callToAction
                // The icon is optional; a null icon skips the image, and any error drawing it is
                // printed without stopping the rest of the binding.
                try {
                    if (unifiedAd.icon != null) {
                        (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView as ImageView).setImageDrawable(
                            unifiedAd.icon.drawable
                        )
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // CENTER_CROP fills the media area and trims the overflow; a wrong view type at
                // appinstall_media throws ClassCastException, which is printed.
                try {
                    (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_media) as MediaView)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<MediaView>(R.id.appinstall_media)

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // adCard is shown only once an ad is available.
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility =
                    View.VISIBLE
                // Attaching the ad last hands the fully populated view to the SDK.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                    .setNativeAd(unifiedAd)
            }
            // Uses adapterPosition rather than a passed position; it is RecyclerView.NO_POSITION
            // (-1) when the holder has no item, which never passes the > lastPosition test since
            // lastPosition starts at -1.
            setAnimation(containerView, adapterPosition)
        }


        /**
         * Same rule as ViewHolder.setAnimation, kept per holder.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                val animationType: Int
                if (Prefs.getBoolean("onAttach", false)) {
                    animationType = position
                } else {
                    animationType = -1
                }
                ItemAnimation.animate(viewToAnimate, animationType,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }


    }

    /**
     * Ad row for Audience Network native ads. Each bind inflates a fresh ad layout into
     * nativeAdLayout, removes the one this holder added last time, and registers the ad for
     * impressions and clicks on the new views.
     */
    class AudienceNetworkViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private var lastPosition = -1
        /**
         * The ad view added on this holder's previous bind, kept so the next bind removes exactly
         * that view and leaves other children of nativeAdLayout alone.
         */
        private var lastAdView: View? = null

        /**
         * With a null ad nothing is inflated and any ad view from an earlier bind stays shown.
         */
        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {

            if (nativeAd != null) {


                // unregisterView drops the ad's earlier view registration before it is registered
                // on new views. The adapter passes the same shared ad object to every ad row, so
                // binding one row moves the registration away from any row bound before it.
                nativeAd.unregisterView()
                // A fresh ad view is inflated on every bind and replaces the one this holder added
                // to nativeAdLayout before. attachToRoot is false so addView below controls the insertion.
                val adView = LayoutInflater.from(context).inflate(
                    R.layout.custom_audience_network_layout,
                    containerView.findViewById(R.id.nativeAdLayout),
                    false
                )
                // Removing the previous ad view keeps nativeAdLayout from stacking one ad layout
                // per bind.
                lastAdView?.let { containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeView(it) }
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(adView)
                lastAdView = adView
                // The ad choices control is built for this ad and the ad layout, then placed in
                // ad_choices_container.
                val adChoicesView = AdOptionsView(
                    context, nativeAd,
                    containerView.findViewById(R.id.nativeAdLayout)
                )
                val adChoicesContainer = adView.findViewById(
                    R.id.ad_choices_container
                ) as LinearLayout
                // Index 0 puts the control ahead of any children already in the container.
                adChoicesContainer.addView(adChoicesView, 0)


                // Views come from the freshly inflated adView, not from containerView, because
                // they belong to the new layout; each id has to match the declared type or the
                // assignment throws ClassCastException.
                val nativeAdIcon: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_app_icon)
                val nativeAdTitle: TextView = adView.findViewById(R.id.appinstall_headline)
                val nativeAdMedia: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_media)
                val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction: Button = adView.findViewById(R.id.callToAction)


                // INVISIBLE keeps the button's space when the ad has no call to action, so the
                // layout does not shift between ads.
                nativeAdCallToAction.setVisibility(
                    if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                )
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction())
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility =
                    View.VISIBLE
                // The title shows the advertiser name, and the sponsored label the SDK's localized
                // sponsored text.
                nativeAdTitle.text = nativeAd.advertiserName
                sponsoredLabel.text = nativeAd.getSponsoredTranslation()


                // Only the title and the call-to-action button are clickable; the media and icon
                // are passed separately to registerViewForInteraction.
                val clickableViews =
                    mutableListOf<View>()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)

                nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews
                )

            }
            // Runs for null ads too, like the Google Mobile Ads row.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                val animationType: Int
                if (Prefs.getBoolean("onAttach", false)) {
                    animationType = position
                } else {
                    animationType = -1
                }
                ItemAnimation.animate(viewToAnimate, animationType,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }


    }

    /**
     * Card where the user completes a contest caption and submits it. The text being edited
     * survives rebinding through Constants.TEXT_FOR_CAPTION_COMPLETION: it is saved when a
     * submission starts and cleared only after the server reports success.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-holder animation high-water mark, starting at -1.
         */
        private var lastPosition = -1

        /**
         * Fills the card from the item and the stored user, then attaches the submit and
         * open-contest handlers; captionCallback is received but this card offers no delete.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback
        ) {


            // The item's caption is the contest prompt shown as the card title.
            containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text = repository.caption
            // Stores this card's position in a process-wide field; with more than one completion
            // card, the one bound last wins.
            Constants.POSITION_FOR_CAPTION_COMPLETION = position
            // The edit field shows the saved draft when there is one, otherwise the item's
            // caption. Example: a submission of "my line" that fails leaves the draft set, so a
            // rebind shows "my line"; after a success the draft is empty and the prompt returns.
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
            } else {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(repository.caption)
            }
            // Logs the stored position and draft under the tag "Dp ".
            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)

            // The image is shown only for a URL of at least two characters.
            if (!repository.imageUrlApp.isNullOrEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility =
                    View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.def_image),
                    repository.imageUrlApp,
                    context
                )
            }

            // The name view filled here is read back later, both for the empty-username check and
            // as the submission's contributor link. A failed read is printed and both fields keep
            // their previous values.
            try {
                val localUser = AppDataBase.getAppDatabase(context)
                    .captionDao().getUserDetails()

                containerView.findViewById<AppCompatTextView>(R.id.userName).text = localUser.userNameInsta
                ImageLoadingHelper.loadRound(containerView.findViewById(R.id.completionAvatar), localUser.userDp, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Hides the keyboard first if it is showing, then swaps the button for the progress
            // bar; an INVISIBLE button takes no taps, so the entry is not sent twice while the
            // request runs.
            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener {

                // The keyboard is hidden from whichever view has focus in the activity; with no
                // focused view the token is null.
                val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isAcceptingText) {
                    imm.hideSoftInputFromWindow(
                        context.getCurrentFocus()?.windowToken,
                        0
                    )
                }

                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.INVISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.VISIBLE

                // The empty strings fill the language and subcategory slots, and the typed text
                // and displayed name are read from the views at tap time.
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

            // Opens the full contest screen with the contest id and its name under contest_body;
            // both are null when the item has no contest.
            containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener {
                val intent = Intent(context, CompleteContestActivity::class.java)
                intent.putExtra("contest_id", repository.contest?.id)
                intent.putExtra("contest_body", repository.contest?.contestName)
                context.startActivity(intent)
            }



            // Animation runs last, after the card is filled.
            setAnimation(containerView, position)
        }

        /**
         * Reorders arguments into submitContributionRequest's order; language and subcategory are
         * dropped, and contestId may be null.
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
            submitContributionRequest(
                caption,
                context,
                categoryName,
                instaLink,
                contestId
            )
        }

        /**
         * For the caption-completion row: submitContributionRequest checks login and username
         * before it posts an entry with status "pending".
         */
        fun submitContributionRequest(caption: String?, context: FragmentActivity, categoryName: String, instaLink: String,
                                contestId: String?
        ) {
            // network work runs off the main thread; UI updates are posted back
            GlobalScope.launch(Dispatchers.IO) {
            // Steps run in order: save the draft, check login, check the username, build the body,
            // send, then report on the main thread. Each early exit restores the submit button and
            // hides the progress bar, because the tap handler hid the button.
            try {

                // The draft is saved before any check, so even an anonymous or blocked attempt
                // keeps the typed text for the next bind.
                if (caption != null) {
                    Constants.TEXT_FOR_CAPTION_COMPLETION = caption
                }


                // Anonymous sessions stop here with the login dialog, and setUserNameAndDp then
                // refreshes the name and avatar from the stored user.
                if (Prefs.getString("loginMethod") == "loginAnonymous")
                {
                        context.runOnUiThread {
                            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                            containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                            Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)

                            setUserNameAndDp(context)
                        }
                        // Leaves the coroutine without sending anything.
                        return@launch
                }


                // A blank name on the card means no username is known, so the user is pointed to
                // profile editing instead of sending an entry with an empty contributor link.
                val userNameText = containerView.findViewById<AppCompatTextView>(R.id.userName).text
                if( userNameText == null || userNameText.isEmpty())
                {
                    context.runOnUiThread {
                        containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                        containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                        CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", context)
                        setUserNameAndDp(context)
                    }
                  return@launch
                }

                // The body always carries category_name, country, contributor_link, contributor,
                // contributor_identity and status "pending"; caption is left out when null or
                // empty, and contest_id when contestId is null. Example: caption "Sunset", name
                // "@poet", contest "c1" gives caption "Sunset", contributor_link "poet",
                // contest_id "c1", plus the stored user's gid and picture.
                val jsonObject = JsonObject()
                val localUserData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()


                if (!(caption == null || caption.isEmpty()))
                    jsonObject.addProperty("caption", caption)

                jsonObject.addProperty("category_name", categoryName)
                // The country comes from Config for the current device context.
                jsonObject.addProperty("country", Config.getCountryName(context))
                // Every '@' is removed, so "@poet" is sent as "poet".
                jsonObject.addProperty("contributor_link",instaLink.replace("@",""))
                jsonObject.addProperty("contributor", localUserData.userGid)
                jsonObject.addProperty("contributor_identity", localUserData.userDp)
                contestId?.let {
                    jsonObject.addProperty("contest_id", it)
                }
                // New entries are always sent as pending; the owner status badge on caption cards
                // shows this state with the pending colour.
                jsonObject.addProperty("status", "pending")

                val response = CaptionPlusClient.getInstance(context).createCaptionCompletion(jsonObject)  //request API
                // ResponseHandler turns the raw response into data with success and message
                // fields; a NetworkException raised anywhere in the try goes to the first catch
                // below.
                val data = ResponseHandler(response).handleResponse(context)


                // Results are shown on the main dispatcher, since the views cannot be changed from
                // the IO thread.
                GlobalScope.launch(Dispatchers.Main)
                {
                        // On success the progress bar is hidden and the draft cleared, while the
                        // submit button is left hidden.
                        if ( data?.success == true)
                        {
                            CustomToast.getInstance().setCustomToast(context, "Entry submitted")
                            containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                            Constants.TEXT_FOR_CAPTION_COMPLETION = ""
                        }
                        else
                        {
                            // On failure the button returns and the server's message is shown, or
                            // a generic text when there is none; the draft stays saved for another
                            // try.
                            context.runOnUiThread {
                                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                                CustomToast.getInstance().setCustomToast(context, data?.message ?: "Something went wrong, please try again")
                            }

                        }





                }

            } catch (e: NetworkException) {
                // Network failures restore the button and show the exception's message; the draft
                // stays saved.
                GlobalScope.launch(Dispatchers.Main)
                {
                    containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                    containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                    CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
                }

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            }
        }

        /**
         * Reads the stored user on the calling thread and posts the name and avatar update to the
         * UI thread, so it can be called from either. A failed read is printed and the views stay
         * unchanged.
         */
        @SuppressLint("SetTextI18n")
        internal fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                context.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.userName).text = localUser.userNameInsta
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.completionAvatar), localUser.userDp, context)

                    // Logs the refreshed username under the tag "Dp ".
                    Log.d("Dp ", "insta ".plus(localUser.userNameInsta))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Same rule as ViewHolder.setAnimation, kept per holder.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                val animationType: Int
                if (Prefs.getBoolean("onAttach", false)) {
                    animationType = position
                } else {
                    animationType = -1
                }
                ItemAnimation.animate(viewToAnimate, animationType,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }


    }


    /**
     * Image caption card with img_-prefixed ids. Its bind and click handlers follow ViewHolder
     * step for step on those ids, without the theme-colour background tint.
     */
    class ImageCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Per-holder animation high-water mark, starting at -1.
         */
        private var lastPosition = -1

        /**
         * Same parameters and order of steps as ViewHolder.bindData, applied to the img_ views.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: FollowerCaptionActivityPresenter,
            offset: Int
        ) {

            val intArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val mainColor = intArray[Random().nextInt(intArray.size)]
            var accentColor = intArray[Random().nextInt(intArray.size)]
            while (accentColor == mainColor)
                accentColor = intArray[Random().nextInt(intArray.size)]


            // One counter row only, as in the text card. Example: upvote 0 with favourites 7 shows
            // the favourite row with 7; upvote 12 shows the upvote row and hides the favourites.
            if (repository.upvote > 0){
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            }
            else {
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text =  NumberFormatter.formatNumber(repository.favourites)
            }

            // A URL of at least two characters loads with blur into img_def_image; otherwise that
            // view is removed from the layout.
            if (!repository.imageUrlApp.isNullOrEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.img_def_image),
                    repository.imageUrlApp,
                    context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.GONE
            }




            // Both follow labels are reset before the login check so a recycled row starts clean.
            containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility = View.GONE
            // Follow controls only for non-anonymous sessions and only for items with a
            // contributorUid.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {

                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility =
                        View.VISIBLE
                    if (repository.isFollowing) {
                        containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility = View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.img_followingText).setText("UnFollow")
                    }else
                        containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility = View.VISIBLE
                }else {
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility =
                        View.GONE
                }
            }

            // Favourite and upvote icons follow the stored user's lists matched by captionId; a
            // failed read is printed and the icons keep their previous drawables.
            try {
                val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val favs = localUser.userFavourites
                val found = favs.any { it.captionId == repository.captionId }
                val upvoted = localUser.userUpVotes.any { it.captionId == repository.captionId }
                containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon).setImageDrawable(
                    ContextCompat.getDrawable(
                        context.applicationContext,
                        if (upvoted) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp
                    )
                )

                if (found) {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )

                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        )
                    )

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The app's own handle gets the bundled round icon and skips the avatar load and the
            // owner status block.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )



            }
            else {

                // Avatar and owner status only when contributorIdentity is non-null.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.img_userDp),
                        repository.contributorIdentity,
                        context
                    )

                    try {
                        val localUser = AppDataBase.getAppDatabase(context)
                            .captionDao().getUserDetails()
                        // The status badge appears only when the stored user's userGid matches the
                        // item's contributor.
                        if (repository.contributor == localUser.userGid) {
                            // Same mapping as the text card: rejected and suspended show the
                            // comment unless it is "NA", pending shows only its label, anything
                            // else hides both. A null comment throws at !! and is printed by the
                            // catch.
                            when (repository.status) {
                                "rejected" -> {
                                    if (!repository.comment!!.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                            repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.pending
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (!repository.comment!!.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                            repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.GONE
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



            // Contest name is written whenever a contest exists; the badge stays visible only in
            // clickable lists.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility =
                    View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_contestName).text =
                    repository.contest!!.contestName
                if (isContestClickable)
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge)
                        .setOnClickListener {
                            // Opens the contest screen with a shared-element transition from
                            // img_contestName and img_contestBadge on API 21 and later.
                            val intent = Intent(context, ContestDetailsActivity::class.java)
                            intent.putExtra("contest_id", repository.contest!!.contestId)
                            val participantImagePair: android.util.Pair<View, String> =
                                android.util.Pair.create(
                                    containerView.findViewById(R.id.img_contestName),
                                    "contestTitleTrans"
                                )
                            val participantNamePair: android.util.Pair<View, String> =
                                android.util.Pair.create(
                                    containerView.findViewById(R.id.img_contestBadge),
                                    context.resources.getString(R.string.contestBadgeTransition)
                                )
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                context.startActivity(
                                    intent,
                                    ActivityOptions.makeSceneTransitionAnimation(
                                        context,
                                        participantImagePair,
                                        participantNamePair
                                    ).toBundle()
                                )
                            else
                                context.startActivity(intent)
                        }
                else
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility =
                        View.GONE

                try {
                    // Image contests embed the post in img_postView. Example: after the profile
                    // prefix is removed, "reel/XYZ" splits into ["reel", "XYZ"] and list[1] is
                    // "XYZ"; fewer segments or a null URL throw and are printed.
                    if (repository.contest!!.contestCategory == "Image Contest" && repository.imageUrlApp!!.isNotEmpty()) {
                        // the post id is the second path segment of the Instagram URL
                        val list = arrayListOf<String>()
                        list.addAll(
                            repository.imageUrlApp.replace("https://www.instagram.com/", "")
                                .split(
                                    "/"
                                )
                        )

                        containerView.findViewById<WebView>(R.id.img_postView).visibility =
                            View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(
                            list[1],
                            containerView.findViewById<WebView>(R.id.img_postView), context
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility =
                    View.GONE
            }


            // Same unfollow action as the text card. runOnUiThread runs its block at once when
            // called on the UI thread, where click listeners run, so the progress bar appears
            // before the presenter is called.
            containerView.findViewById<LinearLayout>(R.id.img_dpLayout).setOnClickListener {
                if (repository.isFollowing) {
                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility =
                            View.VISIBLE
                    }

                    // The presenter receives the stored user's id, the contributorUid and the
                    // adapter's offset, as in the other cards.
                    presenter.deleteFollower(
                        context, AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid, offset
                    )
                }
            }
            // Logs author and category events, records a profile visit, then opens the
            // contributor's profile, the same sequence as the text card's avatar.
            containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_".plus(
                        repository
                            .contributorLink
                    ),
                    repository
                        .contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_".plus(
                        repository
                            .categoryName
                    ),
                    repository
                        .categoryName,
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

            // Favourite toggle on the img_ views, reading the stored favourites at tap time;
            // anonymous users get the login dialog.
            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                    val favs = localUser.userFavourites
                    val found = favs.any { it.captionId == repository.captionId }

                    // Example: favourites 10 with the caption stored shows 9 and an outline icon;
                    // without it, 11, a red icon and an "openLiked" notification to the author.
                    if (found) {
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                        // The eleven Favourite fields are passed in the same order as everywhere
                        // else in this file.
                        CaptionScoreHandler.updateLocalUserData(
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
                        CaptionScoreHandler.updateFavouriteCaption(
                            context, repository.captionId, repository.id, "Remove",
                            repository.contributor
                        )
                        // The bound CaptionData keeps the new count, so a rebind shows it.
                        repository.favourites = repository.favourites-1
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(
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
                        CaptionScoreHandler.updateFavouriteCaption(
                            context, repository.captionId, repository.id, "Add",
                            repository.contributor
                        )
                        repository.favourites = repository.favourites+1
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)

                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openLiked"
                        )
                    }
                    // The update flag is raised after either direction.
                    Constants.isFavouriteUpdated = true
                }else{
                    Config.showFragment(context.supportFragmentManager,LoginDialog(),LoginDialog.TAG)
                }


            }

            // Upvote toggle on the img_ views, read from userUpVotes at tap time; adding sends no
            // notification.
            containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    val localUser =
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails()
                    val favs = localUser.userUpVotes
                    val found = favs.any { it.captionId == repository.captionId }

                    if (found) {
                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_like_border_24dp
                                )
                            )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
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
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            repository.contributor
                        )
                        // Example: upvote 2 with the caption upvoted shows 1 and an outline icon.
                        repository.upvote = repository.upvote-1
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
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            repository.contributor
                        )
                        // Example: upvote 0 without a stored upvote shows 1, but img_upvote_ll is
                        // only visible when the count was above 0 at bind time.
                        repository.upvote = repository.upvote+1
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)

                    }
                    Constants.isFavouriteUpdated = true
                }else{
                    Config.showFragment(context.supportFragmentManager,LoginDialog(),LoginDialog.TAG)

                }


            }


            // Copy follows the text card: analytics first, then the shared captionCopyCount limit
            // check.
            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon".plus("_").plus(
                        repository
                            .categoryName
                    ),
                    repository
                        .categoryName, "CaptionCopied", context
                )
                // Blocks the copy once the stored count is above COPY_REWARDED_AD_COUNT, and only
                // while SHOW_COPY_REWARDED_AD is true.
                if (Constants.SHOW_COPY_REWARDED_AD &&
                    Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT
                ) {
                    Config.showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption", "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                        ), "infoDialog"
                    )
                } else {
                    // Copies the caption followed by a blank line and a credit line "CC @" plus
                    // the stored contributorLink.
                    Config.copyString(
                        context,
                        repository.caption
                            .plus("\n\n")
                            .plus("CC @")
                            .plus(
                                repository
                                    .contributorLink
                            ),
                        "Caption copied"
                    )
                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    // The shared counter rises by one per successful copy from any card.
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }
            }
            // The name label forwards its tap to img_userDp so both share one handler.
            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).setOnClickListener {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()
            }
            // Opens the full-screen caption with this CaptionData and shared transitions from the
            // img_ caption and name views.
            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc).setOnClickListener {


                val intent = Intent(context, FullScreenCaptionActivity::class.java)
                intent.putExtra(
                    "caption",
                    repository
                )
                val participantImagePair: android.util.Pair<View, String> =
                    android.util.Pair.create(
                        containerView.findViewById(R.id.img_caption_desc),
                        context.resources.getString(R.string.caption_transition)
                    )
                val participantNamePair: android.util.Pair<View, String> =
                    android.util.Pair.create(
                        containerView.findViewById(R.id.img_contributorName),
                        context.resources.getString(R.string.author_transition)
                    )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            participantImagePair,
                            participantNamePair
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)


            }
            // Menu built per tap; owner checks use the stored user's userGid at that moment.
            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {

                PopupMenu(
                    context,
                    containerView.findViewById(R.id.img_menuOptions)
                ).apply {
                    inflate(R.menu.menu_caption)
                    val localUser = AppDataBase.getAppDatabase(context)
                        .captionDao().getUserDetails()
                    if (repository.contributor == localUser.userGid) {

                        // Stats appear only when the owner's caption is approved.
                        if (repository.status == "approved")
                            menu.findItem(R.id.menu_analytics).setVisible(true)

                        menu.findItem(R.id.menu_delete).setVisible(true)
                        menu.findItem(R.id.menu_report).setVisible(false)
                    }
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.menu_report -> {
                                ReportCaptionDialog.getInstance(
                                    repository.id
                                ).show(context.supportFragmentManager, "")
                                true
                            }
                            R.id.menu_useInPost -> {
                                DesignTemplatesDialog.getInstance(
                                    "Post",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            R.id.menu_useInStory -> {
                                DesignTemplatesDialog.getInstance(
                                    "Story",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            // The delete wrapper for this card type is ImageCaptionDeleteCallback,
                            // which reports this holder's current position when deletion
                            // completes.
                            R.id.menu_delete -> {
                                Config.showFragment(
                                    context.supportFragmentManager,
                                    DeleteDialog.getInstance(
                                        adapterPosition,
                                        repository.captionId,
                                        repository.contributor,
                                        "deleteCaption",
                                        ImageCaptionDeleteCallback(
                                            captionCallback,
                                            this@ImageCaptionViewHolder
                                        )
                                    ), "deleteCaptionFragment"
                                )

                                true
                            }
                            R.id.menu_analytics -> {
                                CaptionStatsDialog.getInstance(repository)
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            else -> false
                        }
                    }
                    show()
                }


            }

            // Share menu anchored to img_menuOptions, like the overflow menu.
            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {
                PopupMenu(
                    context,
                    containerView.findViewById(R.id.img_menuOptions)
                ).apply {
                    inflate(R.menu.menu_share)
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.menu_share -> {
                                FirebaseAnalyticsHelper.logEvent(
                                    "share_icon".plus("_").plus(
                                        repository
                                            .categoryName
                                    ),
                                    repository
                                        .categoryName,
                                    "CaptionShared",
                                    context
                                )

                                // Prepares img_cardLayout for capture: footer handle set, tools
                                // removed, name invisible, sharable footer shown, overflow hidden.
                                containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                                    "@".plus(repository.contributorLink)
                                containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility =
                                    View.GONE
                                containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                                    View.INVISIBLE
                                containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                                    View.INVISIBLE

                                CustomToast.getInstance()
                                    .setCustomToast(context.applicationContext, "Sharing...")
                                // Captures img_cardLayout after the same 100 ms wait and passes
                                // this holder so ImageCaptionSaveCallback can restore its views
                                // after the save.
                                Handler().postDelayed({
                                    SaveImageHelper.saveCroppedImage(
                                        ImageCaptionSaveCallback(
                                            context, repository,
                                            this@ImageCaptionViewHolder
                                        ),
                                        context,
                                        listOf(
                                            Config.viewToBitmap(
                                                containerView.findViewById(R.id.img_cardLayout)
                                            )
                                        )
                                    )
                                }, 100)
                                true
                            }
                            // Sends the caption and its ids to the editor with the same extras as
                            // the text card.
                            R.id.menu_edit_share -> {
                                context.startActivity(
                                    Intent(
                                        context,
                                        CaptionEditorActivity::class.java
                                    )
                                        .putExtra("caption", repository.caption)
                                        .putExtra(
                                            "caption_By",
                                            "@".plus(
                                                repository
                                                    .contributorLink.replace("@", "")
                                            )
                                        )
                                        .putExtra("caption_oid", repository.id)
                                        .putExtra("caption_id", repository.captionId)
                                        .putExtra("contributor", repository.contributor)
                                        .putExtra(
                                            "category_name",
                                            repository
                                                .categoryName
                                        )

                                )
                                true
                            }
                            else -> false
                        }
                    }
                    show()
                }

            }
            // Animation last, after content and listeners.
            setAnimation(containerView, position)
        }

        /**
         * Same rule as ViewHolder.setAnimation, kept per holder.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                val animationType: Int
                if (Prefs.getBoolean("onAttach", false)) {
                    animationType = position
                } else {
                    animationType = -1
                }
                ItemAnimation.animate(viewToAnimate, animationType,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }


    }

    /**
     * Card with caption text and an image, using txt_img_ ids and text_img_caption_desc for the
     * caption text. Its bind matches ViewHolder's, theme-colour background and handle label
     * included, while the follow-row tap wraps its progress update in runOnUiThread like the image
     * card.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Per-holder animation high-water mark, starting at -1.
         */
        private var lastPosition = -1

        /**
         * Same parameters and order of steps as ViewHolder.bindData, applied to the txt_img_
         * views.
         */
        fun bindData(
            repository: CaptionData,
            position: Int,
            context: FragmentActivity,
            isContestClickable: Boolean,
            captionCallback: DeleteCaptionCallback,
            presenter: FollowerCaptionActivityPresenter,
            offset: Int
        ) {

            val intArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val mainColor = intArray[Random().nextInt(intArray.size)]
            // fallback background colour, drawn until it differs from mainColor
            var accentColor = intArray[Random().nextInt(intArray.size)]
            // Redraws until the accent differs in value from mainColor, as in the text card.
            while (accentColor == mainColor)
                accentColor = intArray[Random().nextInt(intArray.size)]


            // Without a themeColor the card takes the random accent; with one it takes that parsed
            // colour.
            if (repository.themeColor.isNullOrEmpty()) {
                // txt_img_caption_ll needs a GradientDrawable background or this cast throws
                // ClassCastException.
                val drawable = containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable
                drawable.setColor(accentColor)
            }

            else {
                val drawable = containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable
                // themeColor has to be a form Color.parseColor accepts, such as "#RRGGBB"; other
                // text throws IllegalArgumentException out of bindData.
                drawable.setColor(Color.parseColor(repository.themeColor))
            }


            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).text = repository.caption

            // One counter row only. Example: upvote 4 shows the upvote row with 4; upvote 0 with
            // favourites 25 shows the favourite row with 25.
            if (repository.upvote > 0){
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            }
            else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text =  NumberFormatter.formatNumber(repository.favourites)
            }

            // Blurred image only for URLs of at least two characters; otherwise txt_img_def_image
            // is removed.
            if (!repository.imageUrlApp.isNullOrEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.txt_img_def_image),
                    repository.imageUrlApp,
                    context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.GONE
            }




            // Both follow labels are reset before the login check.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility = View.GONE
            if (Prefs.getString("loginMethod") != "loginAnonymous") {

                if (!repository.contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility =
                        View.VISIBLE
                    if (repository.isFollowing) {
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility = View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).setText("UnFollow")
                    }else
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility = View.VISIBLE
                }else {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility =
                        View.GONE
                }
            }

            // Icon state comes from the stored user's lists, matched by captionId; exceptions are
            // printed and leave the icons as they were.
            try {
                val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val favs = localUser.userFavourites
                val found = favs.any { it.captionId == repository.captionId }
                val upvoted = localUser.userUpVotes.any { it.captionId == repository.captionId }
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon).setImageDrawable(
                    ContextCompat.getDrawable(
                        context.applicationContext,
                        if (upvoted) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp
                    )
                )

                if (found) {
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )

                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        )
                    )

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The app's own handle gets the bundled icon and a fixed display handle and skips the
            // owner status block.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )


                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text =
                    "@demohandle"
            } else {
                // Every '@' is stripped before one is added; "@@poet" shows as "@poet".
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text =
                    "@".plus(repository.contributorLink.replace("@", ""))
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.txt_img_userDp),
                        repository.contributorIdentity,
                        context
                    )

                    try {
                        val localUser = AppDataBase.getAppDatabase(context)
                            .captionDao().getUserDetails()
                        // The owner status badge appears only for the signed-in user's own
                        // captions.
                        if (repository.contributor == localUser.userGid) {
                            // rejected and suspended show the comment unless it is "NA", pending
                            // shows only its label, and anything else hides both; a null comment
                            // throws at !! and is printed.
                            when (repository.status) {
                                "rejected" -> {
                                    if (!repository.comment!!.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                            repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.pending
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (!repository.comment!!.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                            repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.GONE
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



            // Badge visible only in clickable lists; its tap opens the contest screen with
            // contest_id.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility =
                    View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contestName).text =
                    repository.contest!!.contestName
                if (isContestClickable)
                    containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge)
                        .setOnClickListener {
                            val intent = Intent(context, ContestDetailsActivity::class.java)
                            intent.putExtra("contest_id", repository.contest!!.contestId)
                            val participantImagePair: android.util.Pair<View, String> =
                                android.util.Pair.create(
                                    containerView.findViewById(R.id.txt_img_contestName),
                                    "contestTitleTrans"
                                )
                            val participantNamePair: android.util.Pair<View, String> =
                                android.util.Pair.create(
                                    containerView.findViewById(R.id.txt_img_contestBadge),
                                    context.resources.getString(R.string.contestBadgeTransition)
                                )
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                context.startActivity(
                                    intent,
                                    ActivityOptions.makeSceneTransitionAnimation(
                                        context,
                                        participantImagePair,
                                        participantNamePair
                                    ).toBundle()
                                )
                            else
                                context.startActivity(intent)
                        }
                else
                    containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility =
                        View.GONE

                try {
                    // Image contests embed the post in txt_img_postView, using the second segment
                    // after the profile prefix is removed; errors are printed.
                    if (repository.contest!!.contestCategory == "Image Contest" && repository.imageUrlApp!!.isNotEmpty()) {
                        // the post id is the second path segment of the Instagram URL
                        val list = arrayListOf<String>()
                        list.addAll(
                            repository.imageUrlApp.replace("https://www.instagram.com/", "")
                                .split(
                                    "/"
                                )
                        )

                        containerView.findViewById<WebView>(R.id.txt_img_postView).visibility =
                            View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(
                            list[1],
                            containerView.findViewById<WebView>(R.id.txt_img_postView), context
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility =
                    View.GONE
            }


            // Unfollows only when the item is marked as followed; the progress bar shows at once
            // because click listeners run on the UI thread.
            containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).setOnClickListener {
                if (repository.isFollowing) {
                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility =
                            View.VISIBLE
                    }

                    presenter.deleteFollower(
                        context, AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid, offset
                    )
                }
            }
            // Author analytics, profile visit score, then the contributor's profile.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_".plus(
                        repository
                            .contributorLink
                    ),
                    repository
                        .contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_".plus(
                        repository
                            .categoryName
                    ),
                    repository
                        .categoryName,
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

            // Favourite toggle on the txt_img_ views; anonymous users get the login dialog.
            containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    val localUser = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                    val favs = localUser.userFavourites
                    val found = favs.any { it.captionId == repository.captionId }

                    // Example: favourites 3 with the caption stored shows 2; without it, 4 plus an
                    // "openLiked" notification.
                    if (found) {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(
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
                        CaptionScoreHandler.updateFavouriteCaption(
                            context, repository.captionId, repository.id, "Remove",
                            repository.contributor
                        )
                        // The new count is kept on the bound CaptionData.
                        repository.favourites = repository.favourites-1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(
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
                        CaptionScoreHandler.updateFavouriteCaption(
                            context, repository.captionId, repository.id, "Add",
                            repository.contributor
                        )
                        repository.favourites = repository.favourites+1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text =
                            NumberFormatter.formatNumber(repository.favourites)

                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openLiked"
                        )
                    }
                    Constants.isFavouriteUpdated = true
                }else{
                    Config.showFragment(context.supportFragmentManager,LoginDialog(),LoginDialog.TAG)
                }


            }

            // Upvote toggle on the txt_img_ views; no notification on adding.
            containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).setOnClickListener {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {


                    val localUser =
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails()
                    val favs = localUser.userUpVotes
                    val found = favs.any { it.captionId == repository.captionId }

                    if (found) {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_like_border_24dp
                                )
                            )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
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
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            repository.contributor
                        )
                        // Example: upvote 8 with the caption upvoted shows 7.
                        repository.upvote = repository.upvote-1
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
                        CaptionScoreHandler.updateUpVoteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            repository.contributor
                        )
                        repository.upvote = repository.upvote+1
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text =
                            NumberFormatter.formatNumber(repository.upvote)

                    }
                    Constants.isFavouriteUpdated = true
                }else{
                    Config.showFragment(context.supportFragmentManager,LoginDialog(),LoginDialog.TAG)

                }


            }


            // Copy with the shared limit check; analytics is logged even when the limit blocks the
            // copy.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon".plus("_").plus(
                        repository
                            .categoryName
                    ),
                    repository
                        .categoryName, "CaptionCopied", context
                )
                // Example: if the limit constant were 2, the fourth copy from any card opens the
                // limit dialog.
                if (Constants.SHOW_COPY_REWARDED_AD &&
                    Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT
                ) {
                    Config.showFragment(
                        context.supportFragmentManager,
                        InfoDialog.getInstance(
                            "copyCaption", "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                        ), "infoDialog"
                    )
                } else {
                    Config.copyString(
                        context,
                        repository.caption
                            .plus("\n\n")
                            .plus("CC @")
                            .plus(
                                repository
                                    .contributorLink
                            ),
                        "Caption copied"
                    )
                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }
            }
            // Name taps reuse the avatar handler.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).setOnClickListener {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).performClick()
            }
            // Full-screen caption with shared transitions from text_img_caption_desc and
            // txt_img_contributorName.
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).setOnClickListener {


                val intent = Intent(context, FullScreenCaptionActivity::class.java)
                intent.putExtra(
                    "caption",
                    repository
                )
                val participantImagePair: android.util.Pair<View, String> =
                    android.util.Pair.create(
                        containerView.findViewById(R.id.text_img_caption_desc),
                        context.resources.getString(R.string.caption_transition)
                    )
                val participantNamePair: android.util.Pair<View, String> =
                    android.util.Pair.create(
                        containerView.findViewById(R.id.txt_img_contributorName),
                        context.resources.getString(R.string.author_transition)
                    )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(
                            context,
                            participantImagePair,
                            participantNamePair
                        ).toBundle()
                    )
                else
                    context.startActivity(intent)


            }
            // Menu built per tap; owner-only items depend on the stored user's userGid.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).setOnClickListener {

                PopupMenu(
                    context,
                    containerView.findViewById(R.id.txt_img_menuOptions)
                ).apply {
                    inflate(R.menu.menu_caption)
                    val localUser = AppDataBase.getAppDatabase(context)
                        .captionDao().getUserDetails()
                    if (repository.contributor == localUser.userGid) {

                        if (repository.status == "approved")
                            menu.findItem(R.id.menu_analytics).setVisible(true)

                        menu.findItem(R.id.menu_delete).setVisible(true)
                        menu.findItem(R.id.menu_report).setVisible(false)
                    }
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.menu_report -> {
                                ReportCaptionDialog.getInstance(
                                    repository.id
                                ).show(context.supportFragmentManager, "")
                                true
                            }
                            R.id.menu_useInPost -> {
                                DesignTemplatesDialog.getInstance(
                                    "Post",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            R.id.menu_useInStory -> {
                                DesignTemplatesDialog.getInstance(
                                    "Story",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            // ImageTextCaptionDeleteCallback reports this holder's current
                            // position when deletion completes.
                            R.id.menu_delete -> {
                                Config.showFragment(
                                    context.supportFragmentManager,
                                    DeleteDialog.getInstance(
                                        adapterPosition,
                                        repository.captionId,
                                        repository.contributor,
                                        "deleteCaption",
                                        ImageTextCaptionDeleteCallback(
                                            captionCallback,
                                            this@ImageTextCaptionViewHolder
                                        )
                                    ), "deleteCaptionFragment"
                                )

                                true
                            }
                            R.id.menu_analytics -> {
                                CaptionStatsDialog.getInstance(repository)
                                    .show(context.supportFragmentManager, "")
                                true
                            }
                            else -> false
                        }
                    }
                    show()
                }


            }

            // Share menu anchored to txt_img_menuOptions.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_share).setOnClickListener {
                PopupMenu(
                    context,
                    containerView.findViewById(R.id.txt_img_menuOptions)
                ).apply {
                    inflate(R.menu.menu_share)
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.menu_share -> {
                                FirebaseAnalyticsHelper.logEvent(
                                    "share_icon".plus("_").plus(
                                        repository
                                            .categoryName
                                    ),
                                    repository
                                        .categoryName,
                                    "CaptionShared",
                                    context
                                )

                                // Rearranges the card for capture the same way as the other cards,
                                // on the txt_img_ views.
                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_userLink).text =
                                    "@".plus(repository.contributorLink)
                                containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility =
                                    View.GONE
                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility =
                                    View.INVISIBLE
                                containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility =
                                    View.INVISIBLE

                                CustomToast.getInstance()
                                    .setCustomToast(context.applicationContext, "Sharing...")
                                // Captures txt_img_cardLayout after 100 ms and passes this holder
                                // to ImageTextCaptionSaveCallback, which restores the views.
                                Handler().postDelayed({
                                    SaveImageHelper.saveCroppedImage(
                                        ImageTextCaptionSaveCallback(
                                            context, repository,
                                            this@ImageTextCaptionViewHolder
                                        ),
                                        context,
                                        listOf(
                                            Config.viewToBitmap(
                                                containerView.findViewById(R.id.txt_img_cardLayout)
                                            )
                                        )
                                    )
                                }, 100)
                                true
                            }
                            // Editor extras match the other cards.
                            R.id.menu_edit_share -> {
                                context.startActivity(
                                    Intent(
                                        context,
                                        CaptionEditorActivity::class.java
                                    )
                                        .putExtra("caption", repository.caption)
                                        .putExtra(
                                            "caption_By",
                                            "@".plus(
                                                repository
                                                    .contributorLink.replace("@", "")
                                            )
                                        )
                                        .putExtra("caption_oid", repository.id)
                                        .putExtra("caption_id", repository.captionId)
                                        .putExtra("contributor", repository.contributor)
                                        .putExtra(
                                            "category_name",
                                            repository
                                                .categoryName
                                        )

                                )
                                true
                            }
                            else -> false
                        }
                    }
                    show()
                }

            }
            // Animation last, after content and listeners.
            setAnimation(containerView, position)
        }

        /**
         * Same rule as ViewHolder.setAnimation, kept per holder.
         */
        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                val animationType: Int
                if (Prefs.getBoolean("onAttach", false)) {
                    animationType = position
                } else {
                    animationType = -1
                }
                ItemAnimation.animate(viewToAnimate, animationType,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }


    }

    /**
     * Wraps the adapter's delete callback for a text card and replaces the dialog's pos with the
     * holder's current adapterPosition. Example: the menu opened at 7 and an item above was
     * removed before deletion finished, so 6 is reported. When the holder is no longer bound,
     * adapterPosition is RecyclerView.NO_POSITION (-1).
     */
    class ViewHolderDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: ViewHolder)
        : DeleteCaptionCallback {
        override fun onCaptionDeleted(pos: Int) {
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }



    /**
     * Same position rule as ViewHolderDeleteCallback, for image caption rows.
     */
    class ImageCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: ImageCaptionViewHolder)
        : DeleteCaptionCallback {
        override fun onCaptionDeleted(pos: Int) {
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }

    /**
     * Finishes a share started from an ImageCaptionViewHolder: shares the first saved image,
     * restores the views hidden for capture, then records the share score and notifies the author
     * with "openShared".
     */
    class ImageCaptionSaveCallback(private val context: FragmentActivity, private val captionData: CaptionData,
                                   private val holder: ImageCaptionViewHolder) : SaveImageCallback {
        override fun onImageSave(images: List<Uri>) {
            // images has to hold at least one Uri; only the first is shared, matching the single
            // bitmap the share step saves.
            Config.shareVia(context, captionData.captionId, images[0], null)
            // Name and tools visible again, sharable footer gone, overflow button visible.
            holder.apply {
                containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility = View.VISIBLE
                containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility = View.VISIBLE

            }
            // The score and notification are recorded after the share has been started, using the
            // captured CaptionData.
            CaptionScoreHandler.updateSharedScore(captionData.captionId, context, captionData.contributor, captionData.id)
            CaptionScoreHandler.sendNotificationToCaptionUser(context,captionData.captionId,captionData.id,"openShared")
        }

        override fun onFailure() {}
    }




    /**
     * Same position rule as ViewHolderDeleteCallback, for image-and-text rows.
     */
    class ImageTextCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: ImageTextCaptionViewHolder)
        : DeleteCaptionCallback {
        override fun onCaptionDeleted(pos: Int) {
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }


    /**
     * Finishes a share from an ImageTextCaptionViewHolder, restoring the txt_img_ views and
     * recording the share.
     */
    class ImageTextCaptionSaveCallback(private val context: FragmentActivity, private val captionData: CaptionData,
                                       private val holder: ImageTextCaptionViewHolder) : SaveImageCallback {
        override fun onImageSave(images: List<Uri>) {
            // Only images[0] is shared, the single bitmap the share step saved.
            Config.shareVia(context, captionData.captionId, images[0], null)
            // The lookups run on the holder's root view, and the four changes undo those made when
            // sharing started.
            holder.containerView.apply {
                findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility = View.VISIBLE
            }
            // The share is scored and the author notified with "openShared", as for image cards.
            CaptionScoreHandler.updateSharedScore(captionData.captionId, context, captionData.contributor, captionData.id)
            CaptionScoreHandler.sendNotificationToCaptionUser(context,captionData.captionId,captionData.id,"openShared")
        }

        override fun onFailure() {}
    }

}
