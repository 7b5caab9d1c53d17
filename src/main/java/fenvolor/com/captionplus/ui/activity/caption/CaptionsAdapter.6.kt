package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs

class CaptionsAdapter(val context: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holder of the image-text caption card. Its click handlers cover favourite,
     * upvote, copy, profile, full screen and the options menu.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Toggles a favourite for one card. Id, captionId, text and image come from captionPlus,
         * while contributor, category, status, comment, identity and card type come from caption.
         */
        private fun toggleFavourite(
            activity: FragmentActivity,
            holder: ImageTextCaptionViewHolder,
            caption: CaptionData,
            captionPlus: CaptionData,
            view: View
        ) {
            // Anonymous sign-ins never change favourites; they get the login dialog instead, so
            // only a named account reaches the local and remote updates.
            if ((Prefs.getString("loginMethod") != "loginAnonymous")) {
                // Whether the caption is already a favourite is read from the locally stored user
                // record, matched on captionId from captionPlus, so the toggle direction follows
                // local state rather than the icon shown.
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
                    // A null or empty category is stored as the literal "categoryName", so the
                    // local Favourite always carries a non-empty category.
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
                    // The local record is updated before the remote one, and the direction is
                    // passed as the string "Remove" or "Add".
                    CaptionScoreHandler.updateFavouriteCaption(
                        activity, caption.captionId,
                        caption.id, "Remove", caption.contributor
                    )
                    // The count is adjusted in memory and redrawn at once without waiting for a
                    // reload; 12 favourites becomes 11 here and goes back to 12 on the next add.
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
                    caption.favourites = caption.favourites + 1
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_favorite_count).text =
                        NumberFormatter.formatNumber(caption.favourites)
                    // The contributor is notified only when a favourite is added, never when it is
                    // removed.
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        activity, caption.captionId,
                        caption.id, "openLiked"
                    )
                }
                // Set on both add and remove; toggleUpVote sets the same flag, so anything reading
                // it reacts to upvote changes as well.
                Constants.favouriteUpdated = true
            } else {
                Config.showFragment(
                    activity.supportFragmentManager, LoginDialog(),
                    LoginDialog.TAG
                )
            }
        }

        /**
         * Upvote toggle following the same steps as toggleFavourite, but against userUpVotes and
         * without sending a notification.
         */
        private fun toggleUpVote(
            activity: FragmentActivity,
            holder: ImageTextCaptionViewHolder,
            caption: CaptionData,
            captionPlus: CaptionData,
            view: View
        ) {
            if ((Prefs.getString("loginMethod") != "loginAnonymous")) {
                // Membership in the local upvote list, matched on captionId, decides between
                // removing and adding.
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
                    // The empty-category fallback matches the favourite path, so records from
                    // either path use the same category value.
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
                                captionIdentity = caption.contributorIdentity,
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
                                captionIdentity = caption.contributorIdentity,
                                cardType = caption.cardType
                            )
                        )
                    CaptionScoreHandler.updateUpVoteCaption(
                        activity, caption.captionId,
                        caption.id, "Remove", caption.contributor
                    )
                    // Same in-memory adjustment as for favourites: 7 upvotes shows 6 after
                    // removal.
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
                                captionIdentity = caption.contributorIdentity,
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
                                captionIdentity = caption.contributorIdentity,
                                cardType = caption.cardType
                            )
                        )
                    CaptionScoreHandler.updateUpVoteCaption(
                        activity, caption.captionId,
                        caption.id, "Add", caption.contributor
                    )
                    caption.upvote = caption.upvote + 1
                    holder.containerView.findViewById<AppCompatTextView>(R.id.img_txt_upvote_count).text =
                        NumberFormatter.formatNumber(caption.upvote)
                }
                Constants.favouriteUpdated = true
            } else {
                Config.showFragment(
                    activity.supportFragmentManager, LoginDialog(),
                    LoginDialog.TAG
                )
            }
        }

        private fun copyCaption(
            caption: CaptionData,
            activity: FragmentActivity,
            view: View
        ) {
            // Event name is "copy_icon_" plus the category; category "Love" gives
            // "copy_icon_Love", and an empty one gives "copy_icon_categoryName".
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

            // The prompt appears only when the stored count is strictly greater than
            // COPY_REWARDED_AD_COUNT. With a limit of 5, counts 0 through 5 pass, so six copies
            // succeed and the seventh shows the prompt.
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
                // The copied text gets the contributor credit appended; caption "Hello" with link
                // "abc" copies as "Hello", a blank line, then "CC @abc".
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
                // The counter grows only on a successful copy, so showing the prompt never moves
                // it further past the limit.
                Prefs.putInt(
                    "captionCopyCount",
                    (Prefs.getInt(
                        "captionCopyCount",
                        0
                    ) + 1)
                )
                // The contributor is notified of the copy after the score update.
                CaptionScoreHandler.sendNotificationToCaptionUser(
                    activity,
                    caption.captionId, caption.id, "openCopied"
                )
            }
        }

        /**
         * Reuses the avatar's own click listener, so tapping the name and tapping the picture
         * behave the same.
         */
        private fun clickUserDp(holder: ImageTextCaptionViewHolder, view: View) {
            holder.containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp).performClick()
        }

        private fun openFullScreen(
            activity: FragmentActivity,
            caption: CaptionData,
            holder: ImageTextCaptionViewHolder,
            view: View
        ) {
            val intent =
                Intent(activity, FullScreenCaptionActivity::class.java)
            // The cast throws ClassCastException at run time if CaptionData does not implement
            // Serializable, so the extra depends on that.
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
            // Starts the full screen activity with the caption in the "caption" extra.
            activity.startActivity(intent)
        }

        private fun showOptionsMenu(
            activity: FragmentActivity,
            holder: ImageTextCaptionViewHolder,
            caption: CaptionData,
            captionData: CaptionData,
            captionDeleteCallback: DeleteCaptionCallback,
            view: View
        ) {
            // The popup is anchored to the card's menu view, so it opens next to that control.
            val menu =
                PopupMenu(
                    activity,
                    holder.containerView
                        .findViewById<AppCompatTextView>(R.id.img_txt_menuOptions)
                )
            menu.inflate(R.menu.menu_caption)
            // Ownership is decided by comparing the caption's contributor with the stored userGid.
            // Owners get delete and lose report, since reporting your own caption is not offered.
            if (caption.contributor ==
                AppDataBase.getAppDatabase(activity).captionDao().getUserDetails()
                    .userGid
            ) {
                // Stats are offered only for captions whose status is exactly "approved".
                if (caption.status == "approved")
                    menu.menu.findItem(R.id.menu_analytics).isVisible = true
                menu.menu.findItem(R.id.menu_delete).isVisible = true
                menu.menu.findItem(R.id.menu_report).isVisible = false
            }
            menu.setOnMenuItemClickListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    R.id.menu_analytics -> {
                        // The stats dialog receives captionData, not caption, so it shows whatever
                        // object the caller passed in that argument.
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
                    // The position is read when the item is clicked, not when the card was bound.
                    // It can be RecyclerView.NO_POSITION if the item has already left the adapter.
                    R.id.menu_delete -> {
                        // The dialog gets a new object that forwards every DeleteCaptionCallback
                        // call to captionDeleteCallback, not the callback instance itself.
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
                    // Reports go by caption.id, not captionId.
                    R.id.menu_report -> {
                        ReportCaptionDialog.getInstance(caption.id)
                            .show(activity.supportFragmentManager, "")
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                // Returning true marks the click as handled; ids not listed above return false so
                // the default handling can run.
                true
            }
            menu.show()
        }
    }
}
