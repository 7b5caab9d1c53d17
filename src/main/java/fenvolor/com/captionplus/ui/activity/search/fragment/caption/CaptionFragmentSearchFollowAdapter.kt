package fenvolor.com.captionplus.ui.activity.search.fragment.caption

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

import java.io.Serializable
import java.util.ArrayList
import java.util.Random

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
 * This RecyclerView adapter class populates the caption feed with text, image, image-text and
 * caption completion cards as well as native ad cards.
 *
 */
class CaptionFragmentSearchFollowAdapter(private val captions: List<CaptionData>,
                                         private val context: FragmentActivity,
                                         private val isContestClickable: Boolean,
                                         private val callback: OnBottomReachedListener,
                                         private val captionCallback: DeleteCaptionCallback,
                                         private val presenter: CaptionPresenter,
                                         private val offset: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * Maps the item's cardType string to a view type constant by exact, case-sensitive comparison,
     * so "AdCard" selects the ad row while "adcard" or any unlisted value falls to CONTENT_CARD.
     * Example: cardType "imgtextCaption" gives IMAGE_TEXT_CAPTION, which onCreateViewHolder turns
     * into an ImageTextCaptionViewHolder. The result only picks the layout; the actual data for ad
     * rows does not come from the list item at all but from Constants, as onBindViewHolder shows.
     */
    override fun getItemViewType(position: Int): Int {
        return when ( captions[ position ].cardType )
        {
            "AdCard" -> {
                // AD_CARD does not decide which ad network is used; onCreateViewHolder makes that
                // choice from Constants.ADS_FROM when the holder is created.
                Constants.AD_CARD
            }
            "completionCaption" -> {
                // Completion cards get a holder with an editable answer field and submit button
                // instead of the reaction row the other caption cards use.
                Constants.COMPLETE_CAPTIONCONTEST
            }
            "imageCaption" -> {
                Constants.IMAGE_CAPTION
            }
            "imgtextCaption" -> {
                Constants.IMAGE_TEXT_CAPTION
            }
            else -> {
                // Every cardType not listed above, including plain text captions, is rendered with
                // the text caption layout and the nested ViewHolder class.
                Constants.CONTENT_CARD
            }
        }
    }

    /**
     * This method specifies the number of items in the given list passed.
     *
     * @return : Int value specifying the number of items in the list
     */
    override fun getItemCount() = captions.size

    /**
     * This method returns a ViewHolder item containing our RecyclerView item layout
     *
     * @return : RecyclerView.ViewHolder object specifying the view holder of the repos list
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The viewType arriving here is whatever getItemViewType returned, so the two methods must
        // stay in step: a type added there without a branch here silently falls to the else branch
        // and gets a text caption holder, whose bindData then runs against that item.
        return when(viewType)
        {
            Constants.CONTENT_CARD -> {
                // Every inflate in this method passes the parent with attachToRoot false, which
                // lets the row's layout parameters resolve against the RecyclerView while leaving
                // RecyclerView itself to attach the view.
                val view = LayoutInflater.from(parent.context)
                        .inflate( R.layout.item_feed_captions_to_follow, parent, false)
                return ViewHolder(view)
            }
            Constants.AD_CARD -> {
                // ADS_FROM is compared with the literal "admob"; any other value selects the
                // audience-network container. The holder type chosen here fixes which ad object
                // onBindViewHolder will read for this row: admobObject for AdmobViewHolder,
                // FANObject for AudienceNetworkViewHolder, so changing ADS_FROM only affects
                // holders created afterwards.
                return  if (Constants.ADS_FROM == "admob"){
                    val view = LayoutInflater.from(parent.context)
                            .inflate( R.layout.layout_caption_ad_admob, parent, false)
                    AdmobViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context)
                            .inflate( R.layout.custom_audience_network_container, parent, false)
                    AudienceNetworkViewHolder(view)
                }

            }
            // The completion layout is inflated for COMPLETE_CAPTIONCONTEST rows and bound by
            // CompleteCaptionContestViewHolder, which uses its own def_image and userName ids
            // inside that layout.
            Constants.COMPLETE_CAPTIONCONTEST -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate( R.layout.item_feed_complete_caption_contest_card, parent, false)
                return CompleteCaptionContestViewHolder(view)
            }
            Constants.IMAGE_CAPTION -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate( R.layout.item_feed_image_captions_to_follow, parent, false)
                return ImageCaptionViewHolder(view)
            }
            Constants.IMAGE_TEXT_CAPTION -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate( R.layout.item_feed_image_text_captions_to_follow, parent, false)
                return ImageTextCaptionViewHolder(view)
            }
            else -> {
                // Fallback for view types this method does not list; it inflates the same layout
                // as the CONTENT_CARD branch so unknown types still produce a usable text caption
                // row.
                val view = LayoutInflater.from(parent.context)
                        .inflate( R.layout.item_feed_captions_to_follow, parent, false)
                return ViewHolder(view)
            }
        }
    }

    /**
     * This method reports the bound position to the bottom-reached listener and binds the
     * item at that position to its holder.
     *
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Runs on every bind, for ad and completion rows too, and before the holder is filled, so
        // the listener sees each position as it scrolls into view and decides for itself whether
        // the end is near. Because rows rebind as the user scrolls back and forth, the same
        // position can reach the listener many times, and a listener that starts loading must cope
        // with repeated calls.
        callback.onBottomReached(position)

        // Each branch tests the concrete holder class created in onCreateViewHolder; ViewHolder
        // here is the nested text caption class, not RecyclerView.ViewHolder, so it only matches
        // that class. Only the three caption holders get the presenter and offset. The ad holders
        // ignore captions[position] and bind the single ad object kept in Constants, so every ad
        // row of one network shows the same ad. The AdmobViewHolder branch requires
        // Constants.admobObject to be non-null, since !! throws otherwise; FANObject may be null
        // and is checked inside its holder.
        when(holder)
        {
            is CompleteCaptionContestViewHolder -> holder.bindData(captions[position], position, context, isContestClickable, captionCallback)
            is ImageCaptionViewHolder -> holder.bindData(captions[position], position, context, isContestClickable, captionCallback, presenter, offset)
            is ImageTextCaptionViewHolder -> holder.bindData(captions[position], position, context, isContestClickable, captionCallback, presenter, offset)
            is AdmobViewHolder -> holder.populateUnifiedAd(Constants.admobObject!!)
            is AudienceNetworkViewHolder -> holder.populateUnifiedAd(context, Constants.FANObject)
            is ViewHolder -> holder.bindData(captions[position], position, context, isContestClickable, captionCallback, presenter, offset)
        }
    }

    /**
     * Binds text caption cards from item_feed_captions_to_follow. Each bindData call hides the
     * follow and moderation labels, then sets the card colour, caption text, one reaction counter,
     * blur image, follow controls, favourite icon, author name, avatar and owner status, and
     * contest badge, and finally replaces every click listener. Listeners capture the CaptionData
     * of this bind, so a recycled holder always acts on the item it currently shows, and they edit
     * that object in place.
     */
    class ViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer
    {
        // Highest position this holder instance has animated, starting at -1 so the first bind at
        // position 0 or above animates. It lives in the holder rather than the adapter, so each
        // recycled holder keeps its own mark: a holder last animated at position 12 does not
        // animate when rebound at 8, but does when bound at 15.
        private var lastPosition = -1 // the variable to store the position of the last item in the list if any

        // repository is the item shown and is changed in place by the favourite and upvote
        // handlers; position is the bind-time adapter position and is used only for the animation;
        // isContestClickable decides whether a contest badge stays visible and opens the contest;
        // presenter and offset are passed unchanged to follow and unfollow calls, and
        // captionCallback is handed on to the delete dialog.
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity,
                     isContestClickable: Boolean, captionCallback: DeleteCaptionCallback,
                     presenter: CaptionPresenter, offset: Int) {

            // Both follow labels start hidden so a recycled row never shows both; the follow block
            // below turns exactly one back on, and only for a signed-in, non-anonymous user
            // viewing a caption that has a contributor uid.
            containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.followText).visibility = View.GONE
            // The moderation status and comment also start hidden; the status block below shows
            // them again for the user's own captions.
            containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.GONE

            // Two colours are drawn at random from the caption_bg_colors resource array; the
            // second is the one applied, and the first only serves to make the loop redraw the
            // second until they differ. Example: with five colours, if both draws land on index 3,
            // the second is drawn again until it lands elsewhere. A fresh colour is drawn on every
            // bind, so a card without a themeColor can change colour each time it scrolls back
            // into view.
            val caption_bg_colors: IntArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val random = Random()
            val bgColor = caption_bg_colors[random.nextInt(caption_bg_colors.size)]
            var bgColor2 = caption_bg_colors[random.nextInt(caption_bg_colors.size)]

            while ( bgColor2 == bgColor ) {
                bgColor2 = caption_bg_colors[random.nextInt(caption_bg_colors.size)]
            }

            // A non-empty themeColor overrides the random colour and is parsed by
            // Color.parseColor, which takes strings such as "#RRGGBB" or "#AARRGGBB". The cast
            // requires the background of caption_ll to be a GradientDrawable; setColor then
            // changes only the fill of that shape.
            if (repository.themeColor.isNullOrEmpty())
            {
                (containerView.findViewById<LinearLayout>(R.id.caption_ll).background as GradientDrawable).setColor(bgColor2)
            }
            else
            {
                (containerView.findViewById<LinearLayout>(R.id.caption_ll).background as GradientDrawable)
                        .setColor( Color.parseColor( repository.themeColor ))
            }

            // sets up the UI of the caption.
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text = repository.caption

            // Only one counter row is shown: any upvote at all selects the upvote row, zero
            // upvotes selects the favourite row. Example: upvote 3 with favourites 40 shows the
            // upvote count and hides the 40; upvote 0 shows 40 as formatted by NumberFormatter.
            // The choice is made at bind time, so a tap that takes upvote from 1 to 0 leaves the
            // upvote row in place until the row is bound again.
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // checks if the image url contains a valid image. If it contains, loads
            // the image into that image view tha doesn't contain the actual image but
            // is the blur-effect layer.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() &&
                    repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                // Reached for any imageUrlApp of two or more characters; a null, empty or
                // single-character value takes the else branch below instead.
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE

                ImageLoadingHelper.loadImageWithBlurEffect( containerView.findViewById(R.id.def_image),
                        repository.imageUrlApp, context)
            } else {
                // Hiding the blur layer matters because holders are reused; a row for a caption
                // without an image would otherwise keep the image loaded for the previous item it
                // displayed.
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.GONE
            }

            // Follow controls are only shown to users who are not signed in anonymously.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {

                // Check if caption contributor uid is empty
                if (!repository.contributorUid.isNullOrEmpty())
                {
                    // Sets the d-profile UI componenets to visible.
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility = View.VISIBLE

                    // Checks if user is following a caption author to show respective UI text.
                    if(repository.isFollowing)
                    {
                        containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility = View.VISIBLE
                    }
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.followText).visibility = View.VISIBLE
                }
                else
                {
                    // Captions with no contributor uid hide dpLayout, which also removes the
                    // follow tap target. For anonymous users this whole block is skipped, so
                    // dpLayout keeps whatever visibility it already had.
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility = View.GONE
                }
            }

            try {
                // The favourite heart reflects the signed-in user's locally stored favourites,
                // matched by captionId: red when the caption is among them, outline otherwise. Any
                // exception from the lookup is caught and printed, and the icon is then left as it
                // was.
                val caption_favouriteds = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites

                if (caption_favouriteds.any { it.captionId == repository.captionId })
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                else
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Items whose contributorLink equals this fixed literal get the bundled round icon and
            // a fixed handle, and skip both the remote avatar and the owner status block below.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@captionplusapp"
            } else {
                // Normalises the handle to a single leading "@": "abc" and "@abc" both display as
                // "@abc". replace removes every "@" in the link, not just a leading one.
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@" + repository.contributorLink.replace("@", "")

                // Avatar loading and the owner status block both sit under this null check, so a
                // caption with no contributorIdentity never shows its moderation status, even to
                // its author.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.userDp), repository.contributorIdentity, context)

                    try {
                        // Status labels appear only on the signed-in user's own captions,
                        // recognised by contributor equal to the stored userGid. Example: status
                        // "rejected" with comment "Too short" shows the comment and a "Rejected"
                        // label on the rejected colour; with comment "NA" only the label shows.
                        // capitalize upper-cases just the first letter, so "pending" reads
                        // "Pending".
                        if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                            when (repository.status) {
                                "pending" -> {
                                    // Pending captions never show a comment, only the status label
                                    // on the pending colour.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                "rejected" -> {
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text = repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    // Suspended captions share the rejected colour and comment
                                    // rule with rejected ones; only the capitalised label text
                                    // differs.
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text = repository.comment }

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text = repository.status.capitalize()
                                }
                                else -> {
                                    // Any other status, "approved" included, hides both labels for
                                    // the owner too.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.GONE
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // An exception from the user lookup is printed, and the labels then stay
                        // hidden as set at the top of bindData.
                        e.printStackTrace()
                    }
                }
            }

            // Kept in a local val so the null check below still holds inside the badge click
            // lambda, which captures this value and not the property.
            val contest = repository.contest

            if (contest != null)
            {

                // The badge is made visible and named first, then hidden again when contests are
                // not clickable, so with isContestClickable false no badge appears at all even
                // though its name text was written.
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text = contest.contestName

                if (isContestClickable)
                {
                    // Opens ContestDetailsActivity with the contest's id under "contest_id". The
                    // pairs name the shared elements for the transition: the contest name under
                    // the literal "contestTitleTrans" and the badge under the
                    // contestBadgeTransition string; the target layout needs views with the same
                    // transition names for the animation to connect.
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).setOnClickListener {
                        val contestIntent = Intent(context, ContestDetailsActivity::class.java)
                        contestIntent.putExtra("contest_id", contest.contestId)

                        val p1 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.contestName), "contestTitleTrans")
                        val p2 = Pair.create<View, String>(containerView.findViewById<LinearLayout>(R.id.contestBadge), context.resources.getString(R.string.contestBadgeTransition))

                        // Scene transition options need API 21 (LOLLIPOP); older devices start the
                        // same intent without them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            context.startActivity(contestIntent, ActivityOptions.makeSceneTransitionAnimation(context, p1, p2).toBundle())
                        } else {
                            context.startActivity(contestIntent)
                        }
                    }
                }
                else
                {
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
                }

                try
                {
                    if ( contest.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty() )
                    {
                        val instaPostArray = ArrayList<String>()

                        instaPostArray.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "")
                                .split("/"))

                        containerView.findViewById<WebView>(R.id.postView).visibility = View.VISIBLE

                        WebViewClientHelper.loadInstagramPost(instaPostArray[1], containerView.findViewById<WebView>(R.id.postView), context)
                    }
                }
                catch ( e: Exception )
                {
                    e.printStackTrace()
                }

            } else {
                // With no contest the badge is hidden, so a recycled holder never shows the
                // contest of an item it displayed before.
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.GONE
            }

            /* <-------------------------------------------> D-profile of Caption <-------------------------------------------> */

            containerView.findViewById<LinearLayout>(R.id.dpLayout).setOnClickListener {

                // The branch is chosen from repository.isFollowing at the moment of the tap, not
                // at bind time. This handler shows the progress bar but does not change
                // isFollowing, the follow labels or the progress bar afterwards, and nothing else
                // in this class does; the presenter call is the only follow-up.
                if ( !repository.isFollowing ) {
                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility = View.VISIBLE
                    val following = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    // following.id is the signed-in user's id from local storage and
                    // contributorUid the author's; offset is the adapter's constructor value,
                    // passed on unchanged.
                    presenter.createFollower(context, following.id, repository.contributorUid, offset)
                }
                else {
                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility = View.VISIBLE
                    val following = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    presenter.deleteFollower(context, following.id, repository.contributorUid, offset)
                }
            }

            /* <-------------------------------------------> D-profile of Caption <-------------------------------------------> */

            /* <-------------------------------------------> User DP <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                // Logs two analytics events whose names embed the contributor link and the
                // category, records a profile visit for the caption's score, then opens the
                // author's profile through Config. Tapping the contributor name runs this same
                // handler through performClick.
                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId, context, repository.contributor, repository.id)
                Config.openInstagramProfile(context, repository.contributorLink)
            }

            /* <-------------------------------------------> User DP <-------------------------------------------> */

            /* <-------------------------------------------> Heart Icon of Caption <-------------------------------------------> */

            // handles the favorite UI component and updates the favorite caption of a user.
            containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {

                // Anonymous users get the login dialog and nothing is stored or counted for them.
                // The login method is read from preferences at tap time, so signing in while the
                // row is on screen takes effect without a rebind.
                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    // Whether to add or remove is decided from the favourites stored locally for
                    // the user, not from the icon currently shown, so a tap always moves the
                    // stored state and then redraws the icon to match.
                    val captionData = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites

                    if (captionData.any { it.captionId == repository.captionId }) {
                        // Change favorite icon
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        // Removal updates, in this order, the local user record through
                        // updateLocalUserData with REMOVE, the caption's favourite record through
                        // updateFavouriteCaption with "Remove", and the favourites count on the
                        // CaptionData itself. Example: favourites 10 becomes 9 and the label is
                        // re-formatted at once. No notification is sent on removal.
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id,
                                "Remove", repository.contributor)

                        repository.favourites = repository.favourites.minus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)

                    } else {
                        // Change favorite icon
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))

                        // Adding mirrors removal with OpType.ADD and "Add", raises favourites by
                        // one, for example from 10 to 11, and then calls
                        // sendNotificationToCaptionUser with the "openLiked" action.
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id,
                                "Add", repository.contributor)

                        repository.favourites = repository.favourites.plus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openLiked")

                    }
                    // Set on both the add and remove paths; it is a process-wide flag in Constants
                    // that this class only ever sets to true and never clears.
                    Constants.isFavouriteUpdated = true

                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            /* <-------------------------------------------> Heart Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> Upvote Icon of Caption <-------------------------------------------> */

            // handles the upvote UI component and updates the upvoted captions of a user.
            containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {

                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    // Upvotes follow the favourite pattern but use the stored userUpVotes list and
                    // the upvote update methods; the Favourite object built from the caption
                    // fields serves as the record for the upvote list as well. Unlike favourites,
                    // no author notification is sent for upvotes.
                    val upvotes = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes

                    if ( upvotes.any { it.captionId == repository.captionId } ) {
                        // Change upvote icon
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id,
                                "Remove", repository.contributor)

                        // Example: upvote 4 becomes 3 and the label is re-formatted immediately;
                        // the border icon marks the caption as no longer upvoted.
                        repository.upvote = repository.upvote.minus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count)
                                .text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    else {
                        // Change upvote icon
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id,
                                "Add", repository.contributor)

                        repository.upvote = repository.upvote.plus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.upvote_count)
                                .text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    // Upvote changes raise the same isFavouriteUpdated flag as favourites; there
                    // is no separate upvote flag.
                    Constants.isFavouriteUpdated = true

                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            /* <-------------------------------------------> Upvote Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> Copy Icon of Caption <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {
                // The copy event is logged before the limit check, so a tap that the limit then
                // blocks is still recorded in analytics.
                FirebaseAnalyticsHelper.logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)

                // captionCopyCount is a running total in preferences that only this kind of
                // handler raises. Once it exceeds COPY_REWARDED_AD_COUNT while
                // SHOW_COPY_REWARDED_AD is on, copying is blocked and an InfoDialog with
                // COPY_REWARDED_AD_PROMPT_TEXT is shown. Example with a limit of 5: counts 0
                // through 5 all copy, so six copies succeed, and the seventh tap, reading 6, opens
                // the dialog. All three caption holders share this counter.
                if ( Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT )
                {
                    Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog")
                }
                else
                {
                    // The clipboard gets the caption, a blank line, and a credit line of "CC @"
                    // followed by contributorLink as stored; "Caption copied" is passed as the
                    // confirmation text.
                    Config.copyString(context, repository.caption + "\n\nCC @" + repository.contributorLink, "Caption copied" )

                    // Only a successful copy updates the copy score, raises the counter by one and
                    // notifies the author with "openCopied"; the blocked path does none of these.
                    CaptionScoreHandler.updateCopiedScore(repository.captionId, context, repository.contributor, repository.id)
                    Prefs.putInt("captionCopyCount", (Prefs.getInt("captionCopyCount", 0) + 1))
                    CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openCopied")
                }
            }

            /* <-------------------------------------------> Copy Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> User's name click <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                // Forwarding through performClick keeps the name and the avatar on one path, so
                // both log the same analytics and open the same profile.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
            }

            /* <-------------------------------------------> User's name click <-------------------------------------------> */

            /* <-------------------------------------------> Caption text click <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {

                // The whole CaptionData travels in the "caption" extra; the cast throws
                // ClassCastException at tap time unless CaptionData implements Serializable. The
                // new activity works on its own deserialised copy, so changes made there do not
                // reach the object in this adapter's list.
                val i = Intent(context, FullScreenCaptionActivity::class.java)
                i.putExtra("caption", repository as Serializable)

                // Caption text and contributor name are the shared elements, named by the
                // caption_transition and author_transition strings that the full-screen layout has
                // to use for the transition to connect.
                val p1 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.caption_desc), context.resources.getString(R.string.caption_transition))
                val p2 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.contributorName), context.resources.getString(R.string.author_transition))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(context, p1, p2).toBundle())
                } else {
                    context.startActivity(i)
                }

            }

            /* <-------------------------------------------> Caption text click <-------------------------------------------> */

            /* <-------------------------------------------> Menu for caption's report and delete options <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {

                // The popup is anchored to menuOptions. For the user's own captions, matched on
                // contributor against the stored userGid, Delete is shown and Report hidden, and
                // Analytics is shown only when status is "approved"; other captions keep the
                // visibility each item has in menu_caption.
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.menuOptions))
                popup.inflate(R.menu.menu_caption)

                if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {

                    if (repository.status == "approved") {
                        popup.menu.findItem(R.id.menu_analytics).isVisible = true
                    }
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }

                // Handled items return true so the popup treats the click as consumed; any
                // unlisted id returns false.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_report -> {
                            // Report is keyed by repository.id, while delete below is keyed by
                            // captionId and contributor.
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_delete -> {
                            // adapterPosition is read when delete is tapped, so it reflects moves
                            // since the bind. It is RecyclerView.NO_POSITION (-1) once the holder
                            // is no longer attached. FollowViewHolderDeleteCallback receives both the
                            // callback and this holder.
                            Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(adapterPosition, repository.captionId, repository.contributor, "deleteCaption", FollowViewHolderDeleteCallback( captionCallback, this) ), "deleteCaptionFragment")
                            true
                        }
                        R.id.menu_useInPost -> {
                            // Post and Story open the same DesignTemplatesDialog with the caption
                            // text and differ only in the first argument.
                            DesignTemplatesDialog.getInstance("Post", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_analytics -> {
                            // The stats dialog receives the whole CaptionData; this method makes
                            // the item visible only for approved captions owned by the signed-in
                            // user.
                            CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            /* <-------------------------------------------> Menu for caption's report and delete options <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {

                // The share popup is anchored to menuOptions rather than the share icon, so it
                // opens beside the overflow button.
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.menuOptions))
                popup.inflate( R.menu.menu_share )

                popup.setOnMenuItemClickListener { item ->

                    when (item.itemId)
                    {
                        // Sharing renders the card itself as an image. The steps below switch the
                        // row into its share look before the snapshot: userLink gets the handle,
                        // captionTools is removed with GONE, name and menu become INVISIBLE so
                        // they keep their space, and sharableLayout is revealed.
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)

                            containerView.findViewById<AppCompatTextView>(R.id.userLink).text = "@" + repository.contributorLink

                            containerView.findViewById<LinearLayout>(R.id.captionTools).visibility = View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.INVISIBLE
                            containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.INVISIBLE

                            CustomToast.getInstance().setCustomToast( context.applicationContext, "Sharing...")

                            // The 100 ms delay lets a layout pass apply the visibility changes
                            // before viewToBitmap draws cardLayout. Handler() binds to the current
                            // thread's Looper, the main thread here. Nothing in this handler
                            // switches the views back; this holder and the item are handed to
                            // CaptionShareImageCallback.
                            Handler().postDelayed({

                                SaveImageHelper.saveCroppedImage( CaptionShareImageCallback(context, repository, this), context,
                                        listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.cardLayout))) )

                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // Edit-and-share opens CaptionEditorActivity with the caption text,
                            // the handle normalised to a single leading "@", repository.id under
                            // "caption_oid", captionId under "caption_id", the contributor and the
                            // category name.
                            context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.replace("@", "")).putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId).putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName))
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            // Animation runs last, after every view and listener is set, so the fade starts on
            // fully bound content.
            setAnimation( containerView, position ) // calls the animation on RecyclerView item
        }

        /* <-------------------------------------------> Methods <-------------------------------------------> */

        /**
         * This method implements the loading animation whenever a holder is populated with data
         *
         * @param containerView : View object specifying the view we wish to animate
         * @param position : Int value specifying the position of the view in this case the main
         * container for the RecyclerView item
         */
        private fun setAnimation(containerView: View, position: Int)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!Prefs.getBoolean( "onAttach", false )) {
                // Without the onAttach preference, ItemAnimation receives -1 instead of the
                // position. In both branches the call happens only when the position is beyond
                // this holder's mark, so rebinding this holder at a lower position while scrolling
                // back up does not animate it.
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
            else {
                // With onAttach true the actual position is handed to ItemAnimation; the mark is
                // then raised exactly as in the other branch.
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, position, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
        }

        /* <-------------------------------------------> Methods <-------------------------------------------> */
    }

    /**
     * Binds image caption cards from item_feed_image_captions_to_follow using img_ ids. Unlike
     * ViewHolder it sets neither a background colour nor the caption text, and it clears its
     * follow labels only inside the contributor branch; the rest follows the same sequence of
     * counter, blur image, follow controls, favourite icon, owner status, contest badge and click
     * handlers.
     */
    class ImageCaptionViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer
    {

        // Animation mark for this holder instance only, -1 before its first animated bind;
        // setAnimation below reads and raises it.
        private var lastPosition = -1 // the variable to store the position of the last item in the list if any

        // Same parameters as the text holder's bindData; each listener set here captures this
        // call's repository, presenter and offset, replacing whatever an earlier bind of this
        // holder attached.
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity,
                     isContestClickable: Boolean, captionCallback: DeleteCaptionCallback,
                     presenter: CaptionPresenter, offset: Int) {

            val caption_bg_colors: IntArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val random = Random()
            val bgColor = caption_bg_colors[random.nextInt(caption_bg_colors.size)]
            var bgColor2 = caption_bg_colors[random.nextInt(caption_bg_colors.size)]

            while ( bgColor2 == bgColor ) {
                bgColor2 = caption_bg_colors[random.nextInt(caption_bg_colors.size)]
            }

            // Upvoted captions show the upvote counter and hide favourites; captions with no
            // upvotes show the favourite counter. Example: upvote 0 and favourites 1200 shows the
            // favourite row with NumberFormatter's text for 1200.
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // checks if the image url contains a valid image. If it contains, loads
            // the image into that image view tha doesn't contain the actual image but
            // is the blur-effect layer.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() &&
                    repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                // Any imageUrlApp longer than one character is loaded into img_def_image through
                // the blur loader; otherwise the view is hidden so a reused row does not keep an
                // earlier image.
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.VISIBLE

                ImageLoadingHelper.loadImageWithBlurEffect( containerView.findViewById(R.id.img_def_image),
                        repository.imageUrlApp, context)
            }
            else
            {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.GONE
            }

            // Follow controls are only shown to users who are not signed in anonymously.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {

                // Check if caption contributor uid is empty
                if (!repository.contributorUid.isNullOrEmpty())
                {
                    // Sets the d-profile UI componenets to visible.
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility = View.VISIBLE
                    // Here the labels are cleared only when a contributor uid exists, immediately
                    // before one of them is shown again.
                    containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility = View.GONE
                    containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility = View.GONE

                    // Checks if user is following a caption author to show respective UI text.
                    if(repository.isFollowing)
                    {
                        containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility = View.VISIBLE
                    }
                    else
                    {
                        containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility = View.VISIBLE
                    }
                }
                else
                {
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility = View.GONE
                }
            }

            try {
                // The heart shows red when the stored favourites contain this captionId and
                // outline otherwise; any exception during the lookup is printed and leaves the
                // icon unchanged.
                val caption_favouriteds = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites

                if (caption_favouriteds.any { it.captionId == repository.captionId })
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                else
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Status labels are hidden before the author block, so only the owner branch can
            // reveal them and rows for other users' captions keep them hidden.
            containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.GONE
            // For the fixed link value only the bundled round icon is set; this holder never
            // writes text into img_contributorName.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
            } else {
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.img_userDp), repository.contributorIdentity, context)

                    try {
                        // Owner-only status display with the same outcomes as the text holder:
                        // "pending" shows just the label, "rejected" and "suspended" add the
                        // comment unless it is "NA", and any other status hides both.
                        if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                            when (repository.status) {
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text = repository.status.capitalize()
                                }
                                "rejected" -> {
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text = repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text = repository.comment }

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

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Same contest handling as the text holder with img_ ids: badge shown with the contest
            // name, hidden again when contests are not clickable, and for "Image Contest" items
            // the second path segment after the site prefix loaded into img_postView.
            val contest = repository.contest

            if (contest != null)
            {

                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_contestName).text = contest.contestName

                if (isContestClickable)
                {
                    // The shared-element names match the text holder's, so the contest screen
                    // animates the same way whichever card type was tapped.
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).setOnClickListener {
                        val contestIntent = Intent(context, ContestDetailsActivity::class.java)
                        contestIntent.putExtra("contest_id", contest.contestId)

                        val p1 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.img_contestName), "contestTitleTrans")
                        val p2 = Pair.create<View, String>(containerView.findViewById<LinearLayout>(R.id.img_contestBadge), context.resources.getString(R.string.contestBadgeTransition))

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            context.startActivity(contestIntent, ActivityOptions.makeSceneTransitionAnimation(context, p1, p2).toBundle())
                        } else {
                            context.startActivity(contestIntent)
                        }
                    }
                }
                else
                {
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.GONE
                }

                try
                {
                    // instaPostArray[1] is the segment after the first "/" of the stripped URL; a
                    // URL without it throws inside the try and is only printed.
                    if ( contest.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty() )
                    {
                        val instaPostArray = ArrayList<String>()

                        instaPostArray.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "")
                                .split("/"))

                        containerView.findViewById<WebView>(R.id.img_postView).visibility = View.VISIBLE

                        WebViewClientHelper.loadInstagramPost(instaPostArray[1], containerView.findViewById<WebView>(R.id.img_postView), context)
                    }
                }
                catch ( e: Exception )
                {
                    e.printStackTrace()
                }

            } else {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.GONE
            }

            /* <-------------------------------------------> D-profile of Caption <-------------------------------------------> */

            containerView.findViewById<LinearLayout>(R.id.img_dpLayout).setOnClickListener {

                // runOnUiThread runs the block immediately when called on the main thread, as a
                // click handler is, so the progress bar becomes visible before the presenter call,
                // just as in the text holder.
                if ( !repository.isFollowing ) {
                    context.runOnUiThread { containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility = View.VISIBLE }
                    val following = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    // createFollower and deleteFollower both receive the stored user's id, the
                    // author's uid and the adapter offset; which one runs depends on isFollowing
                    // at the moment of the tap.
                    presenter.createFollower(context, following.id, repository.contributorUid, offset)
                }
                else {
                    context.runOnUiThread { containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility = View.VISIBLE }
                    val following = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    presenter.deleteFollower(context, following.id, repository.contributorUid, offset)
                }
            }

            /* <-------------------------------------------> D-profile of Caption <-------------------------------------------> */

            /* <-------------------------------------------> User DP <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setOnClickListener {
                // Same profile-visit path as the text holder: two analytics events, a
                // profile-visited score update, then the profile opened from contributorLink.
                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId, context, repository.contributor, repository.id)
                Config.openInstagramProfile(context, repository.contributorLink)
            }

            /* <-------------------------------------------> User DP <-------------------------------------------> */

            /* <-------------------------------------------> Heart Icon of Caption <-------------------------------------------> */

            // handles the favorite UI component and updates the favorite caption of a user.
            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {

                // Login state is read from preferences per tap; anonymous users see the login
                // dialog and nothing else changes.
                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    val captionData = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites

                    // Direction comes from the stored favourites, not the heart icon. Removing
                    // lowers favourites by one and updates the local list and the caption's record
                    // with "Remove"; adding raises it by one, updates with "Add" and notifies the
                    // author with "openLiked".
                    if (captionData.any { it.captionId == repository.captionId }) {
                        // Change favorite icon
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id,
                                "Remove", repository.contributor)

                        // The count lives on the CaptionData held in the adapter's list, so a
                        // later rebind of this row reads the new value without any reload.
                        repository.favourites = repository.favourites.minus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        // Change favorite icon
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))

                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id,
                                "Add", repository.contributor)

                        repository.favourites = repository.favourites.plus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openLiked")

                    }
                    // Raised on both paths; this class only ever sets the Constants flag to true.
                    Constants.isFavouriteUpdated = true

                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            /* <-------------------------------------------> Heart Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> Upvote Icon of Caption <-------------------------------------------> */

            // handles the upvote UI component and updates the upvoted captions of a user.
            containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).setOnClickListener {

                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    // Upvote toggle with img_ ids in the same order as favourites: icon, local
                    // upvote list, caption upvote record, then the count on the CaptionData, with
                    // no author notification.
                    val upvotes = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes

                    if ( upvotes.any { it.captionId == repository.captionId } ) {
                        // Change upvote icon
                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id,
                                "Remove", repository.contributor)

                        repository.upvote = repository.upvote.minus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count)
                                .text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    else {
                        // Change upvote icon
                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id,
                                "Add", repository.contributor)

                        repository.upvote = repository.upvote.plus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count)
                                .text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    Constants.isFavouriteUpdated = true

                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            /* <-------------------------------------------> Upvote Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> Copy Icon of Caption <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)

                // Reads the same captionCopyCount preference as the other caption holders, so
                // copies from any card type count toward one shared limit.
                if ( Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT )
                {
                    Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog")
                }
                else
                {
                    // The clipboard text is the caption followed by a blank line and "CC @" with
                    // the contributor link; after it, the copy score, the shared counter and the
                    // "openCopied" notification are updated.
                    Config.copyString(context, repository.caption + "\n\nCC @" + repository.contributorLink, "Caption copied" )

                    CaptionScoreHandler.updateCopiedScore(repository.captionId, context, repository.contributor, repository.id)
                    Prefs.putInt("captionCopyCount", (Prefs.getInt("captionCopyCount", 0) + 1))
                    CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openCopied")

                }
            }

            /* <-------------------------------------------> Copy Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> User's name click <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).setOnClickListener {
                // Forwards to the avatar so a name tap logs and opens the profile exactly as an
                // avatar tap does.
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()
            }

            /* <-------------------------------------------> User's name click <-------------------------------------------> */

            /* <-------------------------------------------> Caption text click <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc).setOnClickListener {

                // Opens the full-screen view with the item serialized into the "caption" extra;
                // img_caption_desc and img_contributorName are the shared elements, with
                // transition names from the same string resources as the other holders.
                val i = Intent(context, FullScreenCaptionActivity::class.java)
                i.putExtra("caption", repository as Serializable)

                val p1 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc), context.resources.getString(R.string.caption_transition))
                val p2 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.img_contributorName), context.resources.getString(R.string.author_transition))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(context, p1, p2).toBundle())
                } else {
                    context.startActivity(i)
                }

            }

            /* <-------------------------------------------> Caption text click <-------------------------------------------> */

            /* <-------------------------------------------> Menu for caption's report and delete options <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {

                // Owner detection and item visibility match the text holder's menu: for the owner,
                // Delete shown, Report hidden, and Analytics shown for approved captions.
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                popup.inflate(R.menu.menu_caption)

                if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {

                    if (repository.status == "approved") {
                        popup.menu.findItem(R.id.menu_analytics).isVisible = true
                    }
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }

                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_delete -> {
                            // Delete reads adapterPosition when the item is tapped and wraps the
                            // callback together with this holder in ImageCaptionDeleteCallback
                            // before handing it to DeleteDialog with the caption id and
                            // contributor.
                            Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(adapterPosition, repository.captionId, repository.contributor, "deleteCaption", ImageCaptionDeleteCallback( captionCallback, this) ), "deleteCaptionFragment")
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
                        R.id.menu_analytics -> {
                            CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            /* <-------------------------------------------> Menu for caption's report and delete options <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {

                // Like the other holders, the share popup anchors on the menu button, here
                // img_menuOptions.
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                popup.inflate( R.menu.menu_share )

                popup.setOnMenuItemClickListener { item ->

                    when (item.itemId)
                    {
                        // The image holder's share fills img_userLink and hides the tools, name
                        // and menu, but has no sharable layout to reveal, unlike the other two
                        // caption holders.
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)

                            containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text = "@" + repository.contributorLink

                            containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility = View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility = View.INVISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility = View.INVISIBLE

                            CustomToast.getInstance().setCustomToast( context.applicationContext, "Sharing...")

                            // After 100 ms on the main looper, img_cardLayout is drawn to a bitmap
                            // and saved through ImageCaptionShareCallback, which receives the
                            // activity, the item and this holder; this method does not restore the
                            // views hidden above.
                            Handler().postDelayed({

                                SaveImageHelper.saveCroppedImage( ImageCaptionShareCallback(context, repository, this), context,
                                        listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.img_cardLayout))) )

                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // Same editor launch as the other holders, with the handle normalised
                            // to one leading "@" and both repository.id and captionId passed.
                            context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.replace("@", "")).putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId).putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName))
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            setAnimation( containerView, position ) // calls the animation on RecyclerView item
        }

        /* <-------------------------------------------> Methods <-------------------------------------------> */

        /**
         * This method implements the loading animation whenever a holder is populated with data
         *
         * @param containerView : View object specifying the view we wish to animate
         * @param position : Int value specifying the position of the view in this case the main
         * container for the RecyclerView item
         */
        private fun setAnimation(containerView: View, position: Int)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!Prefs.getBoolean( "onAttach", false )) {
                // Animates this holder only when the position is beyond its own mark;
                // ItemAnimation gets -1 unless the onAttach preference is true, in which case it
                // gets the real position.
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
            else {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, position, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
        }

        /* <-------------------------------------------> Methods <-------------------------------------------> */
    }
    /**
     * Binds image-text caption cards from item_feed_image_text_captions_to_follow using txt_img_
     * ids, with the caption text view under text_img_caption_desc. It combines the text holder's
     * colour and caption text with the image holder's label handling, and its share flow reveals
     * txt_img_sharableLayout as the text holder's does.
     */
    class ImageTextCaptionViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer
    {

        // Animation mark for this holder instance, starting at -1.
        private var lastPosition = -1 // the variable to store the position of the last item in the list if any

        // Every listener set below captures this call's repository, presenter and offset and
        // replaces the listener from any earlier bind of the same holder.
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity,
                     isContestClickable: Boolean, captionCallback: DeleteCaptionCallback,
                     presenter: CaptionPresenter, offset: Int) {

            // Two random picks from caption_bg_colors, the second redrawn until it differs from
            // the first; that second pick becomes the card fill when the item has no themeColor.
            val caption_bg_colors: IntArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val random = Random()
            val bgColor = caption_bg_colors[random.nextInt(caption_bg_colors.size)]
            var bgColor2 = caption_bg_colors[random.nextInt(caption_bg_colors.size)]

            while ( bgColor2 == bgColor ) {
                bgColor2 = caption_bg_colors[random.nextInt(caption_bg_colors.size)]
            }

            // themeColor takes priority over the random fill; the background of txt_img_caption_ll
            // must be a GradientDrawable for the cast to succeed.
            if (repository.themeColor.isNullOrEmpty())
            {
                (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable).setColor(bgColor2)
            }
            else
            {
                (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable)
                        .setColor( Color.parseColor( repository.themeColor ))
            }

            // sets up the UI of the caption.
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).text = repository.caption

            // Counter choice as in the other holders: any upvote shows the upvote row and hides
            // favourites, zero upvotes shows the favourite count instead.
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // checks if the image url contains a valid image. If it contains, loads
            // the image into that image view tha doesn't contain the actual image but
            // is the blur-effect layer.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() &&
                    repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                // The blur layer is shown for URLs of two or more characters and hidden otherwise.
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.VISIBLE

                ImageLoadingHelper.loadImageWithBlurEffect( containerView.findViewById(R.id.txt_img_def_image),
                        repository.imageUrlApp, context)

            } else {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.GONE
            }

            // Follow controls are only shown to users who are not signed in anonymously.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {

                // Check if caption contributor uid is empty
                if (!repository.contributorUid.isNullOrEmpty())
                {
                    // Sets the d-profile UI componenets to visible.
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility = View.VISIBLE
                    // Labels are cleared just before one is chosen; with no contributor uid the
                    // whole txt_img_dpLayout is hidden instead.
                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility = View.GONE
                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility = View.GONE

                    // Checks if user is following a caption author to show respective UI text.
                    if(repository.isFollowing)
                    {
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility = View.VISIBLE
                    }
                    else
                    {
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility = View.VISIBLE
                    }
                }
                else
                {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility = View.GONE
                }
            }

            try {
                // The heart reflects whether the stored favourites contain this captionId;
                // exceptions are printed and the icon is left as it was.
                val caption_favouriteds = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites

                if (caption_favouriteds.any { it.captionId == repository.captionId })
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                else
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Status labels start hidden on every bind; only the owner branch below can reveal
            // them.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility = View.GONE
            // As in the image holder, the fixed link only swaps in the bundled icon and writes no
            // name text.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
            } else {
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.txt_img_userDp), repository.contributorIdentity, context)

                    try {
                        // Owner check against the stored userGid; the status rules below are the
                        // same as in the other caption holders.
                        if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                            when (repository.status) {
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text = repository.status.capitalize()
                                }
                                "rejected" -> {
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text = repository.comment
                                    }

                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if (repository.comment != "NA") {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text = repository.comment }

                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text = repository.status.capitalize()
                                }
                                else -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility = View.GONE
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Contest badge logic matches the other caption holders, with txt_img_ ids.
            val contest = repository.contest

            if (contest != null)
            {

                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contestName).text = contest.contestName

                if (isContestClickable)
                {
                    // Launches ContestDetailsActivity with "contest_id", using the shared-element
                    // transition from API 21 and a plain start below it.
                    containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).setOnClickListener {
                        val contestIntent = Intent(context, ContestDetailsActivity::class.java)
                        contestIntent.putExtra("contest_id", contest.contestId)

                        val p1 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.txt_img_contestName), "contestTitleTrans")
                        val p2 = Pair.create<View, String>(containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge), context.resources.getString(R.string.contestBadgeTransition))

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            context.startActivity(contestIntent, ActivityOptions.makeSceneTransitionAnimation(context, p1, p2).toBundle())
                        } else {
                            context.startActivity(contestIntent)
                        }
                    }
                }
                else
                {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility = View.GONE
                }

                try
                {
                    // Post id extraction as in the text holder; any exception, a short URL
                    // included, is printed and binding continues.
                    if ( contest.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty() )
                    {
                        val instaPostArray = ArrayList<String>()

                        instaPostArray.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "")
                                .split("/"))

                        containerView.findViewById<WebView>(R.id.txt_img_postView).visibility = View.VISIBLE

                        WebViewClientHelper.loadInstagramPost(instaPostArray[1], containerView.findViewById<WebView>(R.id.txt_img_postView), context)
                    }
                }
                catch ( e: Exception )
                {
                    e.printStackTrace()
                }

            } else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility = View.GONE
            }

            /* <-------------------------------------------> D-profile of Caption <-------------------------------------------> */

            containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).setOnClickListener {

                // The follow state at tap time picks createFollower or deleteFollower; the
                // progress bar is shown first through runOnUiThread.
                if ( !repository.isFollowing ) {

                    context.runOnUiThread { containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility = View.VISIBLE }
                    val following = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    presenter.createFollower(context, following.id, repository.contributorUid, offset)

                }
                else
                {
                    context.runOnUiThread { containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility = View.VISIBLE }
                    val following = AppDataBase.getAppDatabase(context).captionDao().userDetails
                    presenter.deleteFollower(context, following.id, repository.contributorUid, offset)
                }
            }

            /* <-------------------------------------------> D-profile of Caption <-------------------------------------------> */

            /* <-------------------------------------------> User DP <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setOnClickListener {
                // Avatar tap: analytics, profile-visited score and profile opening, as in the
                // other caption holders.
                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId, context, repository.contributor, repository.id)
                Config.openInstagramProfile(context, repository.contributorLink)
            }

            /* <-------------------------------------------> User DP <-------------------------------------------> */

            /* <-------------------------------------------> Heart Icon of Caption <-------------------------------------------> */

            // handles the favorite UI component and updates the favorite caption of a user.
            containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).setOnClickListener {

                // Anonymous check at tap time; only signed-in, non-anonymous users change
                // favourites.
                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    val captionData = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites

                    // Toggle decided by the stored favourites; each branch updates icon, local
                    // data, caption record and count in that order, and only the add branch
                    // notifies the author.
                    if (captionData.any { it.captionId == repository.captionId }) {
                        // Change favorite icon
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id,
                                "Remove", repository.contributor)

                        repository.favourites = repository.favourites.minus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                    } else {
                        // Change favorite icon
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))

                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateFavouriteCaption(context, repository.captionId, repository.id,
                                "Add", repository.contributor)

                        // Example: favourites 99 becomes 100 after an add, and the label shows it
                        // straight away.
                        repository.favourites = repository.favourites.plus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openLiked")

                    }
                    Constants.isFavouriteUpdated = true

                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            /* <-------------------------------------------> Heart Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> Upvote Icon of Caption <-------------------------------------------> */

            // handles the upvote UI component and updates the upvoted captions of a user.
            containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).setOnClickListener {

                if (Prefs.getString("loginMethod") != "loginAnonymous") {

                    // Upvote toggle keyed on the stored upvote list by captionId: the filled icon
                    // after an add, the border icon after a remove.
                    val upvotes = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes

                    if ( upvotes.any { it.captionId == repository.captionId } ) {
                        // Change upvote icon
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id,
                                "Remove", repository.contributor)

                        repository.upvote = repository.upvote.minus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count)
                                .text = NumberFormatter.formatNumber(repository.upvote)
                    } else {
                        // Change upvote icon
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon)
                                .setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id,
                                repository.captionId, repository.caption, repository.imageUrlApp, repository.contributor, repository.contributorLink,
                                repository.categoryName, repository.status, repository.comment, repository.contributorIdentity, repository.cardType))
                        CaptionScoreHandler.updateUpVoteCaption(context, repository.captionId, repository.id,
                                "Add", repository.contributor)

                        // Example: upvote 7 becomes 8, and the label is refreshed immediately
                        // without a rebind.
                        repository.upvote = repository.upvote.plus(1)
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count)
                                .text = NumberFormatter.formatNumber(repository.upvote)
                    }
                    Constants.isFavouriteUpdated = true

                } else {
                    Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                }
            }

            /* <-------------------------------------------> Upvote Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> Copy Icon of Caption <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.txt_img_copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("copy_icon_${repository.categoryName}", repository.categoryName, "CaptionCopied", context)

                // Copy limit check identical to the other caption holders; the shared counter
                // grows by one per successful copy only.
                if ( Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT )
                {
                    Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog")
                }
                else
                {
                    Config.copyString(context, repository.caption + "\n\nCC @" + repository.contributorLink, "Caption copied" )

                    CaptionScoreHandler.updateCopiedScore(repository.captionId, context, repository.contributor, repository.id)
                    Prefs.putInt("captionCopyCount", (Prefs.getInt("captionCopyCount", 0) + 1))
                    CaptionScoreHandler.sendNotificationToCaptionUser(context, repository.captionId, repository.id, "openCopied")
                }
            }

            /* <-------------------------------------------> Copy Icon of Caption <-------------------------------------------> */

            /* <-------------------------------------------> User's name click <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).setOnClickListener {
                // Name taps are routed through the avatar's click handler.
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).performClick()
            }

            /* <-------------------------------------------> User's name click <-------------------------------------------> */

            /* <-------------------------------------------> Caption text click <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).setOnClickListener {

                // The item is serialized into the "caption" extra; text_img_caption_desc and
                // txt_img_contributorName are the shared elements.
                val i = Intent(context, FullScreenCaptionActivity::class.java)
                i.putExtra("caption", repository as Serializable)

                val p1 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc), context.resources.getString(R.string.caption_transition))
                val p2 = Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName), context.resources.getString(R.string.author_transition))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(context, p1, p2).toBundle())
                } else {
                    context.startActivity(i)
                }

            }

            /* <-------------------------------------------> Caption text click <-------------------------------------------> */

            /* <-------------------------------------------> Menu for caption's report and delete options <-------------------------------------------> */

            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).setOnClickListener {

                // Menu visibility rules match the other caption holders: the owner sees Delete
                // with Report hidden, plus Analytics when the caption is approved.
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions))
                popup.inflate(R.menu.menu_caption)

                if (repository.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {

                    if (repository.status == "approved") {
                        popup.menu.findItem(R.id.menu_analytics).isVisible = true
                    }
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }

                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_delete -> {
                            // Delete wraps the callback in ImageTextCaptionDeleteCallback with
                            // this holder; adapterPosition is read when the item is tapped.
                            Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(adapterPosition, repository.captionId, repository.contributor, "deleteCaption", ImageTextCaptionDeleteCallback( captionCallback, this) ), "deleteCaptionFragment")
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
                        R.id.menu_analytics -> {
                            CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            /* <-------------------------------------------> Menu for caption's report and delete options <-------------------------------------------> */

            containerView.findViewById<AppCompatImageView>(R.id.txt_img_share).setOnClickListener {

                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions))
                popup.inflate( R.menu.menu_share )

                popup.setOnMenuItemClickListener { item ->

                    when (item.itemId)
                    {
                        // Share prepares the card like the text holder: handle written to
                        // txt_img_userLink, tools hidden, name and menu made INVISIBLE, sharable
                        // layout revealed, then txt_img_cardLayout is captured after 100 ms
                        // through ImageTextCaptionShareCallback.
                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent("share_icon_${repository.categoryName}", repository.categoryName, "CaptionShared", context)

                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_userLink).text = "@" + repository.contributorLink

                            containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility = View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility = View.INVISIBLE
                            containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility = View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility = View.INVISIBLE

                            CustomToast.getInstance().setCustomToast( context.applicationContext, "Sharing...")

                            Handler().postDelayed({

                                SaveImageHelper.saveCroppedImage( ImageTextCaptionShareCallback(context, repository, this), context,
                                        listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.txt_img_cardLayout))) )

                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.replace("@", "")).putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId).putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName))
                            true
                        }
                        else -> false
                    }
                }
                popup.show()
            }

            setAnimation( containerView, position ) // calls the animation on RecyclerView item
        }

        /* <-------------------------------------------> Methods <-------------------------------------------> */

        /**
         * This method implements the loading animation whenever a holder is populated with data
         *
         * @param containerView : View object specifying the view we wish to animate
         * @param position : Int value specifying the position of the view in this case the main
         * container for the RecyclerView item
         */
        private fun setAnimation(containerView: View, position: Int)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!Prefs.getBoolean( "onAttach", false )) {
                // Same rule as the other holders: no animation unless the position is greater than
                // lastPosition.
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
            else {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, position, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
        }

        /* <-------------------------------------------> Methods <-------------------------------------------> */
    }

    /**
     * Binds the caption completion card: the prompt text, an answer field restored from
     * Constants.TEXT_FOR_CAPTION_COMPLETION or filled with the caption, the signed-in user's name
     * and avatar, and a submit button that posts the answer on a background coroutine. Each bind
     * writes its position to the global Constants.POSITION_FOR_CAPTION_COMPLETION, and
     * setUserNameAndDp posts its view update to the UI thread so it can be called from a
     * background thread.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer
    {

        // Animation mark for this holder instance, as in the other holders.
        private var lastPosition = -1 // the variable to store the position of the last item in the list if any

        // repository.caption serves both as the card title and as the default answer text when
        // nothing typed is stored.
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity,
                     isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {

            containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text = repository.caption

            // Every bind overwrites this global with the current position, so with more than one
            // completion card in the list it holds whichever was bound last.
            Constants.POSITION_FOR_CAPTION_COMPLETION = position

            // restores the text typed so far, or falls back to the caption itself.
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
            }
            else {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(repository.caption)
            }

            // Debug logs of the two completion globals under the tag "Dp ".
            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)

            // The blurred image is loaded into def_image when imageUrlApp has at least two
            // characters.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() &&
                    repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {

                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE

                ImageLoadingHelper.loadImageWithBlurEffect( containerView.findViewById(R.id.def_image),
                        repository.imageUrlApp, context)


            }

            try
            {
                // Name and avatar come from the stored user details, not from the caption; an
                // exception while reading them is printed and the row keeps its previous text and
                // image.
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

                containerView.findViewById<AppCompatTextView>(R.id.userName).text = userDetails.userNameInsta
                ImageLoadingHelper.loadRound(containerView.findViewById(R.id.completionAvatar), userDetails.userDp, context)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }

            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener {
                // The soft keyboard is hidden first, only when the input method reports it is
                // accepting text; if no view has focus, currentFocus is null and a null token is
                // passed.
                val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                if (keyboard.isAcceptingText) {
                    keyboard.hideSoftInputFromWindow((context).currentFocus?.windowToken, 0)
                }

                // The button becomes INVISIBLE and the progress bar visible before submission
                // starts; no code in this class reverses them.
                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.INVISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.VISIBLE

                // Submits the edited answer for the item's contest id, which is null when the item
                // has no contest, along with the category name and the user name as shown in the
                // row; the link and category id arguments are empty strings.
                submitContribution(context, repository.contest?.id,
                        containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).text.toString(),
                        "", repository.categoryName, "", containerView.findViewById<AppCompatTextView>(R.id.userName).text.toString())

            }

            // Opens CompleteContestActivity with the contest's id and name under "contest_id" and
            // "contest_body"; both are null when the item has no contest.
            containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener {

                val i = Intent(context, CompleteContestActivity::class.java)
                i.putExtra("contest_id", repository.contest?.id)
                i.putExtra("contest_body", repository.contest?.contestName)

                context.startActivity(i)
            }

            setAnimation( containerView, position ) // calls the animation on RecyclerView item
        }

        // Launches on GlobalScope with Dispatchers.IO, so the work runs off the main thread and is
        // not tied to the activity's lifecycle; the arguments are forwarded, reordered, to a
        // submitContribution call on this holder that takes contribution, context, categoryName,
        // instaName and contestId.
        private fun submitContribution( context: FragmentActivity, contestId: String?, contribution: String, link: String,
                                        categoryName: String, categoryId: String, instaName: String )
        {
            GlobalScope.launch(Dispatchers.IO) {

                this@CompleteCaptionContestViewHolder.submitContribution(contribution, context, categoryName, instaName, contestId)
            }
        }

        // Reads the stored user details on the calling thread and posts the name and avatar update
        // with runOnUiThread, so callers on a background thread can use it; exceptions from the
        // database read are caught and printed.
        fun setUserNameAndDp(context: FragmentActivity) {

            try
            {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

                context.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.userName).text = userDetails.userNameInsta
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.completionAvatar), userDetails.userDp, context)
                    Log.d("Dp ", "insta " + userDetails.userNameInsta)
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
        }

        /**
         * This method implements the loading animation whenever a holder is populated with data
         *
         * @param containerView : View object specifying the view we wish to animate
         * @param position : Int value specifying the position of the view in this case the main
         * container for the RecyclerView item
         */
        private fun setAnimation(containerView: View, position: Int)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!Prefs.getBoolean( "onAttach", false )) {
                // Same one-way rule: only positions above this holder's mark animate.
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
            else {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, position, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
        }
    }

    /**
     * Binds a Google Mobile Ads NativeAd into the NativeAdView of the admob layout. The asset
     * views are registered on the NativeAdView first, then filled from the ad, and setNativeAd is
     * called last, after every view is registered.
     */
    class AdmobViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer
    {
        // Animation mark for this holder instance, starting at -1.
        private var lastPosition = -1 // the variable to store the position of the last item in the list if any

        // Expects a non-null ad, which onBindViewHolder ensures with !! on Constants.admobObject.
        fun populateUnifiedAd(unifiedAd: NativeAd) {

            // Registers each asset view on the NativeAdView by id so the SDK knows which views
            // show headline, body, icon, media and call to action; the casts below require the
            // headline and body to be TextViews and the call to action a Button.
            containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_headline)
            containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.body)
            containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_app_icon)
            containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_media)
            containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.callToAction)

            (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView as TextView).text = unifiedAd.headline
            (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView as TextView).text = unifiedAd.body
            (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView as Button).text = unifiedAd.callToAction

            // The icon is set only when the ad provides one; any exception here is printed and
            // does not stop the rest of the bind.
            try
            {
                if (unifiedAd.icon != null) {
                    (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView  as ImageView).setImageDrawable(unifiedAd.icon!!.drawable)
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }

            // Sets the media view to CENTER_CROP and registers it again; a failure is printed and
            // binding continues.
            try
            {
                val mv = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById<MediaView>(R.id.appinstall_media)
                mv.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView = mv
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }

            // adCard is made visible before the ad is attached, and setNativeAd comes after all
            // asset views are registered and filled.
            containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
            containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setNativeAd(unifiedAd)

            // adapterPosition is used because populateUnifiedAd receives no position parameter.
            setAnimation( containerView, adapterPosition ) // calls the animation on RecyclerView item
        }

        /**
         * This method implements the loading animation whenever a holder is populated with data
         *
         * @param containerView : View object specifying the view we wish to animate
         * @param position : Int value specifying the position of the view in this case the main
         * container for the RecyclerView item
         */
        private fun setAnimation(containerView: View, position: Int)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!Prefs.getBoolean( "onAttach", false )) {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
            else {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, position, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
        }
    }

    /**
     * Builds the audience-network ad card on each bind: it inflates custom_audience_network_layout
     * into the NativeAdLayout, adds the AdChoices view, fills title, call to action and sponsored
     * label from the ad, and registers the title and button as click targets.
     */
    class AudienceNetworkViewHolder(override val containerView: View):
            RecyclerView.ViewHolder(containerView), LayoutContainer
    {
        // Animation mark for this holder instance, starting at -1.
        private var lastPosition = -1 // the variable to store the position of the last item in the list if any

        // With a null ad nothing is inflated or registered and adCard is not made visible; only
        // the animation runs.
        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {

            if (nativeAd != null) {

                // Unregister last ad
                nativeAd.unregisterView()

                // Inflate Native Ad into Container
                val adView: View = LayoutInflater.from(context).inflate(R.layout.custom_audience_network_layout,  containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout), false)
                // removeAllViews before addView keeps a rebound holder from stacking a second ad
                // layout inside the container.
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeAllViews()
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(adView)

                // Add the AdChoices icon
                val adChoicesView = AdOptionsView(context, nativeAd,  containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout))
                (adView.findViewById<LinearLayout>(R.id.ad_choices_container)).addView(adChoicesView, 0)

                // Create native UI using the ad metadata.
                val nativeAdIcon = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_app_icon)
                // These ids are looked up in the freshly inflated adView, not in containerView, so
                // they belong to this bind's layout.
                val nativeAdTitle = adView.findViewById<TextView>(R.id.appinstall_headline)
                val nativeAdMedia = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
                val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction = adView.findViewById<Button>(R.id.callToAction)

                // Set the Text.
                nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                // The button text is set even when the ad has no call to action; the button is
                // then only INVISIBLE and keeps its space.
                nativeAdCallToAction.text = nativeAd.adCallToAction

                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                // The title view shows the advertiser name, and the sponsored label shows the ad's
                // sponsoredTranslation text.
                nativeAdTitle.text = nativeAd.advertiserName

                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // Create a list of clickable views
                val clickableViews: MutableList<View> = ArrayList()
                // Only the title and the call-to-action button are passed as clickable views; the
                // media and icon views go to registerViewForInteraction as separate arguments.
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)
            }

            // Runs whether or not an ad was present, using adapterPosition because the method has
            // no position parameter.
            setAnimation( containerView, adapterPosition ) // calls the animation on RecyclerView item
        }

        /**
         * This method implements the loading animation whenever a holder is populated with data
         *
         * @param containerView : View object specifying the view we wish to animate
         * @param position : Int value specifying the position of the view in this case the main
         * container for the RecyclerView item
         */
        private fun setAnimation(containerView: View, position: Int)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!Prefs.getBoolean( "onAttach", false )) {
                // Same rule as the other holders: ItemAnimation gets -1 without onAttach and the
                // real position with it, and only when the position is beyond this holder's mark.
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
            else {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, position, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }
        }
    }
}
