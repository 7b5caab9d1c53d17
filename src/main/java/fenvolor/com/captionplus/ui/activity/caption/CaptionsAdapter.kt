/*
 * Feeds a RecyclerView from a list of CaptionData, turning each item's cardType string into one of
 * five view types served by six holder classes, with the ad type split between AdMob and Audience
 * Network by Constants.ADS_FROM. onBindViewHolder reports every bound position to
 * OnBottomReachedListener, then lets the matching holder fill its card from the CaptionData, the
 * local user row read through AppDataBase's captionDao, and Prefs. Favourite and upvote taps flip
 * the icon, update the local lists and the server through CaptionScoreHandler, change the count on
 * the CaptionData in place and set Constants.isFavouriteUpdated. Ad holders draw the single native
 * ad objects kept in Constants.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.MenuItem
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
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
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragmentInActivity.InAppFragmentWithInActivity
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
 * The adapter never adds or removes items from captions; it only reads them by position, while the
 * holders change counters on the items themselves. The FragmentActivity is used for dialogs, its
 * supportFragmentManager and activity starts. isContestClickable and captionCallback are passed
 * unchanged to every caption holder's bindData.
 */
class CaptionsAdapter(private val captions: List<CaptionData>, private val context: FragmentActivity,
                      private val isContestClickable: Boolean,
                      private val callback: OnBottomReachedListener,
                      private val captionCallback: DeleteCaptionCallback) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        // Each known cardType string picks one view type, and any other value falls through to
        // CONTENT_CARD, the plain text card. For example an item with cardType "imgtextCaption"
        // yields IMAGE_TEXT_CAPTION, which onCreateViewHolder turns into an
        // ImageTextCaptionViewHolder with layout_image_text_caption.
        return when (captions[position].cardType) {
            "AdCard" -> Constants.AD_CARD
            "completionCaption" -> Constants.COMPLETE_CAPTIONCONTEST
            "imageCaption" -> Constants.IMAGE_CAPTION
            "imgtextCaption" -> Constants.IMAGE_TEXT_CAPTION
            else -> {
                Constants.CONTENT_CARD
            }
        }
    }

    override fun getItemCount(): Int {
        // Ad items sit in the same list as captions, so a position indexes captions directly and
        // the count includes ad slots.
        return captions.size
    }

    /**
     * Every branch inflates with the parent and attachToRoot false, so the layout gets the
     * RecyclerView's layout params while the RecyclerView itself attaches the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            Constants.AD_CARD -> {
                // ADS_FROM is read when a holder is created, not when it is bound. Any value other
                // than "admob" gives the Audience Network holder, so one view type maps to two
                // holder classes and onBindViewHolder has to dispatch on the holder's class.
                return if (Constants.ADS_FROM == "admob") {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption_ad_admob, parent, false)
                    AdmobViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_audience_network_container, parent, false)
                    AudienceNetworkViewHolder(view)
                }
            }
            Constants.COMPLETE_CAPTIONCONTEST -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feed_complete_caption_contest_card, parent, false)
                CompleteCaptionContestViewHolder(view)
            }
            Constants.IMAGE_CAPTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_image_caption, parent, false)
                ImageCaptionViewHolder(view)
            }
            Constants.IMAGE_TEXT_CAPTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_image_text_caption, parent, false)
                ImageTextCaptionViewHolder(view)
            }
            else -> {
                // CONTENT_CARD and any unmatched view type both land here, giving the plain
                // ViewHolder.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Called for every bound position, ad slots included, and before the holder is filled;
        // deciding whether the position is near the end is left to the listener.
        callback.onBottomReached(position)
        // Dispatch goes by the holder's runtime class, since AD_CARD alone can produce two
        // different classes; anything unmatched is cast to the plain ViewHolder.
        when (holder) {
            is AdmobViewHolder -> {
                // The CaptionData at an ad position is not read: every AdMob slot is filled from
                // the one object in Constants.admobObject, so each AdMob card in the list gets
                // that same ad.
                holder.populateUnifiedAd(Constants.admobObject, context)
            }
            is AudienceNetworkViewHolder -> {
                // Every Audience Network slot receives Constants.FANObject; because
                // populateUnifiedAd unregisters the ad before registering it on the new views, the
                // most recently bound slot holds the ad's click registration.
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

    /**
     * Plain text caption card. Views are looked up through containerView on each use, and bindData
     * sets or resets every view state it touches because the holder is recycled across positions.
     */
    class ViewHolder(override val containerView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Highest position this holder instance has animated, not the list's. A holder that
         * animated position 10 and is later rebound at position 3 skips the animation, since 3 >
         * 10 is false, and lastPosition stays 10.
         */
        private var lastPosition = -1

        /**
         * Fills colours, text, counters, image, favourite and upvote icons, contributor and
         * moderation status, contest badge and embedded post, then wires every click listener and
         * runs the entry animation. The local user row is read on the calling thread during
         * binding.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {
            val bg = context.resources.getIntArray(R.array.caption_bg_colors)
            // Two colours are drawn independently from caption_bg_colors; only the second one is
            // applied, and the first only serves as the value it must differ from.
            val firstColorIndex = Random().nextInt(bg.size)
            val firstColor = bg[firstColorIndex]
            // Pick a second color that differs from the first one
            var secondColor = bg[Random().nextInt(bg.size)]
            // Redraws until the two colours differ, so caption_bg_colors must hold at least two
            // different colours for this loop to finish.
            while (secondColor == firstColor) {
                secondColor = bg[Random().nextInt(bg.size)]
            }

            // A themeColor on the caption overrides the random colour. It must be a string
            // Color.parseColor accepts, such as "#FF5722"; the cast also needs the background of
            // simple_caption_ll to be a GradientDrawable.
            if (repository.themeColor.isNullOrEmpty()) {
                (containerView.findViewById<LinearLayout>(R.id.simple_caption_ll).background as GradientDrawable).setColor(secondColor)
            } else {
                (containerView.findViewById<LinearLayout>(R.id.simple_caption_ll).background as GradientDrawable).setColor(Color.parseColor(repository.themeColor))
            }
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text = repository.caption

            // Only one counter row is visible per card: with upvote 3 the upvote row shows "3" and
            // the favourite row is hidden; with upvote 0 and favourites 12 the favourite row shows
            // "12". Both visibilities are set so a recycled card does not keep the previous
            // caption's row.
            if (repository.upvote > 0) {
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            } else {
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // A URL must be longer than one character to count; null, empty and one-character
            // values hide the image.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById(R.id.def_image), repository.imageUrlApp, context)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.GONE
            }
            // The stored user drives the icon state. Any exception from the read or the lookups
            // starts anonymous registration, and this happens on each bind whose read fails.
            try {
                val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                val userDetails = captionDao.userDetails
                // Matches on captionId against the user's favourites; the icon is set in both
                // branches so recycled cards show the right state.
                if (userDetails.userFavourites.any { it.captionId == repository.captionId }) {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
                // Same check against userUpVotes, choosing the filled or outlined like icon.
                if (userDetails.userUpVotes.any { it.captionId == repository.captionId }) {
                    containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                registerAnonymously(context)
            }

            // Both moderation views start hidden on each bind; only the owner's rejected or
            // suspended captions turn them on further down.
            containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.GONE
            // The "captionplusapp" contributor gets the bundled round icon and a fixed handle,
            // with no avatar download.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@exampleapp"
            } else {
                // Any "@" is stripped before one is prepended, so both "@abc" and "abc" display as
                // "@abc".
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@" + repository.contributorLink.replace("@", "")
                // The avatar is loaded and the moderation check runs only when contributorIdentity
                // is non-null.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(containerView.findViewById(R.id.userDp), repository.contributorIdentity, context)
                    try {
                        val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                        val userDetails = captionDao.userDetails
                        // Moderation details are shown only to the caption's author, found by
                        // comparing the contributor with the stored userGid.
                        if (repository.contributor == userDetails.userGid) {
                            // rejected and suspended look the same: the status is capitalised
                            // ("rejected" becomes "Rejected") on the rejected colour, and the
                            // comment is shown unless it equals "NA". Every other status, approved
                            // included, leaves both views hidden.
                            when (repository.status) {
                                "rejected" -> {
                                    // A comment of exactly "NA" keeps the comment text hidden
                                    // while the status label still shows.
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

            // The embedded post view is hidden on every bind and reopened only for image contests
            // below.
            containerView.findViewById<WebView>(R.id.postView).visibility = View.GONE
            // A caption tied to a contest shows a badge with the contest name; one without a
            // contest hides the badge.
            if (repository.contest != null) {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text = repository.contest.contestName
                // When contests are clickable the badge opens ContestDetailsActivity with the
                // contest id; otherwise the badge is hidden even though its name was just set.
                if (isContestClickable) {
                    containerView.findViewById<LinearLayout>(R.id.contestBadge).setOnClickListener {
                        val i = Intent(context, ContestDetailsActivity::class.java)
                        i.putExtra("contest_id", repository.contest.contestId)

                        // The transition names pair the contest name and badge with views carrying
                        // the same names in the started activity.
                        val p1 = android.util.Pair.create<View, String>(containerView.findViewById<AppCompatTextView>(R.id.contestName), "contestTitleTrans")
                        val p2 = android.util.Pair.create<View, String>(containerView.findViewById<LinearLayout>(R.id.contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        // Shared element transitions exist from API 21; older devices start the
                        // activity without options.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val options = ActivityOptions.makeSceneTransitionAnimation(context, p1, p2)
                            context.startActivity(i, options.toBundle())
                        } else {
                            context.startActivity(i)
                        }
                    }
                } else {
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
            // Tapping the avatar shows a dialog before any link opens. link starts as the profile
            // URL built from contributorLink as stored, without stripping "@".
            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                try {
                    var link = "https://www.instagram.com/" + repository.contributorLink
                    var permission = false
                    val builder: AlertDialog.Builder
                    // android.R.style.Theme_Material_Dialog_Alert needs API 21, so older devices
                    // get the default dialog theme.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                    } else {
                        builder = AlertDialog.Builder(context)
                    }
                    // Three outcomes: "captionplusapp" gets an informational message with
                    // permission false, so OK only dismisses and the fixed post link is not
                    // opened; an empty link or "@null" gets the denied message; any other link
                    // sets permission true so OK opens the profile.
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
                                // permission and link are read when OK is pressed, after the
                                // branches above have set them, and the profile opens through an
                                // ACTION_VIEW intent.
                                if (permission) {
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                                }
                            })
                    // The neutral button, labelled with R.string.no, only cancels the dialog.
                    builder.setNeutralButton(R.string.no,
                            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
                    builder.show()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {
                val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                val userDetails = captionDao.userDetails
                // The same CaptionData is passed as both data and repository; its favourites count
                // is changed in place, so a later rebind of this position shows the new number.
                onFavouriteClick(context, this@ViewHolder, repository, repository, it)
            }
            containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {
                val captionDao = AppDataBase.getAppDatabase(context).captionDao()
                val userDetails = captionDao.userDetails
                // Same pairing for upvotes. The upvote row is visible only when the caption
                // already has upvotes, so this toggle is reached from cards with upvote above 0.
                onUpvoteClick(context, this@ViewHolder, repository, repository, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {
                // The copy icon and, two listeners below, the caption text both run the same copy
                // with its limit check.
                onCopyClick(repository, context, it)
            }
            containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                // The name forwards to the avatar's listener, so both open the same permission
                // dialog.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
            }
            containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {
                onCopyClick(repository, context, it)
            }
            containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {
                // The stored user is read only when online. If the read fails, registration is
                // posted to the UI thread.
                var userDetails = UserModel()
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
                // The caption's options (use in post/story, report; delete and analytics for the
                // author) open from the menu, as on the image cards.
                onMenuClick(context, this@ViewHolder, repository, repository, captionCallback, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
                var userDetails = UserModel()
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
                // The share menu is anchored on the menu button, not on the share icon.
                onShareClick(context, this@ViewHolder, repository, it)
            }
            // Runs last, after all views have been filled.
            setAnimation(containerView, position)
        }

        /**
         * Builds the caption options popup from menu_caption. The author sees delete, and
         * analytics when approved, in place of report. If the user read throws, the menu shows the
         * visibilities defined in menu_caption.
         */
        private fun onMenuClick(context: FragmentActivity, holder: ViewHolder, data: CaptionData, repository: CaptionData, captionCallback: DeleteCaptionCallback, view: View) {
            val menu = PopupMenu(context, holder.containerView!!.findViewById<AppCompatTextView>(R.id.menuOptions))
            menu.inflate(R.menu.menu_caption)

            // The author of the caption gets delete (and analytics once approved) instead of report
            try {
                // Ownership is the same contributor to userGid comparison used for the moderation
                // status in bindData.
                if (data.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                    if (data.status == "approved") {
                        menu.menu.findItem(R.id.menu_analytics).isVisible = true
                    }
                    menu.menu.findItem(R.id.menu_delete).isVisible = true
                    menu.menu.findItem(R.id.menu_report).isVisible = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Item clicks go to onMenuItemClick, whose Boolean becomes the listener's result.
            menu.setOnMenuItemClickListener { item ->
                onMenuItemClick(repository, context, holder, data, captionCallback, item)
            }
            menu.show()
        }

        /**
         * Opens FullScreenCaptionActivity with the caption as a Serializable extra, so CaptionData
         * has to implement Serializable for the cast to succeed. The caption text and contributor
         * name are paired with the transition names from resources.
         */
        private fun onCaptionClick(context: FragmentActivity, data: CaptionData, holder: ViewHolder, view: View) {
            val intent = Intent(context, FullScreenCaptionActivity::class.java)
            intent.putExtra("caption", data as Serializable)
            val pair1 = Pair.create(holder.containerView!!.findViewById<AppCompatTextView>(R.id.caption_desc) as View, context.resources.getString(R.string.caption_transition))
            val pair2 = Pair.create(holder.containerView!!.findViewById<AppCompatTextView>(R.id.contributorName) as View, context.resources.getString(R.string.author_transition))

            // API level 21 is Lollipop, the first with scene transition animations.
            if (Build.VERSION.SDK_INT >= 21) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, pair1, pair2)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Forwards a tap to the avatar's listener through performClick.
         */
        private fun onAvatarClick(holder: ViewHolder, view: View) {
            holder.containerView?.findViewById<AppCompatImageView>(R.id.userDp)!!.performClick()
        }

        /**
         * Logs the copy, then either copies the caption or, past the limit, shows the rewarded ad
         * prompt. A caption without a category logs "copy_icon_categoryName"; category "Love" logs
         * "copy_icon_Love".
         */
        private fun onCopyClick(data: CaptionData, context: FragmentActivity, view: View) {
            if (data.categoryName.isNullOrEmpty()) {
                FirebaseAnalyticsHelper.logEvent("copy_icon_" + "categoryName", "categoryName", "CaptionCopied", context)
            } else {
                FirebaseAnalyticsHelper.logEvent("copy_icon_" + data.categoryName, data.categoryName, "CaptionCopied", context)
            }
            // The limit applies only when SHOW_COPY_REWARDED_AD is on, and the test is strictly
            // greater. With COPY_REWARDED_AD_COUNT 5, copies succeed while the stored counter is 0
            // to 5, six in all, and the seventh tap opens the InfoDialog. Nothing here resets the
            // counter.
            if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog")
            } else {
                // The clipboard text is the caption, a blank line and "CC @" plus contributorLink
                // as stored, so "Hello" by "abc" copies "Hello\n\nCC @abc".
                Config.copyString(context, data.caption + "\n\nCC @" + data.contributorLink, "Caption copied")
                CaptionScoreHandler.updateCopiedScore(data.captionId, context, data.contributor, data.id)
                // The counter is increased only after a successful copy, so blocked taps do not
                // count.
                Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                CaptionScoreHandler.sendNotificationToCaptionUser(context, data.captionId, data.id, "openCopied")
            }
        }

        /**
         * Anonymous sessions get the LoginDialog instead of a vote. Otherwise the stored upvote
         * list decides between removing and adding: the icon flips, the local list and the server
         * are updated through CaptionScoreHandler, and the count on the CaptionData moves by one.
         */
        private fun onUpvoteClick(context: FragmentActivity, holder: ViewHolder, data: CaptionData, repository: CaptionData, view: View) {
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                val userUpVotes = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes
                val isUpVoted = userUpVotes.any { it.captionId == repository.captionId }
                // Example: a caption at upvote 5 that the user already upvoted switches to the
                // outlined icon, is sent as "Remove", and shows 4.
                if (isUpVoted) {
                    holder.containerView!!.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                    if (data.categoryName.isNullOrEmpty()) {
                        // The Favourite record mixes repository fields (id, captionId, caption,
                        // imageUrlApp) with data fields; a missing category is stored as the
                        // literal "categoryName".
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, "categoryName", data.status, data.comment, data.contributorIdentity, data.cardType))
                    } else {
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, data.categoryName, data.status, data.comment, data.contributorIdentity, data.cardType))
                    }
                    CaptionScoreHandler.updateUpVoteCaption(context, data.captionId, data.id, "Remove", data.contributor)
                    // Only the count changes here; the choice between the upvote and favourite
                    // rows made in bindData is not redone, so a count that drops to 0 stays in the
                    // upvote row until the next bind.
                    data.upvote = data.upvote.minus(1L)
                    holder.containerView!!.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(data.upvote)
                } else {
                    holder.containerView!!.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_likefilled_24dp))
                    if (data.categoryName.isNullOrEmpty()) {
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, "categoryName", data.status, data.comment, data.contributorIdentity, data.cardType))
                    } else {
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, data.categoryName, data.status, data.comment, data.contributorIdentity, data.cardType))
                    }
                    CaptionScoreHandler.updateUpVoteCaption(context, data.captionId, data.id, "Add", data.contributor)
                    data.upvote = data.upvote.plus(1L)
                    holder.containerView!!.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(data.upvote)
                }
                // Set after both adding and removing.
                Constants.isFavouriteUpdated = true
            } else {
                Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
            }
        }

        /**
         * Favourite toggle with the same steps as onUpvoteClick, but against userFavourites,
         * inside a try, and with a notification to the author only when adding.
         */
        private fun onFavouriteClick(context: FragmentActivity, holder: ViewHolder, data: CaptionData, repository: CaptionData, view: View) {
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                try {
                    val userFavourites = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites
                    val isFavourite = userFavourites.any { it.captionId == repository.captionId }
                    // Example: favourites 12 and not yet a favourite: the red icon is shown, "Add"
                    // is sent, the card shows 13 and the author is notified with "openLiked".
                    if (isFavourite) {
                        holder.containerView!!.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        if (data.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, "categoryName", data.status, data.comment, data.contributorIdentity, data.cardType))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, data.categoryName, data.status, data.comment, data.contributorIdentity, data.cardType))
                        }
                        CaptionScoreHandler.updateFavouriteCaption(context, data.captionId, data.id, "Remove", data.contributor)
                        // Long arithmetic on the shared CaptionData, so the favourites count is in
                        // place for later rebinds.
                        data.favourites = data.favourites.minus(1L)
                        holder.containerView!!.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(data.favourites)
                    } else {
                        holder.containerView!!.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                        if (data.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, "categoryName", data.status, data.comment, data.contributorIdentity, data.cardType))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, data.categoryName, data.status, data.comment, data.contributorIdentity, data.cardType))
                        }
                        CaptionScoreHandler.updateFavouriteCaption(context, data.captionId, data.id, "Add", data.contributor)
                        data.favourites = data.favourites.plus(1L)
                        holder.containerView!!.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(data.favourites)
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, data.captionId, data.id, "openLiked")
                    }
                    Constants.isFavouriteUpdated = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Local user data could not be read; fall back to an anonymous session
                    holder.registerAnonymously(context)
                }
            } else {
                Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
            }
        }

        /**
         * Logs the author visit by link and by category (empty category logs
         * "caption_author_category_categoryName"), records the profile visit score, then opens the
         * profile through Config.openInstagramProfile.
         */
        private fun onAuthorClick(data: CaptionData, context: FragmentActivity, view: View) {
            FirebaseAnalyticsHelper.logEvent("caption_author_${data.contributorLink}", data.contributorLink, "CaptionsAuthorProfile", context)
            if (data.categoryName.isNullOrEmpty()) {
                FirebaseAnalyticsHelper.logEvent("caption_author_category_categoryName", "categoryName", "CaptionsAuthorCategory", context)
            } else {
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${data.categoryName}", data.categoryName, "CaptionsAuthorCategory", context)
            }
            CaptionScoreHandler.updateProfileVisitedScore(data.captionId, context, data.contributor, data.id)
            Config.openInstagramProfile(context, data.contributorLink)
        }

        /**
         * Returns true for the five handled items and false otherwise, letting PopupMenu treat
         * unknown items as unhandled.
         */
        private fun onMenuItemClick(repository: CaptionData, context: FragmentActivity, viewHolder: ViewHolder, captionData: CaptionData, captionCallback: DeleteCaptionCallback, item: MenuItem) : Boolean {
            return when (item.itemId) {
                R.id.menu_analytics -> {
                    //Analytics
                    CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                    true
                }
                R.id.menu_delete -> {
                    //Delete Dialog
                    // AdapterPositionCaptionCallback re-reads the holder's position when the delete
                    // completes rather than using the value handed back. It can be
                    // RecyclerView.NO_POSITION once the holder is no longer bound.
                    Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(viewHolder.adapterPosition, captionData.captionId, captionData.contributor, "deleteCaption", AdapterPositionCaptionCallback(captionCallback, viewHolder)), "deleteCaptionFragment")
                    true
                }
                R.id.menu_report -> {
                    //Report Dialog
                    ReportCaptionDialog.getInstance(captionData.id).show(context.supportFragmentManager, "")
                    true
                }
                R.id.menu_useInPost -> {
                    // Post and story both open DesignTemplatesDialog with the caption text; only
                    // the first argument differs.
                    DesignTemplatesDialog.getInstance("Post", captionData.caption).show(context.supportFragmentManager, "")
                    true
                }
                R.id.menu_useInStory -> {
                    //Story
                    DesignTemplatesDialog.getInstance("Story", captionData.caption).show(context.supportFragmentManager, "")
                    true
                }
                else -> {
                    //Other
                    false
                }
            }
        }

        /**
         * Share popup with two routes: share the card as an image, or open the editor. The image
         * route changes the card's views, shows a "Sharing..." toast and captures the card 100 ms
         * later.
         */
        private fun onShareClick(context: FragmentActivity, viewHolder: ViewHolder, captionData: CaptionData, view: View?) {
            PopupMenu(context, viewHolder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions)).apply {
                inflate(R.menu.menu_share)
                setOnMenuItemClickListener {
                    when(it.itemId) {
                        R.id.menu_share -> {
                            if(captionData.categoryName.isNullOrEmpty())
                                FirebaseAnalyticsHelper.logEvent("share_icon_categoryName", "categoryName", "CaptionShared", context)
                            else
                                FirebaseAnalyticsHelper.logEvent("share_icon_${captionData.categoryName}", captionData.categoryName, "CaptionShared", context)
                            // Switch the card to its sharable look before it is captured
                            viewHolder.containerView.findViewById<AppCompatTextView>(R.id.userLink).text = "@${captionData.contributorLink}"
                            // Tool row and menu button leave the capture, and the name is set
                            // INVISIBLE so it keeps its space while the sharable footer with
                            // userLink appears.
                            viewHolder.containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.GONE
                            viewHolder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.INVISIBLE
                            viewHolder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.VISIBLE
                            viewHolder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.INVISIBLE
                            CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")
                            // Posting the capture 100 ms later gives the visibility changes a
                            // layout pass before the card is drawn into a bitmap; capturing at
                            // once would draw the old layout. Handler() binds to the current
                            // thread's looper, the main thread here.
                            Handler().postDelayed({
                                val callback = ViewHolderSaveCallback(context, captionData, viewHolder)
                                // One bitmap of cardLayout is passed to SaveImageHelper along with
                                // a ViewHolderSaveCallback built from the activity, caption and
                                // this holder.
                                SaveImageHelper.saveCroppedImage(callback, context as Activity, listOf(Config.viewToBitmap(viewHolder.containerView.findViewById<CardView>(R.id.cardLayout))))
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // The editor gets the caption text, "@" plus the link stripped of "@",
                            // both ids, the contributor and the category, with an empty category
                            // sent as "categoryName".
                            if(captionData.categoryName.isNullOrEmpty()) context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", captionData.caption).putExtra("caption_By", "@" + captionData.contributorLink.replace("@", "")).putExtra("caption_oid", captionData.id).putExtra("caption_id", captionData.captionId).putExtra("contributor", captionData.contributor).putExtra("category_name", "categoryName"))
                            else context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", captionData.caption).putExtra("caption_By", "@" + captionData.contributorLink.replace("@", "")).putExtra("caption_oid", captionData.id).putExtra("caption_id", captionData.captionId).putExtra("contributor", captionData.contributor).putExtra("category_name", captionData.categoryName))
                            true
                        }
                        else -> {
                            // Unknown items are reported as unhandled.
                            false
                        }
                    }
                }
            }.show()
        }

        /**
         * Registers an anonymous user, first fetching the messaging token. addOnCompleteListener
         * runs on success and failure alike; on failure task.result throws inside its try and is
         * only printed, while addOnFailureListener also fires and registers without a token. On
         * success the body holds "user_fcm"; on failure it is an empty JsonObject.
         */
        fun registerAnonymously(activity: Activity) {
            val reqJson = JsonObject()
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        reqJson.addProperty("user_fcm", task.result)
                        // The token is saved to Prefs before the request, so it is stored even if
                        // registration fails.
                        Prefs.putString("user_fcm", task.result)
                        val res = CaptionPlusClient.getInstance(activity).register(reqJson)
                        // The handled response is cast to UserPojo; a failed cast throws
                        // ClassCastException, which the generic catch prints.
                        val user = ResponseHandler(res).handleResponse(activity) as UserPojo
                        GlobalScope.launch(Dispatchers.Main) {
                            // Back on Dispatchers.Main, RegisterAnonymouslyUserSaveWithToken is
                            // built from the user and activity and invoked with the Main coroutine
                            // scope.
                            RegisterAnonymouslyUserSaveWithToken(user, activity)(this)
                        }
                    }
                    catch (e: NetworkException) {
                        // Network errors are shown as a toast. Other exceptions are only printed.
                        CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.addOnFailureListener {
                // Register without a messaging token
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        // Same request as the success path, reusing reqJson without the user_fcm
                        // property.
                        val res = CaptionPlusClient.getInstance(activity).register(reqJson)
                        val user = ResponseHandler(res).handleResponse(activity) as UserPojo
                        GlobalScope.launch(Dispatchers.Main) {
                            // The without-token variant receives the user on the Main dispatcher.
                            RegisterAnonymouslyUserSaveWithoutToken(user, activity)(this)
                        }
                    }
                    catch (e: NetworkException) {
                        CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        private fun setAnimation(containerView: View, position: Int) {
            // Only positions past the highest one already seen are animated, so scrolling back
            // does not replay the animation. With lastPosition starting at -1, position 0 is
            // animated too.
            if (position > lastPosition) {
                // The second argument is the position when the "onAttach" preference is true and
                // -1 when it is false or unset.
                val animationType: Int = if (Prefs.getBoolean("onAttach", false)) position else -1
                ItemAnimation.animate(containerView, animationType, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }

    // View holder for image captions
    class ImageCaptionViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-instance record of the highest animated position, with the same recycling behaviour
         * as in the plain holder.
         */
        private var lastPosition = -1

        /**
         * Binds an image caption: counters, blurred image, favourite and upvote icons, avatar,
         * owner moderation status, contest badge and embedded post, then the click listeners. Its
         * handlers live in the companion and receive the holder explicitly. A failed user read is
         * only printed here and starts no registration.
         */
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
            // Like the text card, this loop ends only if caption_bg_colors holds at least two
            // different colours.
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

            // A URL must be non-empty and longer than one character for the image to show.
            if (!repository.imageUrlApp.isNullOrEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById<AppCompatImageView>(R.id.img_def_image), repository.imageUrlApp, context)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.GONE
            }

            // One read of the user row serves both icon checks.
            try {
                val localUserDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val favCaptionList = localUserDetails.userFavourites
                if (favCaptionList.any { it.captionId == repository.captionId }) {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                }
                // The upvote icon is chosen inline: filled when captionId is in userUpVotes,
                // outlined otherwise.
                containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,
                    if (localUserDetails.userUpVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Moderation views reset on each bind before the owner check may show them.
            containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.GONE
            // The "captionplusapp" contributor gets the bundled round icon in place of a
            // downloaded avatar.
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
            } else {
                // A null contributorIdentity skips both the avatar load and the owner check.
                repository.contributorIdentity?.let {
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.img_userDp), it, context)
                    try {
                        val localUserDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                        // Only the author sees status and comment, matched by contributor against
                        // the stored userGid.
                        if (repository.contributor == localUserDetails.userGid) {
                            when (repository.status) {
                                "rejected" -> {
                                    // "NA" marks a rejected caption that has no moderator comment,
                                    // so the comment text stays hidden.
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    // Capitalised status text, for example "Rejected", on the
                                    // rejected colour.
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

            // Hidden on each bind and reopened only for an image contest with a URL.
            containerView.findViewById<WebView>(R.id.img_postView).visibility = View.GONE
            // Copying contest into a local val lets the compiler smart-cast it to non-null inside
            // the branch.
            val contestDetails = repository.contest
            if (contestDetails != null) {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_contestName).text = contestDetails.contestName
                // The clickable badge starts ContestDetailsActivity with the contest id and no
                // scene transition; when not clickable the badge is hidden.
                if (isContestClickable) {
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).setOnClickListener {
                        val intent = Intent(context, ContestDetailsActivity::class.java)
                        intent.putExtra("contest_id", repository.contest?.contestId)
                        val pairs = Pair.create(containerView.findViewById<AppCompatTextView>(R.id.img_contestName), "contestTitleTrans")
                        val pair2 = Pair.create(containerView.findViewById<LinearLayout>(R.id.img_contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        context.startActivity(intent)
                    }
                } else {
                    containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility = View.GONE
                }
                try {
                    // Only image contests embed the post in the WebView. Other categories leave it
                    // hidden.
                    if (contestDetails.contestCategory == "Image Contest") {
                        if (repository.imageUrlApp.length > 0) {
                            val list = ArrayList<String>()
                            val url = repository.imageUrlApp
                            // Same parsing as the text card: after the prefix is removed, index 1
                            // of the "/" split is the post id, and a URL with one segment throws
                            // into the catch.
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
                // Unlike the plain card, the avatar opens the author's profile directly, with
                // analytics and score, and no dialog.
                openAuthorProfile(repository, context, it)
            }

            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {
                // this inside these lambdas is the holder, since the lambdas have no receiver; the
                // handlers are the companion's private functions.
                onFavouriteClick(context, this, repository, repository, it)
            }

            containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).setOnClickListener {
                onUpVoteClick(context, this, repository, repository, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {
                onCopyClick(repository, context, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).setOnClickListener {
                // The contributor name forwards to the avatar's listener.
                onUserDpClick(this, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc).setOnClickListener {
                // The caption text opens the full screen view here rather than copying.
                onCaptionClick(context, repository, this, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {
                onMenuClick(context, this, repository, repository, captionCallback, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {
                // The share icon opens a share popup anchored on the menu button.
                bindDataMenuOptionsClick(context, this, repository, it)
            }

            setAnimation(containerView, position)

        }

        /**
         * Popup with share and edit entries from menu_share, anchored on img_menuOptions; its
         * clicks go to bindDataShareMenuItem.
         */
        private fun bindDataMenuOptionsClick(
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData,
            it: View?
        ) {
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
            // it is nullable here, so a null item falls to else and returns false.
            when (it?.itemId) {
                R.id.menu_share -> {
                    // Captions without a category log "userSubmittedCaption" in this holder, where
                    // the other holders log "categoryName".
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
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                        "@" + caption.contributorLink
                    holder.containerView.findViewById<RelativeLayout>(R.id.img_captionTools).visibility =
                        View.GONE
                    // GONE here collapses the name's space, whereas the other holders use
                    // INVISIBLE, so this capture lays out without the name's room.
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                        View.GONE

                    holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
                        View.VISIBLE
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                        View.INVISIBLE

                    CustomToast.getInstance()
                        .setCustomToast(context.applicationContext, "Sharing...")
                    // The delay gives the visibility changes time to be laid out before the card
                    // is captured.
                    Handler().postDelayed({
                        bindDataShareDelayed(context, holder, caption)
                    }, 100)
                    return true
                }
                R.id.menu_edit_share -> {
                    // The editor extras match the other holders, except that an empty category is
                    // sent as "usersubmittedCation".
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

        /**
         * Captures img_cardLayout as a single bitmap on the main thread and hands it to
         * SaveImageHelper with the image caption callback.
         */
        private fun bindDataShareDelayed(
            context: FragmentActivity,
            holder: ImageCaptionViewHolder,
            caption: CaptionData
        ) {
            SaveImageHelper.saveCroppedImage(
                // ImageCaptionSaveCallback shares the saved image and restores the views hidden
                // for the capture.
                ImageCaptionSaveCallback(context, caption, holder),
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

        /**
         * Compares the preference with java.lang.Boolean.FALSE, so false gives -1 and true gives
         * the position, the same outcome as the other holders.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }

        /**
         * The handlers are private companion functions; Kotlin lets the enclosing holder class
         * call them, and each takes the holder it acts on as a parameter.
         */
        companion object {

            /**
             * Forwards to the avatar's listener, which opens the author's profile.
             */
            private fun onUserDpClick(holder: ImageCaptionViewHolder, view: View) {
                holder.containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()
            }

            /**
             * Starts FullScreenCaptionActivity with the caption extra and no scene transition.
             */
            private fun onCaptionClick(activity: FragmentActivity,
                                       caption: CaptionData,
                                       holder: ImageCaptionViewHolder,
                                       view: View) {
                val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                intent.putExtra("caption", caption)

                Pair.create(holder.containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc),
                        activity.resources.getString(R.string.caption_transition))
                Pair.create(holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName),
                        activity.resources.getString(R.string.author_transition))

                activity.startActivity(intent)
            }

            /**
             * Both branches log the author event by link; the category event uses
             * "userSubmittedCaption" when the category is empty. Example: link "abc", category
             * "Love" logs "caption_author_abc" and "caption_author_category_Love".
             */
            private fun openAuthorProfile(caption: CaptionData, activity: FragmentActivity, view: View) {

                if (caption.categoryName.isNullOrEmpty()) {
                    FirebaseAnalyticsHelper.logEvent("caption_author_" + caption.contributorLink, caption.contributorLink, "CaptionsAuthorProfile", activity)
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_" + "userSubmittedCaption", "userSubmittedCaption", "CaptionsAuthorCategory", activity)
                } else {
                    FirebaseAnalyticsHelper.logEvent("caption_author_" + caption.contributorLink, caption.contributorLink, "CaptionsAuthorProfile", activity)
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_" + caption.categoryName, caption.categoryName, "CaptionsAuthorCategory", activity)
                }

                // update the author's profile visited score
                CaptionScoreHandler.updateProfileVisitedScore(caption.captionId, activity, caption.contributor, caption.id)
                Config.openInstagramProfile(activity, caption.contributorLink)
            }

            /**
             * Anonymous sessions get the LoginDialog. Otherwise the stored upvotes decide the
             * direction, and the icon, local list, server and count change together.
             */
            private fun onUpVoteClick(activity: FragmentActivity, holder: ImageCaptionViewHolder, caption: CaptionData, repository: CaptionData, view: View) {
                if (Prefs.getString("loginMethod") == "loginAnonymous") Config.showFragment(activity.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG)
                else {
                    val isUpVoted = AppDataBase.getAppDatabase(activity).captionDao().userDetails.userUpVotes
                            .any { it.captionId == repository.captionId }

                    // Example: upvote 8 with the caption already upvoted becomes 7 with the
                    // outlined icon and a "Remove" call.
                    if (isUpVoted) { // caption is upvoted by the user.
                        holder.containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                                .setImageDrawable(ContextCompat
                                        .getDrawable(
                                                activity.applicationContext,
                                                R.drawable.ic_like_border_24dp)
                                )
                        if (caption.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserUpVoteData(
                                    activity, CaptionScoreHandler.OpType.REMOVE,
                                    Favourite(repository.id, repository.captionId, repository.caption,
                                            repository.imageUrlApp, caption.contributor,
                                            caption.contributorLink, "categoryName",
                                            caption.status, caption.comment,
                                            caption.contributorIdentity, caption.cardType)
                            )
                        } else {
                            CaptionScoreHandler.updateLocalUserUpVoteData(
                                    activity, CaptionScoreHandler.OpType.REMOVE,
                                    Favourite(repository.id, repository.captionId, repository.caption,
                                            repository.imageUrlApp, caption.contributor,
                                            caption.contributorLink, caption.categoryName,
                                            caption.status, caption.comment,
                                            caption.contributorIdentity, caption.cardType)
                            )
                        }
                        CaptionScoreHandler.updateUpVoteCaption(
                                activity, caption.captionId, caption.id, "Remove", caption.contributor)
                        // The new count is written back to the CaptionData so a rebind shows it.
                        val upVotesCt = caption.upvote - 1
                        caption.upvote = upVotesCt
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(
                                upVotesCt
                        )
                    } else { // caption is not upvoted and is added
                        holder.containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                                .setImageDrawable(ContextCompat
                                        .getDrawable(
                                                activity.applicationContext,
                                                R.drawable.ic_likefilled_24dp)
                                )
                        if (caption.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserUpVoteData(
                                    activity, CaptionScoreHandler.OpType.ADD,
                                    Favourite(repository.id, repository.captionId, repository.caption,
                                            repository.imageUrlApp, caption.contributor,
                                            caption.contributorLink, "categoryName",
                                            caption.status, caption.comment,
                                            caption.contributorIdentity, caption.cardType)
                            )
                        } else {
                            CaptionScoreHandler.updateLocalUserUpVoteData(
                                    activity, CaptionScoreHandler.OpType.ADD,
                                    Favourite(repository.id, repository.captionId, repository.caption,
                                            repository.imageUrlApp, caption.contributor,
                                            caption.contributorLink, caption.categoryName,
                                            caption.status, caption.comment,
                                            caption.contributorIdentity, caption.cardType)
                            )
                        }
                        CaptionScoreHandler.updateUpVoteCaption(
                                activity, caption.captionId, caption.id, "Add", caption.contributor)
                        // Adding moves the count up by one, for example 7 to 8.
                        val upvoteCount = caption.upvote + 1
                        caption.upvote = upvoteCount
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(
                                upvoteCount
                        )
                    }
                    // Set after both directions.
                    Constants.isFavouriteUpdated = true
                }
            }

            /**
             * Same structure as onUpVoteClick against userFavourites, plus an "openLiked"
             * notification to the author when adding.
             */
            private fun onFavouriteClick(activity: FragmentActivity,
                                         holder: ImageCaptionViewHolder,
                                         caption: CaptionData,
                                         repository: CaptionData,
                                         view: View) {
                if (Prefs.getString("loginMethod") == "loginAnonymous") Config.showFragment(activity.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG)
                else {
                    val isFavourite = AppDataBase.getAppDatabase(activity).captionDao().userDetails.userFavourites
                            .any { it.captionId == repository.captionId }

                    if (isFavourite) { // caption is favourite and is removed.
                        holder.containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                                .setImageDrawable(ContextCompat
                                        .getDrawable(
                                                activity.applicationContext,
                                                R.drawable.ic_favorite_)
                                )
                        if (caption.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(activity, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption,
                                    repository.imageUrlApp, caption.contributor, caption.contributorLink, "categoryName", caption.status, caption.comment, caption.contributorIdentity, caption.cardType))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(activity, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption,
                                    repository.imageUrlApp, caption.contributor, caption.contributorLink, caption.categoryName, caption.status, caption.comment, caption.contributorIdentity, caption.cardType))
                        }
                        CaptionScoreHandler.updateFavouriteCaption(
                                activity, caption.captionId, caption.id, "Remove", caption.contributor
                        )
                        // Removal lowers favourites by one, for example 13 to 12.
                        val favCt = caption.favourites - 1
                        caption.favourites = favCt
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(
                                favCt
                        )
                    } else { // caption is not favourite and is added
                        holder.containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                                .setImageDrawable(ContextCompat
                                        .getDrawable(
                                                activity.applicationContext,
                                                R.drawable.ic_favourite_red_icon)
                                )
                        if (caption.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(activity, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption,
                                    repository.imageUrlApp, caption.contributor, caption.contributorLink, "categoryName", caption.status, caption.comment, caption.contributorIdentity, caption.cardType))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(activity, CaptionScoreHandler.OpType.ADD, Favourite(repository.id, repository.captionId, repository.caption,
                                    repository.imageUrlApp, caption.contributor, caption.contributorLink, caption.categoryName, caption.status, caption.comment, caption.contributorIdentity, caption.cardType))

                        }

                        CaptionScoreHandler.updateFavouriteCaption(
                                activity, caption.captionId, caption.id, "Add", caption.contributor)
                        val favCt = caption.favourites + 1
                        caption.favourites = favCt
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(
                                favCt
                        )
                        // The notification is sent only when a favourite is added.
                        CaptionScoreHandler.sendNotificationToCaptionUser(activity, caption.captionId, caption.id, "openLiked")

                    }
                    Constants.isFavouriteUpdated = true
                }
            }

            /**
             * Caption options popup anchored on img_menuOptions, with the same owner rules as the
             * other holders. If the user read throws, the menu keeps the visibilities defined in
             * menu_caption.
             */
            private fun onMenuClick(
                    activity: FragmentActivity,
                    holder: ImageCaptionViewHolder,
                    caption: CaptionData,
                    repository: CaptionData,
                    captionCallback: DeleteCaptionCallback,
                    view: View) {

                val menu = PopupMenu(activity, holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                menu.inflate(R.menu.menu_caption)
                // add visibility accordingly for APPROVED AND CAPTION OWNER
                val authorGid = caption.contributor
                try {
                    val userGidLocal = AppDataBase.getAppDatabase(activity).captionDao().userDetails.userGid
                    if (authorGid == userGidLocal) { // current user is caption owner
                        // Analytics appears only for the author's approved captions; delete
                        // replaces report for all of the author's captions.
                        if (caption.status == "approved") menu.menu.findItem(R.id.menu_analytics).isVisible = true
                        menu.menu.findItem(R.id.menu_delete).isVisible = true
                        menu.menu.findItem(R.id.menu_report).isVisible = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Both caption arguments reach onMenuItemClick; the analytics dialog gets
                // repository, the other items use caption.
                menu.setOnMenuItemClickListener { item ->
                    onMenuItemClick(repository, activity, holder, caption, captionCallback, item)
                }
                menu.show()
            }

            /**
             * Same copy rules as the other holders: the analytics event first, then the limit
             * check, then copy, copied score, counter increment and notification.
             */
            private fun onCopyClick(caption: CaptionData, activity: FragmentActivity, view: View) {

                if (caption.categoryName.isNullOrEmpty()) {
                    FirebaseAnalyticsHelper.logEvent("copy_icon_" + "categoryName", "categoryName", "CaptionCopied", activity)
                } else {
                    FirebaseAnalyticsHelper.logEvent("copy_icon_" + caption.categoryName, caption.categoryName, "CaptionCopied", activity)
                }

                // The limit test is strictly greater, so the prompt appears on the tap after the
                // counter passes COPY_REWARDED_AD_COUNT.
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT)
                    Config.showFragment(activity.supportFragmentManager,
                            InfoDialog.getInstance(
                                    "copyCaption",
                                    "Limit exhausted",
                                    Constants.COPY_REWARDED_AD_PROMPT_TEXT,
                                    ""), "infoDialog")
                else {
                    Config.copyString(activity, caption.caption + "\n\nCC @" + caption.contributorLink, "Caption copied")
                    CaptionScoreHandler.updateCopiedScore(caption.captionId, activity, caption.contributor, caption.id)// caption score tracking
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(activity, caption.captionId, caption.id, "openCopied")
                }

            }

            /**
             * Returns true for the five handled items and false for anything else.
             */
            private fun onMenuItemClick(
                repository: CaptionData,
                context: FragmentActivity,
                holder: ImageCaptionViewHolder,
                caption: CaptionData,
                callback: DeleteCaptionCallback,
                it: MenuItem
            ): Boolean {
                when (it.itemId) {
                    R.id.menu_analytics -> {
                        val captionStatsDialog = CaptionStatsDialog.getInstance(repository)
                        captionStatsDialog.show(context.supportFragmentManager, "")
                        return true
                    }
                    R.id.menu_delete -> {
                        // DeleteDialog gets the adapterPosition at tap time and the caller's
                        // callback wrapped in ImageCaptionDeleteCallback with this holder.
                        Config.showFragment(
                            context.supportFragmentManager, DeleteDialog.getInstance(
                                holder.adapterPosition,
                                caption.captionId,
                                caption.contributor,
                                "deleteCaption",
                                ImageCaptionDeleteCallback(callback, holder)), "deleteCaptionFragment"
                        )
                        return true
                    }
                    R.id.menu_report -> {
                        // Report goes by id; delete above goes by captionId.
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
        }
    }

    //ImageText Caption
    // Image-and-text caption holder of the adapter: binds a caption's colours, votes, image,
    // favourite state, contributor details, contest badge and action clicks.
    // Members declared below in this holder that its bindData uses:
    //   fun onFavouriteClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, repeated: CaptionData, view: View)
    //   fun onUpvoteClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, repeated: CaptionData, view: View)
    //   fun onCopyClick(repository: CaptionData, context: FragmentActivity, view: View)
    //   fun onContributorClick(holder: ImageTextCaptionViewHolder, view: View)
    //   fun onCaptionClick(context: FragmentActivity, repository: CaptionData, holder: ImageTextCaptionViewHolder, view: View)
    //   fun onMenuClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, repeated: CaptionData, callback: DeleteCaptionCallback, view: View)
    //   fun onShareClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, view: View)
    //   fun setAnimation(containerView: View, position: Int)
    /**
     * Holder of the image-text caption card. Its click handlers cover favourite,
     * upvote, copy, profile, full screen and the options menu.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {
        /**
         * Per-instance animation high-water mark, as in the other holders.
         */
        private var lastPosition = -1

        /**
         * Same steps as the plain text card: random or theme background, text, one visible counter
         * row, image, icon state, contributor and moderation, contest badge and post, listeners
         * and animation. The avatar listener is defined inline here.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)

            val oneColor = colors[Random().nextInt(colors.size)]
            var twoColor = colors[Random().nextInt(colors.size)]

            // Needs at least two different colours in caption_bg_colors for this loop to end.
            while(twoColor==oneColor){
                twoColor = colors[Random().nextInt(colors.size)]
            }

            // themeColor, when present, must be a colour string that Color.parseColor accepts.
            if(repository.themeColor.isNullOrEmpty()){
                (containerView.findViewById<LinearLayout>(R.id.img_txt_simple_caption_ll).background as GradientDrawable).setColor(twoColor)
            }else{
                (containerView.findViewById<LinearLayout>(R.id.img_txt_simple_caption_ll).background as GradientDrawable).setColor(Color.parseColor(repository.themeColor))
            }

            // bindView data
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_caption_desc).text = repository.caption

            // upvote above 0 shows the upvote row; otherwise the favourite row shows.
            if(repository.upvote>0L){
                containerView.findViewById<LinearLayout>(R.id.img_txt_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_txt_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            }else{
                containerView.findViewById<LinearLayout>(R.id.img_txt_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_txt_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }


            if(!repository.imageUrlApp.isNullOrEmpty()&&repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1){
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById<AppCompatImageView>(R.id.img_txt_def_image),repository.imageUrlApp,context)
            }else{
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_def_image).visibility = View.GONE
            }
            // The user row is read once for each icon; any failure is printed and both icons keep
            // their previous drawables.
            try {
                if(AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                                .any { it.captionId == repository.captionId })
                    containerView.findViewById<AppCompatImageView>(R.id.img_txt_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                else
                    containerView.findViewById<AppCompatImageView>(R.id.img_txt_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,
                    if (AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp))
            }catch (e:Exception){
                e.printStackTrace()
            }

            // bind user data
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.GONE
            // This holder's special contributor value is "demoaccount", which gets the bundled
            // icon and a fixed handle.
            if(repository.contributorLink=="demoaccount"){
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).text = "@demoaccount"
            }else{
                val userIdentity = repository.contributorLink
                // Strips and re-adds "@", so "@abc" and "abc" both show "@abc".
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).text = "@${userIdentity.replace("@","")}"


                // get user dp

                if(repository.contributorIdentity!=null){
                    val dp = repository.contributorIdentity
                    // Avatar loads only for a non-null contributorIdentity, and the moderation
                    // check sits under the same condition.
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp),dp,context)

                    try {
                        // Status and comment show only for the author; "NA" keeps the comment
                        // hidden.
                        if(repository.contributor==AppDataBase.getAppDatabase(context)
                                        .captionDao().getUserDetails().userGid){
                            when(repository.status){
                                "rejected" -> {
                                    if(!repository.comment.contentEquals("NA")){
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).setBackgroundColor(ContextCompat.getColor(context,R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    if(!repository.comment.contentEquals("NA")){
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).setBackgroundColor(ContextCompat.getColor(context,R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).text = repository.status.capitalize()
                                }
                                else ->{
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.GONE
                                }
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            }

            // Hidden on each bind, shown only for an image contest with a URL.
            containerView.findViewById<WebView>(R.id.img_txt_postView).visibility = View.GONE
            if(repository.contest!=null){
                containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_contestName).text = repository.contest?.contestName

                // A clickable badge starts ContestDetailsActivity with the contest id and no scene
                // transition.
                if(isContestClickable){
                    containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).setOnClickListener {
                        val intent = Intent(context, ContestDetailsActivity::class.java)
                        intent.putExtra("contest_id",repository.contest!!.contestId)
                        val t1: Pair<AppCompatTextView?, *> = Pair.create(containerView.findViewById<AppCompatTextView>(R.id.img_txt_contestName),"contestTitleTrans")
                        val t2: Pair<LinearLayout?, *> = Pair.create(containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        context.startActivity(intent)
                    }
                }else{
                    containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).visibility = View.GONE
                }

                try {
                    // Post id is index 1 of the path split after the URL prefix is removed; a
                    // one-segment URL throws and the catch prints it.
                    if (repository.contest!!.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty()) {
                        val postLinkArray = arrayListOf<String>()
                        postLinkArray.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "").split("/"))

                        containerView.findViewById<WebView>(R.id.img_txt_postView).visibility = View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(postLinkArray[1], containerView.findViewById<WebView>(R.id.img_txt_postView), context)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }else{
                containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).visibility = View.GONE
            }

            // Logs the author and category events, records the profile visit score, then opens the
            // profile directly.
            containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                if(repository.categoryName.isNullOrEmpty()){
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_${"categoryName"}", "categoryName", "CaptionsAuthorCategory", context)
                }else{
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                }

                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId,context,repository.contributor,repository.id)

                Config.openInstagramProfile(context,repository.contributorLink!!)
            }

            //1. Set onclick listener for favourite button
            containerView.findViewById<LinearLayout>(R.id.img_txt_favorite_ll).setOnClickListener {
                onFavouriteClick(context, this, repository, repository, it)
            }

            // set onclick listener for upvote button
            containerView.findViewById<LinearLayout>(R.id.img_txt_upvote_ll).setOnClickListener {
                onUpvoteClick(context, this, repository, repository, it)
            }

            // set copy click listener
            containerView.findViewById<AppCompatImageView>(R.id.img_txt_copy_icon).setOnClickListener {
                onCopyClick(repository, context, it)
            }

            // set onclick listener for user details
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).setOnClickListener {
                // Named arguments here only forward to the avatar's listener.
                onContributorClick(holder = this, view = it)
            }

            // bind action when user click on the caption
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_caption_desc).setOnClickListener {
                // Caption text opens the full screen view.
                onCaptionClick(context, repository, this, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_txt_menuOptions).setOnClickListener {
                onMenuClick(context, this, repository, repository, captionCallback, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_txt_share).setOnClickListener {
                // Share popup anchored on the menu button.
                onShareClick(context, this, repository, it)
            }

            // Runs after every listener has been set.
            setAnimation(containerView,position)
        }

        /**
         * caption and captionPlus are the same object when called from bindData. The Favourite
         * takes id, captionId, caption and imageUrlApp from captionPlus and the rest from caption,
         * and a missing category is stored as "categoryName".
         */
        private fun onFavouriteClick(
            activity: FragmentActivity,
            holder: ImageTextCaptionViewHolder,
            caption: CaptionData,
            captionPlus: CaptionData,
            view: View
        ) {
            // Anonymous sessions only get the LoginDialog.
            if ((Prefs.getString("loginMethod") != "loginAnonymous")) {
                if (AppDataBase.getAppDatabase(activity).captionDao()
                        .getUserDetails().userFavourites.any {
                            it.captionId == captionPlus.captionId
                        }
                ) {
                    holder.containerView.findViewById<AppCompatImageView>(R.id.img_txt_favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                    if (caption.categoryName.isNullOrEmpty())
                        CaptionScoreHandler.updateLocalUserData(
                            activity, CaptionScoreHandler.OpType.REMOVE, Favourite(
                                captionPlus.id,
                                captionPlus.captionId,
                                captionPlus.caption,
                                captionPlus.imageUrlApp,
                                caption.contributor,
                                caption.contributorLink,
                                "categoryName",
                                caption.status, caption.comment,
                                caption.contributorIdentity, caption.cardType
                            )
                        )
                    else
                        CaptionScoreHandler.updateLocalUserData(
                            activity, CaptionScoreHandler.OpType.REMOVE, Favourite(
                                captionPlus.id,
                                captionPlus.captionId,
                                captionPlus.caption,
                                captionPlus.imageUrlApp,
                                caption.contributor,
                                caption.contributorLink,
                                caption.categoryName,
                                caption.status, caption.comment,
                                caption.contributorIdentity, caption.cardType
                            )
                        )
                    CaptionScoreHandler.updateFavouriteCaption(
                        activity, caption.captionId,
                        caption.id, "Remove", caption.contributor
                    )
                    // Example: favourites 4 becomes 3 and the count text updates right away.
                    caption.favourites = caption.favourites - 1
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_favorite_count).text =
                        NumberFormatter.formatNumber(caption.favourites)
                } else {
                    //Add To Favourite
                    holder.containerView.findViewById<AppCompatImageView>(R.id.img_txt_favorite_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                activity.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                    if (caption.categoryName.isNullOrEmpty())
                        CaptionScoreHandler.updateLocalUserData(
                            activity, CaptionScoreHandler.OpType.ADD, Favourite(
                                captionPlus.id,
                                captionPlus.captionId,
                                captionPlus.caption,
                                captionPlus.imageUrlApp,
                                caption.contributor,
                                caption.contributorLink,
                                "categoryName",
                                caption.status, caption.comment,
                                caption.contributorIdentity, caption.cardType
                            )
                        )
                    else
                        CaptionScoreHandler.updateLocalUserData(
                            activity,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
                                captionPlus.id,
                                captionPlus.captionId,
                                captionPlus.caption,
                                captionPlus.imageUrlApp,
                                caption.contributor,
                                caption.contributorLink,
                                caption.categoryName,
                                caption.status,
                                caption.comment,
                                caption.contributorIdentity, caption.cardType
                            )
                        )
                    CaptionScoreHandler.updateFavouriteCaption(
                        activity,
                        caption.captionId,
                        caption.id,
                        "Add",
                        caption.contributor
                    )
                    // Adding raises the count by one, for example 3 to 4, before the author is
                    // notified.
                    caption.favourites = caption.favourites + 1
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_favorite_count).text =
                        NumberFormatter.formatNumber(caption.favourites)
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        activity, caption.captionId,
                        caption.id, "openLiked"
                    )
                }
                // Set on both add and remove; onUpvoteClick sets the same flag, so anything reading
                // it reacts to upvote changes as well.
                Constants.isFavouriteUpdated = true
            } else {
                Config.showFragment(
                    activity.supportFragmentManager, LoginDialog(),
                    LoginDialog.TAG
                )
            }
        }

        /**
         * Upvote toggle following the same steps as onFavouriteClick, but against userUpVotes and
         * without sending a notification.
         */
        private fun onUpvoteClick(
            activity: FragmentActivity,
            holder: ImageTextCaptionViewHolder,
            caption: CaptionData,
            captionPlus: CaptionData,
            view: View
        ) {
            // The login gate and list lookup match onFavouriteClick.
            if ((Prefs.getString("loginMethod") != "loginAnonymous")) {
                if (AppDataBase.getAppDatabase(activity).captionDao()
                        .getUserDetails().userUpVotes.any {
                            it.captionId == captionPlus.captionId
                        }
                ) {
                    holder.containerView.findViewById<AppCompatImageView>(R.id.img_txt_upvote_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity.applicationContext,
                            R.drawable.ic_like_border_24dp
                        )
                    )
                    if (caption.categoryName.isNullOrEmpty())
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            activity, CaptionScoreHandler.OpType.REMOVE, Favourite(
                                id = captionPlus.id,
                                captionId = captionPlus.captionId,
                                caption = captionPlus.caption,
                                imageUrlApp = captionPlus.imageUrlApp,
                                contributor = caption.contributor,
                                contributorLink = caption.contributorLink,
                                categoryName = "categoryName",
                                status = caption.status,
                                comment = caption.comment,
                                contributorIdentity = caption.contributorIdentity,
                                cardType = caption.cardType
                            )
                        )
                    else
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            activity, CaptionScoreHandler.OpType.REMOVE, Favourite(
                                id = captionPlus.id,
                                captionId = captionPlus.captionId,
                                caption = captionPlus.caption,
                                imageUrlApp = captionPlus.imageUrlApp,
                                contributor = caption.contributor,
                                contributorLink = caption.contributorLink,
                                categoryName = caption.categoryName,
                                status = caption.status,
                                comment = caption.comment,
                                contributorIdentity = caption.contributorIdentity,
                                cardType = caption.cardType
                            )
                        )
                    CaptionScoreHandler.updateUpVoteCaption(
                        activity, caption.captionId,
                        caption.id, "Remove", caption.contributor
                    )
                    // Example: upvote 2 becomes 1 after removal.
                    caption.upvote = caption.upvote - 1
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_upvote_count).text =
                        NumberFormatter.formatNumber(caption.upvote)
                } else {
                    //Add To UpVote
                    holder.containerView.findViewById<AppCompatImageView>(R.id.img_txt_upvote_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity.applicationContext,
                            R.drawable.ic_likefilled_24dp
                        )
                    )
                    if (caption.categoryName.isNullOrEmpty())
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            activity, CaptionScoreHandler.OpType.ADD, Favourite(
                                id = captionPlus.id,
                                captionId = captionPlus.captionId,
                                caption = captionPlus.caption,
                                imageUrlApp = captionPlus.imageUrlApp,
                                contributor = caption.contributor,
                                contributorLink = caption.contributorLink,
                                categoryName = "categoryName",
                                status = caption.status,
                                comment = caption.comment,
                                contributorIdentity = caption.contributorIdentity,
                                cardType = caption.cardType
                            )
                        )
                    else
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            activity, CaptionScoreHandler.OpType.ADD, Favourite(
                                id = captionPlus.id,
                                captionId = captionPlus.captionId,
                                caption = captionPlus.caption,
                                imageUrlApp = captionPlus.imageUrlApp,
                                contributor = caption.contributor,
                                contributorLink = caption.contributorLink,
                                categoryName = caption.categoryName,
                                status = caption.status,
                                comment = caption.comment,
                                contributorIdentity = caption.contributorIdentity,
                                cardType = caption.cardType
                            )
                        )
                    CaptionScoreHandler.updateUpVoteCaption(
                        activity, caption.captionId,
                        caption.id, "Add", caption.contributor
                    )
                    // Example: upvote 1 becomes 2 after adding.
                    caption.upvote = caption.upvote + 1
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_upvote_count).text =
                        NumberFormatter.formatNumber(caption.upvote)
                }
                Constants.isFavouriteUpdated = true
            } else {
                Config.showFragment(
                    activity.supportFragmentManager, LoginDialog(),
                    LoginDialog.TAG
                )
            }
        }

        private fun onCopyClick(
            caption: CaptionData,
            activity: FragmentActivity,
            view: View
        ) {
            if (caption.categoryName.isNullOrEmpty())
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + "categoryName",
                    "categoryName", "CaptionCopied", activity
                )
            else
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_"
                            + caption.categoryName,
                    caption.categoryName, "CaptionCopied", activity
                )

            // Same strictly-greater test: with COPY_REWARDED_AD_COUNT 5 the prompt starts once the
            // counter is 6.
            if (Constants.SHOW_COPY_REWARDED_AD && (Prefs.getInt(
                    "captionCopyCount",
                    0
                ) > Constants.COPY_REWARDED_AD_COUNT)
            ) {
                // copy limit reached, show the rewarded ad prompt
                Config.showFragment(
                    activity.supportFragmentManager,
                    InfoDialog.getInstance(
                        "copyCaption",
                        "Limit exhausted",
                        Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""
                    ), "infoDialog"
                )
            } else {
                Config.copyString(
                    activity,
                    caption.caption + "\n\nCC @" + caption.contributorLink,
                    "Caption copied"
                )
                CaptionScoreHandler.updateCopiedScore(
                    caption.captionId,
                    activity,
                    caption.contributor,
                    caption.id
                )
                // The counter is written back only on a successful copy.
                Prefs.putInt(
                    "captionCopyCount",
                    (Prefs.getInt(
                        "captionCopyCount",
                        0
                    ) + 1)
                )
                CaptionScoreHandler.sendNotificationToCaptionUser(
                    activity,
                    caption.captionId, caption.id, "openCopied"
                )
            }
        }

        /**
         * Forwards to the avatar's listener so both run the same profile logic.
         */
        private fun onContributorClick(holder: ImageTextCaptionViewHolder, view: View) {
            holder.containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp).performClick()
        }

        /**
         * Starts FullScreenCaptionActivity with the caption as a Serializable extra and no scene
         * transition.
         */
        private fun onCaptionClick(
            activity: FragmentActivity,
            caption: CaptionData,
            holder: ImageTextCaptionViewHolder,
            view: View
        ) {
            val intent =
                Intent(activity, FullScreenCaptionActivity::class.java)
            intent.putExtra("caption", caption as Serializable)
            val captionPair =
                Pair.create<View, String>(
                    holder.containerView
                        .findViewById<AppCompatTextView>(R.id.img_txt_caption_desc),
                    activity.resources.getString(R.string.caption_transition)
                )
            val authorPair =
                Pair.create<View, String>(
                    holder.containerView
                        .findViewById<AppCompatTextView>(R.id.img_txt_contributorName),
                    activity.resources.getString(R.string.author_transition)
                )
            activity.startActivity(intent)
        }

        /**
         * Options popup with the menu handling inline. The analytics dialog receives captionData
         * and every other item uses caption; on the bindData path both are the same object.
         */
        private fun onMenuClick(
            activity: FragmentActivity,
            holder: ImageTextCaptionViewHolder,
            caption: CaptionData,
            captionData: CaptionData,
            captionDeleteCallback: DeleteCaptionCallback,
            view: View
        ) {
            val menu =
                PopupMenu(
                    activity,
                    holder.containerView
                        .findViewById<AppCompatTextView>(R.id.img_txt_menuOptions)
                )
            menu.inflate(R.menu.menu_caption)
            try {
                // If the user read throws, the menu keeps menu_caption's default visibilities.
                if (caption.contributor ==
                    AppDataBase.getAppDatabase(activity).captionDao().getUserDetails()
                        .userGid
                ) {
                    if (caption.status == "approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible = true
                    menu.menu.findItem(R.id.menu_delete).isVisible = true
                    menu.menu.findItem(R.id.menu_report).isVisible = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            menu.setOnMenuItemClickListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    R.id.menu_analytics -> {
                        CaptionStatsDialog.getInstance(captionData)
                            .show(activity.supportFragmentManager, "")
                    }
                    R.id.menu_useInPost -> {
                        DesignTemplatesDialog.getInstance("Post", caption.caption)
                            .show(activity.supportFragmentManager, "")

                    }
                    R.id.menu_useInStory -> {
                        DesignTemplatesDialog.getInstance(
                            "Story",
                            caption.caption
                        )
                            .show(activity.supportFragmentManager, "")

                    }
                    // The delete callback is an object that forwards every DeleteCaptionCallback
                    // member to captionDeleteCallback through Kotlin delegation. The position is
                    // adapterPosition at tap time and can be RecyclerView.NO_POSITION once the
                    // holder is unbound.
                    R.id.menu_delete -> {
                        Config.showFragment(
                            activity.supportFragmentManager,
                            DeleteDialog.getInstance(
                                holder.adapterPosition,
                                caption.captionId,
                                caption.contributor,
                                "deleteCaption",
                                object : DeleteCaptionCallback by captionDeleteCallback {}
                            ),
                            "deleteCaptionFragment"
                        )
                    }
                    R.id.menu_report -> {
                        ReportCaptionDialog.getInstance(caption.id)
                            .show(activity.supportFragmentManager, "")
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                // Every handled branch reaches this true; unknown items return false through the
                // labelled return.
                true
            }
            menu.show()
        }

        /**
         * Share popup from menu_share, anchored on img_txt_menuOptions; the share entry captures
         * the card, the edit entry opens the editor.
         */
        private fun onShareClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, it: View?) {
            val popupMenu = PopupMenu(context, holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_menuOptions))
            popupMenu.inflate(R.menu.menu_share)
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_share -> {
                        when {
                            repository.categoryName.isNullOrEmpty() -> FirebaseAnalyticsHelper.logEvent("share_icon_categoryName",
                                    "categoryName", "CaptionShared", context)
                            else -> FirebaseAnalyticsHelper.logEvent("share_icon_" + repository.categoryName,
                                    repository.categoryName, "CaptionShared", context)
                        }
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_userLink).text = "@" + repository.contributorLink
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_txt_captionTools).visibility = View.GONE
                        // INVISIBLE keeps the name's space so the captured card keeps its layout.
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).visibility = View.INVISIBLE
                        holder.containerView.findViewById<RelativeLayout>(R.id.img_txt_sharableLayout).visibility = View.VISIBLE
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_menuOptions).visibility = View.INVISIBLE
                        CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")

                        // The 100 ms delay lets the visibility changes be laid out before the card
                        // is drawn into a bitmap.
                        Handler().postDelayed({
                            SaveImageHelper.saveCroppedImage(ImageTextCaptionSaveCallback(context, repository, holder), context, listOf(Config.viewToBitmap(holder.containerView.findViewById<CardView>(R.id.img_txt_cardLayout))))
                        }, 100)
                        return@setOnMenuItemClickListener true
                    }
                    R.id.menu_edit_share -> {
                        when {
                            // An empty category is sent to the editor as "categoryName".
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
                // Reached only for items other than the two handled ones.
                false
            }
            popupMenu.show()
        }

        /**
         * Position-based animation type only when "onAttach" is true; otherwise -1.
         */
        private fun setAnimation(view: View, position: Int) {
            if (position > lastPosition) {
                val type = if (Prefs.getBoolean("onAttach", false)) {
                    position
                } else {
                    -1
                }
                ItemAnimation.animate(view, type, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }

    /**
     * Card that asks the user to complete a caption for a contest. bindData fills it and keeps the
     * edited text in Constants; the submit button hides the keyboard, swaps itself for a progress
     * bar and starts submitContribution on an IO coroutine.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-instance animation high-water mark.
         */
        private var lastPosition = -1
        /**
         * Shows the contest caption as title, prefills the editor, loads the image and the user's
         * name and avatar, then wires submit and the arrow to the contest screen.
         */
        fun bindData(repository: CaptionData,
                     position: Int,
                     context: FragmentActivity,
                     isContestClickable: Boolean,
                     captionCallback: DeleteCaptionCallback) {


            containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text = repository.caption
            // A single global slot: with more than one completion card, it holds the last one
            // bound.
            Constants.POSITION_FOR_CAPTION_COMPLETION = position
            // Keep the text the user has already typed, otherwise start from the caption
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
            } else {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(repository.caption)
            }
            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)

            // Shown for URLs longer than one character; there is no else branch, so def_image
            // otherwise keeps the visibility it already had.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById<AppCompatImageView>(R.id.def_image), repository.imageUrlApp, context)
            }

            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                // The stored Instagram user name fills userName, and that text is later sent as
                // instaLink on submit.
                containerView.findViewById<AppCompatTextView>(R.id.userName).setText(userDetails.userNameInsta)
                ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar), userDetails.userDp, context)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // Sends the edited caption with the contest's id, empty language and subcategory, the
            // caption's category and the shown user name.
            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener(View.OnClickListener {
                val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isAcceptingText) {
                    // currentFocus can be null; the safe call then passes a null token and the
                    // keyboard stays as it is.
                    imm.hideSoftInputFromWindow(context.currentFocus?.windowToken, 0)
                }
                // The button is hidden and the progress bar shown before the request starts, so a
                // second tap cannot land on the button.
                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.INVISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility= View.VISIBLE
                submitContribution(context, repository.contest?.id,
                        containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).text.toString(),
                        "",
                        repository.categoryName,
                        "",
                        containerView.findViewById<AppCompatTextView>(R.id.userName).text.toString())
            })

            containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener(
                    View.OnClickListener {
                        // Opens CompleteContestActivity with contest id and contest name; this
                        // card uses contest?.id where other cards use contestId.
                        val intent1 = Intent(context, CompleteContestActivity::class.java)
                        intent1.putExtra("contest_id", repository.contest?.id)
                        intent1.putExtra("contest_body", repository.contest?.contestName)
                        context.startActivity(intent1)
                    })

            setAnimation(containerView, position)
        }
        /**
         * Moves the work to an IO coroutine in GlobalScope and calls the six-argument
         * submitContribution with a different parameter order, passing this holder along.
         */
        private fun submitContribution(context: FragmentActivity, contestId: String?, caption: String, language: String, categoryName: String, subcategory: String, instaLink: String) {
            GlobalScope.launch(Dispatchers.IO) {
                // this@CompleteCaptionContestViewHolder is needed because inside launch, this is
                // the CoroutineScope.
                submitContribution(caption, this@CompleteCaptionContestViewHolder, context, categoryName, instaLink, contestId)
            }
        }


        /**
         * Reads the user row on the calling thread and touches views only inside runOnUiThread, so
         * it can be called from a background thread.
         */
        fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

                // The views are updated on the UI thread with the values read before posting.
                context.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.userName).setText(userDetails.userNameInsta)
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar), userDetails.userDp, context)
                    Log.d("Dp ", "insta " + userDetails.userNameInsta)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }


        // Animates each item only the first time it is shown
        private fun setAnimation(containerView: View, position: Int) {
            // Same position rule as the other holders.
            if (position > lastPosition) {
                ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }

    /**
     * AdMob native ad card filled from one shared NativeAd.
     */
    class AdmobViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1

        /**
         * With a null ad nothing is filled and adCard keeps its current visibility; the animation
         * still runs. Asset views are assigned on the NativeAdView before setNativeAd, which AdMob
         * needs to attribute clicks on those views.
         */
        fun populateUnifiedAd(
            unifiedAd: NativeAd?,
            context: FragmentActivity
        ) {
            // Inside apply, this is the NativeAd, which is what setNativeAd(this) receives.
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
                    // The icon is optional in a native ad, so it is set only when present.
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
                    // Center crop fills the media area; the view is reassigned as the ad's media
                    // view after the scale type is set.
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView =
                        mediaView
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The card is made visible just before the ad is attached, once the assets are in
                // place.
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setNativeAd(this)
                // The remove-ads button opens the in-app purchase screen.
                containerView.findViewById<CardView>(R.id.removeAdsBtn)
                    .setOnClickListener { openInAppFromAd(context, it) }
            }
            // adapterPosition is used because this method receives no position.
            setAnimation(containerView, adapterPosition)
        }

        private fun openInAppFromAd(context: FragmentActivity, v: View) {
            val intent = Intent(context, InAppFragmentWithInActivity::class.java)
            // Started with FLAG_ACTIVITY_NEW_TASK, passed as the context of the start.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        private fun setAnimation(containerView: View, position: Int) {
            // false gives -1, true gives the position.
            if (position > lastPosition) {
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }

    /**
     * Audience Network native ad card, re-inflated on each bind into nativeAdLayout.
     */
    class AudienceNetworkViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        private var lastPosition = -1
        /**
         * Child view added by the last bind, kept so the next bind can remove it.
         */
        private var addedAdView: View? = null

        /**
         * A null ad skips everything except the animation. Otherwise the shared ad drops its
         * previous registration, a fresh ad layout replaces this holder's last one, the ad choices
         * view is added, the texts are filled, and the ad is registered on the new views.
         */
        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
            if (nativeAd != null) {
                // registerViewForInteraction ties the ad to one set of views, so the old set is
                // released first.
                nativeAd.unregisterView()

                // Add the Audience Network ad to the native ad view
                val adView1 = LayoutInflater.from(
                    context
                ).inflate(
                    R.layout.custom_audience_network_layout,
                    containerView.findViewById(R.id.nativeAdLayout),
                    false
                )
                // Each bind replaces the child added to nativeAdLayout by this holder's previous
                // bind. The parent is passed to inflate only
                // for layout params, with attachToRoot false, so the child is added here
                // explicitly.
                addedAdView?.let { containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeView(it) }
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(
                    adView1
                )
                addedAdView = adView1

                // Add the AdOptionsView
                val adChoicesContainer = adView1.findViewById<LinearLayout>(
                    R.id.ad_choices_container
                )

                // The options view is built for this ad and this holder's NativeAdLayout and goes
                // first in ad_choices_container.
                val adOptionsView: AdOptionsView = AdOptionsView(
                    context,
                    nativeAd,
                    containerView.findViewById(R.id.nativeAdLayout)
                )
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
                nativeAdCallToAction.text = nativeAd.adCallToAction
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                // The headline view shows the advertiser name, and the sponsored label uses the
                // ad's own translated text.
                nativeAdTitle.text = nativeAd.advertiserName
                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // You can use the following to specify the clickable areas.

                val clickableViews: MutableList<View> = ArrayList()
                // Only the title and call-to-action are registered as clickable views; media and
                // icon are passed as their own arguments.
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                nativeAd.registerViewForInteraction(
                    adView1, nativeAdMedia, nativeAdIcon, clickableViews
                )
            }
            // adapterPosition is used because no position is passed in.
            setAnimation(containerView, adapterPosition)
        }


        private fun setAnimation(containerView: View, position: Int) {
            // false gives -1, true gives the position.
            if (position > lastPosition) {
                val type = Prefs.getBoolean("onAttach", false)
                ItemAnimation.animate(
                    containerView,
                    if (type == java.lang.Boolean.FALSE) -1 else position,
                    ItemAnimation.FADE_IN
                )
                lastPosition = position
            }
        }
    }
}
