/*
 * Shows one caption full screen and lets the user copy, share, favourite, report, delete or reuse
 * it. The launching intent supplies the caption in one of three forms: a serialized CaptionData
 * shown at once, a caption id, or a comma-separated payload. The last two are loaded through the
 * presenter, and the results come back through showCaption and showCaptionLikedByUser. showCaption
 * fills the views, checks ownership and favourites against the local database, and sets the click
 * listeners only after `caption` has been assigned. Every share path hides the tool views, waits
 * briefly, and then passes a bitmap of the card to SaveImageHelper with a callback for the chosen
 * target.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Transition
import android.util.Pair
import android.view.View
import android.widget.PopupMenu

import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_full_screen_caption.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper.loadImageWithBlurEffect
import fenvolor.com.captionplus.helper.ImageLoadingHelper.loadRound
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.model.RewardedVideoEvent
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.KeysHelper
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the MVP view for FullScreenCaptionPresenter and as the single click listener for every
 * action view, dispatching on the view id. The Transition.TransitionListener callbacks are
 * implemented with empty bodies.
 */
class FullScreenCaptionActivity : BaseMvpActivity<FullScreenCaptionContract.View, FullScreenCaptionPresenter>(), FullScreenCaptionContract.View, View.OnClickListener, Transition.TransitionListener {

    /**
     * Created with the activity. onCreate attaches it only if it is not attached already, so the
     * presenter never holds two attachments.
     */
    override var presenter: FullScreenCaptionPresenter = FullScreenCaptionPresenter()
    /**
     * Assigned either from the "caption" extra or in showCaption. Reading it before either has
     * happened throws UninitializedPropertyAccessException, so every handler that reads it must
     * run after one of those assignments.
     */
    internal lateinit var caption: CaptionData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_caption)
        // Attachment must come before any loadCaptionById or loadUserData call, because the
        // presenter reports its results back to this view.
        if (!presenter.isViewAttached()) presenter.attachView(this)



        // The `when` takes only the first matching extra, in the order full caption, then caption
        // id, then payload. If none is present, nothing is loaded and the shimmer placeholder
        // stays on screen.
        if (intent != null) {
            when {
                intent.getSerializableExtra("caption") != null -> {
                    caption = intent.getSerializableExtra("caption") as CaptionData
                    showCaption(caption)
                    shimmer.hideShimmer()
                }
                // The presenter loads this caption asynchronously. showCaption wraps its work in
                // runOnUiThread, so the result can be delivered from any thread.
                intent.getSerializableExtra("caption_id") != null -> presenter.loadCaptionById(this, intent.getStringExtra("caption_id")!!)
                intent.getStringExtra("captionPayload") != null -> {
                    val captionPayload = intent.getStringExtra("captionPayload")!!
                    // The payload is comma-separated: caption id, the acting user's id, then the
                    // action. For example, "abc,u1,openLiked" loads caption "abc" and calls
                    // loadUserData("u1", "openLiked"). "abc,u1" only loads the caption,
                    // because user data is requested only when a third field exists.
                    val split = captionPayload.split(",");
                    var action: String? = null
                    if (split.size > 2)
                        action = split[2]

                    // split always returns at least one element, so split[0] is safe. For the
                    // payload "abc", split is ["abc"] with size 1, action stays null, and split[1]
                    // is never read.
                    presenter.loadCaptionById(this, split[0])
                    if (action != null)
                        presenter.loadUserData(this, split[1], action)
                }
            }
            // The toolbar is set only when an intent exists. It is set whatever branch of the
            // `when` ran, including none.
            ToolbarHelper.setToolbar(this, "Captions", true)
        }
    }

    /**
     * The `!!` throws if a null view arrives. Each branch reads `caption`, which is initialised
     * before showCaption registers this listener.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.copy_icon -> {
                // Analytics label a null or empty category with the literal "categoryName" and
                // label a real category by its own name. The same pattern repeats for author,
                // share and favourite events below.
                if (caption.categoryName.isNullOrEmpty())
                    FirebaseAnalyticsHelper.logEvent("copy_icon_categoryName", "categoryName", "CaptionCopied", this)
                else
                    FirebaseAnalyticsHelper.logEvent("copy_icon_" + caption.categoryName, caption.categoryName, "CaptionCopied", this)

                // The limit applies only when SHOW_COPY_REWARDED_AD is on, and the comparison is
                // strict. If COPY_REWARDED_AD_COUNT were 5, copies would succeed while the stored
                // count was 0 through 5, which is six copies, and the dialog would appear from the
                // seventh.
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, "").also {
                        Config.showFragment(supportFragmentManager, it, "infoDialog")
                    }
                } else {
                    // The clipboard text is the caption, a blank line, then "CC @" followed by the
                    // contributor link.
                    Config.copyString(this, caption.caption + "\n\nCC @" + caption.contributorLink, "Caption copied")
                    CaptionScoreHandler.updateCopiedScore(caption.captionId, this, caption.contributor, caption.id)
                    // The counter grows only on a successful copy, and nothing in this class
                    // resets it.
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(this, caption.captionId, caption.id, "openCopied")
                }
            }
            // Both branches end the same way. Without a contributor identity, performClick routes
            // to the caption_author branch, which logs the same events, opens the same profile and
            // updates the same score.
            R.id.userDp -> {
                if (caption.contributorIdentity != null) {
                    FirebaseAnalyticsHelper.logEvent("caption_author_" + caption.contributorLink, caption.contributorLink, "CaptionsAuthorProfile", this)
                    if (caption.categoryName.isNullOrEmpty())
                        FirebaseAnalyticsHelper.logEvent("caption_author_category_categoryName", "categoryName", "CaptionsAuthorCategory", this)
                    else
                        FirebaseAnalyticsHelper.logEvent("caption_author_category_" + caption.categoryName, caption.categoryName, "CaptionsAuthorCategory", this)
                    Config.openInstagramProfile(this, caption.contributorLink)
                    CaptionScoreHandler.updateProfileVisitedScore(caption.captionId, this, caption.contributor, caption.id)
                } else {
                    caption_author.performClick()
                }
            }
            R.id.caption_author -> {
                FirebaseAnalyticsHelper.logEvent("caption_author_" + caption.contributorLink, caption.contributorLink, "CaptionsAuthorProfile", this)
                if (caption.categoryName.isNullOrEmpty())
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_categoryName", "categoryName", "CaptionsAuthorCategory", this)
                else
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_" + caption.categoryName, caption.categoryName, "CaptionsAuthorCategory", this)
                Config.openInstagramProfile(this, caption.contributorLink)
                CaptionScoreHandler.updateProfileVisitedScore(caption.captionId, this, caption.contributor, caption.id)
            }
            // The popup is anchored to menuOptions, not to the share view that was tapped.
            R.id.share -> {
                val popup = PopupMenu(this, menuOptions)
                popup.inflate(R.menu.menu_share)

                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Any "@" in the contributor link is removed and exactly one is prepended,
                        // so both "@name" and "name" become "@name". A missing category is passed
                        // as "categoryName".
                        R.id.menu_edit_share -> {
                            if (caption.categoryName.isNullOrEmpty())
                                startActivity(Intent(this, CaptionEditorActivity::class.java).putExtra("caption", caption.caption)
                                        .putExtra("caption_By", "@" + caption.contributorLink.replace("@", ""))
                                        .putExtra("caption_oid", caption.id)
                                        .putExtra("caption_id", caption.captionId)
                                        .putExtra("contributor", caption.contributor)
                                        .putExtra("category_name", "categoryName"))
                            else
                                startActivity(Intent(this, CaptionEditorActivity::class.java).putExtra("caption", caption.caption)
                                        .putExtra("caption_By", "@" + caption.contributorLink.replace("@", ""))
                                        .putExtra("caption_oid", caption.id)
                                        .putExtra("caption_id", caption.captionId)
                                        .putExtra("contributor", caption.contributor)
                                        .putExtra("category_name", caption.categoryName))
                            // Returning true marks the menu item as handled. The else branch
                            // returns false for unknown items.
                            true
                        }
                        R.id.menu_share -> {
                            if (caption.categoryName.isNullOrEmpty())
                                FirebaseAnalyticsHelper.logEvent("share_icon_categoryName", "categoryName", "CaptionCopied", this)
                            else
                                FirebaseAnalyticsHelper.logEvent("share_icon_" + caption.categoryName, caption.categoryName, "CaptionCopied", this)
                            // The shared score is recorded before the image is produced, so it is
                            // counted as soon as this item is chosen.
                            CaptionScoreHandler.updateSharedScore(caption.captionId, this, caption.contributor, caption.id)
                            // Hiding the tools, author and menu, and showing sharableLayout with
                            // the user link, limits the captured card to its content and
                            // attribution.
                            captionTools.visibility = View.GONE
                            sharableLayout.visibility = View.VISIBLE
                            caption_author.visibility = View.INVISIBLE
                            menuOptions.visibility = View.INVISIBLE
                            userLink.text = "@${caption.contributorLink}"
                            CustomToast.getInstance().setCustomToast(this, "Sharing...")

                            // The 100 ms post on the main looper gives the visibility changes a
                            // layout pass before dynamic_card_view is drawn into a bitmap.
                            // Capturing immediately could render the old layout.
                            Handler().postDelayed({
                                SaveImageHelper.saveCroppedImage(DefaultShareCallback(this), this, listOf(Config.viewToBitmap(dynamic_card_view)))
                            }, 100)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }

                popup.show()
            }
            R.id.favorite_icon -> {
                if (Prefs.getString("loginMethod") != "loginAnonymous") {
                    // If the local user or favourites cannot be read, the click ends without
                    // changing anything.
                    val favorite = try {
                        AppDataBase.getAppDatabase(this).captionDao().userDetails.userFavourites.run {
                            this.any { it.captionId == caption.captionId }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    // `favorite` true means the caption is already a favourite, so this tap
                    // removes it. The icon, the local list, the server call and the displayed
                    // count all switch in the same direction.
                    if (favorite) {
                        favorite_icon.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_favorite_))
                        if (caption.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(this, CaptionScoreHandler.OpType.REMOVE,
                                    Favourite(
                                            caption.id,
                                            caption.captionId,
                                            caption.caption,
                                            caption.imageUrlApp,
                                            caption.contributor,
                                            caption.contributorLink,
                                            "categoryName",
                                            caption.status,
                                            caption.comment,
                                            caption.contributorIdentity,
                                            caption.cardType
                                    ))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(this, CaptionScoreHandler.OpType.REMOVE,
                                    Favourite(
                                            caption.id,
                                            caption.captionId,
                                            caption.caption,
                                            caption.imageUrlApp,
                                            caption.contributor,
                                            caption.contributorLink,
                                            caption.categoryName,
                                            caption.status,
                                            caption.comment,
                                            caption.contributorIdentity,
                                            caption.cardType
                                    ))
                        }
                        CaptionScoreHandler.updateFavouriteCaption(this, caption.captionId, caption.id, "Remove", caption.contributor)
                        // Only the in-memory count changes here; the server count is updated by
                        // updateFavouriteCaption. Tapping twice returns the count to its start
                        // value.
                        caption.favourites--
                        favorite_count.text = NumberFormatter.formatNumber(caption.favourites)
                    } else {
                        favorite_icon.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_favourite_red_icon))
                        if (caption.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(this, CaptionScoreHandler.OpType.ADD,
                                    Favourite(
                                            caption.id,
                                            caption.captionId,
                                            caption.caption,
                                            caption.imageUrlApp,
                                            caption.contributor,
                                            caption.contributorLink,
                                            "categoryName",
                                            caption.status,
                                            caption.comment,
                                            caption.contributorIdentity,
                                            caption.cardType

                                    ))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(this, CaptionScoreHandler.OpType.ADD,
                                    Favourite(
                                            caption.id,
                                            caption.captionId,
                                            caption.caption,
                                            caption.imageUrlApp,
                                            caption.contributor,
                                            caption.contributorLink,
                                            caption.categoryName,
                                            caption.status,
                                            caption.comment,
                                            caption.contributorIdentity,
                                            caption.cardType
                                    ))
                        }
                        CaptionScoreHandler.updateFavouriteCaption(this, caption.captionId, caption.id, "Add", caption.contributor)
                        caption.favourites++
                        favorite_count.text = NumberFormatter.formatNumber(caption.favourites)
                        // The contributor is notified only when a favourite is added, never on
                        // removal.
                        CaptionScoreHandler.sendNotificationToCaptionUser(this, caption.captionId, caption.id, "openLiked")
                    }
                    // These shared static fields are written on both add and remove, so other code
                    // can see that this caption changed.
                    Constants.isFavouriteUpdated = true
                    Constants.updatedCaption = caption

                } else {
                    // Anonymous users get the login dialog instead, and their favourites are left
                    // unchanged.
                    LoginDialog().also {
                        Config.showFragment(supportFragmentManager, it, LoginDialog.TAG)
                    }
                }
            }
            R.id.menuOptions -> {
                val popup = PopupMenu(this, menuOptions)
                popup.inflate(R.menu.menu_caption)
                // When the viewer owns the caption, Report is hidden and Analytics is shown only
                // for an approved caption. If the database read throws, the menu keeps the
                // visibility defined in its resource.
                try {
                    if (caption.contributor == AppDataBase.getAppDatabase(this).captionDao().userDetails.userGid) {
                        if (caption.status == "approved")
                            popup.menu.findItem(R.id.menu_analytics).isVisible = true
                        popup.menu.findItem(R.id.menu_report).isVisible = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each item opens a dialog bound to this caption; a reused caption only passes its
                // text to DesignTemplatesDialog.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_analytics -> {
                            CaptionStatsDialog.getInstance(caption).show(supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInPost -> {
                            DesignTemplatesDialog.getInstance("Post", caption.caption).show(supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", caption.caption).show(supportFragmentManager, "")
                            true
                        }
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(caption.id).show(supportFragmentManager, "")
                            true
                        }
                        // Deleting goes through a confirmation dialog rather than directly.
                        R.id.menu_delete -> {
                            // The delete dialog reports back through DeleteToastCallback,
                            // which holds this activity.
                            Config.showFragment(supportFragmentManager, DeleteDialog.getInstance(0, caption.captionId, caption.contributor, "deleteCaption", DeleteToastCallback(this)), "deleteCaptionFragment")
                            true
                        }
                        else -> false
                    }
                }

                popup.show()
            }
            // Unlike the share menu item, this path logs no analytics, records no share score and
            // leaves menuOptions visible in the captured card.
            R.id.facebook_share -> {
                captionTools.visibility = View.GONE
                sharableLayout.visibility = View.VISIBLE
                caption_author.visibility = View.INVISIBLE
                userLink.text = "@${caption.contributorLink}"
                CustomToast.getInstance().setCustomToast(this, "Sharing...")

                Handler().postDelayed({
                    SaveImageHelper.saveCroppedImage(FacebookShareCallback(this), this, listOf(Config.viewToBitmap(dynamic_card_view)))
                }, 100)
            }
            // Same capture sequence as the Facebook branch, with only the callback differing.
            R.id.instagram_share -> {
                captionTools.visibility = View.GONE
                sharableLayout.visibility = View.VISIBLE
                caption_author.visibility = View.INVISIBLE
                userLink.text = "@${caption.contributorLink}"
                CustomToast.getInstance().setCustomToast(this, "Sharing...")

                Handler().postDelayed({
                    SaveImageHelper.saveCroppedImage(InstagramShareCallback(this), this, listOf(Config.viewToBitmap(dynamic_card_view)))
                }, 100)
            }
            // Same capture sequence again, passing the WhatsApp callback.
            R.id.whatsapp_share -> {
                captionTools.visibility = View.GONE
                sharableLayout.visibility = View.VISIBLE
                caption_author.visibility = View.INVISIBLE
                userLink.text = "@${caption.contributorLink}"
                CustomToast.getInstance().setCustomToast(this, "Sharing...")

                Handler().postDelayed({
                    SaveImageHelper.saveCroppedImage(WhatsAppShareCallback(this), this, listOf(Config.viewToBitmap(dynamic_card_view)))
                }, 100)
            }
        }
    }

    /**
     * Runs on the UI thread because the presenter may call it from a background thread. `caption`
     * is assigned first so that every later step and every click handler reads the loaded value.
     */
    override fun showCaption(captions: CaptionData) {
        runOnUiThread {
            shimmer.hideShimmer()
            caption = captions
            // Image captions hide both the text and the author line. Other card types show the
            // caption text.
            if (caption.cardType == "imageCaption") {
                caption_desc.visibility = View.GONE
                caption_author.visibility = View.GONE

            } else {
                caption_desc.text = captions.caption
            }

            // The app's own account shows a bundled round icon and a fixed handle instead of
            // loading a profile picture.
            if (captions.contributorLink == "captionplusapp") {
                userDp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.caption_icon_round))
                caption_author.text = "@sample_account"
            } else {
                // The null check skips the author text when there is no link. Any "@" in the link
                // is stripped before one is prepended.
                captions.contributorLink?.let {
                    caption_author.text = "@" + captions.contributorLink.replace("@", "")
                }
                // The profile picture loads only when an identity exists, and the status banner is
                // considered only inside this block.
                captions.contributorIdentity?.let {
                    userDp.loadRound(caption.contributorIdentity.toString(), this)
                    try {
                        // Ownership means the contributor equals the stored userGid. Any failure
                        // reading the user, for example no stored row, is printed and the banner
                        // is left as is.
                        if (captions.contributor == AppDataBase.getAppDatabase(this).captionDao().userDetails.userGid) {
                            // Rejected and suspended captions show a coloured status chip, such as
                            // "rejected" shown as "Rejected". The reviewer comment appears unless
                            // it is "NA". Any other status hides both views.
                            when (captions.status) {
                                "rejected" -> {
                                    if (!captions.comment.contentEquals("NA")) {
                                        commentText.visibility = View.VISIBLE
                                        commentText.text = captions.comment
                                    }
                                    commentStatus.visibility = View.VISIBLE
                                    commentStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.rejected))
                                    commentStatus.text = (captions.status).capitalize()
                                }
                                "suspended" -> {
                                    if (!captions.comment.contentEquals("NA")) {
                                        commentText.visibility = View.VISIBLE
                                        commentText.text = captions.comment
                                    }
                                    commentStatus.visibility = View.VISIBLE
                                    commentStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.rejected))
                                    commentStatus.text = (captions.status).capitalize()
                                }
                                else -> {
                                    commentText.visibility = View.GONE
                                    commentStatus.visibility = View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // With an image URL the quote icon is hidden and the image is loaded blurred as the
            // background. Without one, both are left as the layout defines them.
            if (!captions.imageUrlApp.isNullOrEmpty()) {
                quoteIcon.visibility = View.GONE
                def_image.loadImageWithBlurEffect(captions.imageUrlApp, this)
            }

            // The count comes from the loaded caption. Later favourite taps adjust it locally in
            // onClick.
            favorite_count.text = NumberFormatter.formatNumber(captions.favourites)

            // The heart reflects whether this captionId is in the locally stored favourites. If
            // the local user cannot be read, the activity starts anonymous registration instead.
            try {
                val b = AppDataBase.getAppDatabase(this).captionDao().userDetails.userFavourites.run {
                    this.any { it.captionId == caption.captionId }
                }
                if (b)
                    favorite_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favourite_red_icon))
                else
                    favorite_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite_))
            } catch (e: Exception) {
                registerAnonymously(this)
                e.printStackTrace()
            }

            // A contest caption shows a badge that opens the contest screen. On API 21 and later
            // it uses a shared-element transition of the contest name, tagged "contestTitleTrans".
            if (captions.contest != null) {
                contestBadge.visibility = View.VISIBLE
                contestName.text = captions.contest.contestName
                contestBadge.setOnClickListener {
                    val intent = Intent(this, ContestDetailsActivity::class.java)
                    intent.putExtra("contest_id", captions.contest.contestId)
                    val pair = Pair.create<View, String>(contestName, "contestTitleTrans")
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, pair).toBundle())
                    else
                        startActivity(intent)
                }
                try {
                    if (captions.contest.contestCategory == "Image Contest") {
                        if (!captions.imageUrlApp.isNullOrEmpty()) {
                            val imageDataSplit = arrayListOf<String>()
                            val url = captions.imageUrlApp.replace("https://www.instagram.com/", "")
                            imageDataSplit.addAll(url.split("/"))
                            postView.visibility = View.VISIBLE
                            WebViewClientHelper.loadInstagramPost(imageDataSplit[1], postView, this)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Listeners are set on every showCaption call. Repeated calls replace the same
            // listener, and no click is possible before the caption exists.
            share.setOnClickListener(this)
            favorite_icon.setOnClickListener(this)
            userDp.setOnClickListener(this)
            copy_icon.setOnClickListener(this)
            menuOptions.setOnClickListener(this)
            facebook_share.setOnClickListener(this)
            instagram_share.setOnClickListener(this)
            whatsapp_share.setOnClickListener(this)
            caption_author.setOnClickListener(this)

        }
    }

    /**
     * Registers a new anonymous user with the server, including the messaging token when one can
     * be obtained. Network work runs on Dispatchers.IO, and the follow-up registration step runs
     * on Main.
     */
    fun registerAnonymously(activity: Activity) {
        val reqJson = JsonObject()
        // Task completion listeners also fire for a failed task. In that case `it.result` throws,
        // the error is printed, and registration proceeds only from the failure listener.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // The token is sent in the request and also saved to Prefs.
                    reqJson.addProperty("user_fcm", it.result)
                    Prefs.putString("user_fcm", it.result)
                    val response = CaptionPlusClient.getInstance(activity).register(reqJson)
                    // handleResponse's result is cast to UserPojo. A different type throws
                    // ClassCastException, which the generic catch prints.
                    val responsePojo = ResponseHandler(response).handleResponse(activity) as UserPojo
                    GlobalScope.launch(Dispatchers.Main) {
                        RegisterAnonymousUserWithToken(responsePojo, activity).run()
                    }
                } catch (e: NetworkException) {
                    CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }.addOnFailureListener {
            // Here reqJson carries no user_fcm property, because the completion listener throws
            // before adding one. The user is therefore registered without a token.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val response = CaptionPlusClient.getInstance(activity).register(reqJson)
                    val responsePojo = ResponseHandler(response).handleResponse(activity) as UserPojo
                    GlobalScope.launch(Dispatchers.Main) {
                        RegisterAnonymousUserWithoutToken(responsePojo, activity).run()
                    }
                } catch (e: NetworkException) {
                    CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()

                }

            }

        }

    }

    /**
     * Shows who acted on the caption, using only the first user in the list. An empty list or an
     * action other than the three known ones leaves the banner hidden.
     */
    override fun showCaptionLikedByUser(userDetails: List<UserModel>, action: String?) {
        if (userDetails.isNotEmpty()) {
            val actionName: String? = when (action) {
                "openCopied" -> " copied your caption"
                "openShared" -> " shared your caption"
                "openLiked" -> " liked your caption"
                else -> null
            }

            // For userName "name" and action "openLiked", the text reads "name liked your
            // caption". Tapping it opens that user's Instagram profile.
            if (actionName != null) {
                captionLikedBy_ll.visibility = View.VISIBLE
                captionLikedByDp.loadRound(userDetails[0].userDp, this)
                captionLikedByTxt.text = userDetails[0].userName + actionName
                captionLikedBy_ll.setOnClickListener {
                    Config.openInstagramProfile(this, userDetails[0].userNameInsta)
                }
            }
        }
    }

    /**
     * Registration is paired with unregistering in onStop, so events arrive only while the
     * activity is started. Sticky events posted while it was stopped are delivered on the next
     * register.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called on the main thread with any sticky RewardedVideoEvent. Removing the sticky copy stops
     * the next onStart from delivering it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRewardEvent(event: RewardedVideoEvent) {
        val stickyEvent = EventBus.getDefault().removeStickyEvent(RewardedVideoEvent::class.java)
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // A completed video opens the caption-copy reward dialog; an unfinished one only shows
            // a snackbar message.
            if (event.isVideoCompleted)
                RewardDialog.getInstance(RewardDialog.RewardType.CAPTION_COPY_REWARD.name).also {
                    it.show(supportFragmentManager, it.tag)
                }
            else
                showSnackbar(this, "You have cancelled the video without completing it.")
        }
    }

    /**
     * All five transition callbacks have empty bodies, so transition events cause no action here.
     */
    override fun onTransitionResume(transition: Transition) {
    }

    override fun onTransitionPause(transition: Transition) {
    }

    override fun onTransitionCancel(transition: Transition) {
    }

    override fun onTransitionStart(transition: Transition) {
    }

    override fun onTransitionEnd(transition: Transition) {
    }

}
