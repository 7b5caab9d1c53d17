package fenvolor.com.captionplus.ui.activity.caption

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.util.Pair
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
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs

class CaptionsAdapter(private val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        private fun onMenuClick(context: FragmentActivity, holder: ViewHolder, data: CaptionData, repository: CaptionData, captionCallback: DeleteCaptionCallback, view: View) {
            // The popup is anchored to the row's menu view, so it opens beside the tapped row.
            val menu = PopupMenu(context, holder.containerView!!.findViewById<AppCompatTextView>(R.id.menuOptions))
            menu.inflate(R.menu.menu_caption)

            // The author of the caption gets delete (and analytics once approved) instead of report
            try {
                if (data.contributor == AppDataBase.getAppDatabase(context).captionDao().userDetails.userGid) {
                    // Analytics is offered only for the author's approved captions; delete is
                    // offered whatever the status.
                    if (data.status == "approved") {
                        menu.menu.findItem(R.id.menu_analytics).isVisible = true
                    }
                    menu.menu.findItem(R.id.menu_delete).isVisible = true
                    menu.menu.findItem(R.id.menu_report).isVisible = false
                }
            } catch (e: Exception) {
                // When the user record cannot be read, the menu is still shown with the items as
                // inflated from the resource.
                e.printStackTrace()
            }

            menu.setOnMenuItemClickListener { item ->
                onMenuItemClick(repository, context, holder, data, captionCallback, item)
            }
            menu.show()
        }

        private fun onCaptionClick(context: FragmentActivity, data: CaptionData, holder: ViewHolder, view: View) {
            val intent = Intent(context, FullScreenCaptionActivity::class.java)
            // The cast needs CaptionData to be Serializable; otherwise it throws
            // ClassCastException before the activity starts.
            intent.putExtra("caption", data as Serializable)
            // The transition names come from string resources so both sides of the shared-element
            // pairing can use the same value.
            val pair1 = Pair.create(holder.containerView!!.findViewById<AppCompatTextView>(R.id.caption_desc) as View, context.resources.getString(R.string.caption_transition))
            val pair2 = Pair.create(holder.containerView!!.findViewById<AppCompatTextView>(R.id.contributorName) as View, context.resources.getString(R.string.author_transition))

            // Shared-element scene transitions exist only from API 21, so older devices get a
            // plain start without the animated text and author views.
            if (Build.VERSION.SDK_INT >= 21) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, pair1, pair2)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        private fun onAvatarClick(holder: ViewHolder, view: View) {
            // Delegates to the avatar's own click listener so both entry points behave the same.
            holder.containerView?.findViewById<AppCompatImageView>(R.id.userDp)!!.performClick()
        }

        private fun onCopyClick(data: CaptionData, context: FragmentActivity, view: View) {
            // An empty or null category is logged under the literal "categoryName", so the event
            // name never ends in a bare "copy_icon_"; category "love" logs "copy_icon_love".
            if (data.categoryName.isNullOrEmpty()) {
                FirebaseAnalyticsHelper.logEvent("copy_icon_" + "categoryName", "categoryName", "CaptionCopied", context)
            } else {
                FirebaseAnalyticsHelper.logEvent("copy_icon_" + data.categoryName, data.categoryName, "CaptionCopied", context)
            }
            // Strict greater-than: with COPY_REWARDED_AD_COUNT at 5, copies go through while the
            // stored count is 0 to 5 (six copies), and the seventh shows the limit dialog.
            if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyCaption", "Limit exhausted", Constants.COPY_REWARDED_AD_PROMPT_TEXT, ""), "infoDialog")
            } else {
                // The credit line is part of the copied text: caption "Hi" by link "abc" becomes
                // "Hi\n\nCC @abc".
                Config.copyString(context, data.caption + "\n\nCC @" + data.contributorLink, "Caption copied")
                CaptionScoreHandler.updateCopiedScore(data.captionId, context, data.contributor, data.id)
                // The counter only grows on a copy that went through, so a blocked attempt never
                // pushes the count further.
                Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                CaptionScoreHandler.sendNotificationToCaptionUser(context, data.captionId, data.id, "openCopied")
            }
        }

        private fun onUpvoteClick(context: FragmentActivity, holder: ViewHolder, data: CaptionData, repository: CaptionData, view: View) {
            // Anonymous sessions cannot vote; they are sent to the login dialog instead.
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                val userUpVotes = AppDataBase.getAppDatabase(context).captionDao().userDetails.userUpVotes
                // Whether this click adds or removes is decided by the locally stored upvote list,
                // matched on captionId, not by the icon currently shown.
                val isUpVoted = userUpVotes.any { it.captionId == repository.captionId }
                if (isUpVoted) {
                    holder.containerView!!.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_like_border_24dp))
                    // Favourite needs a category, so an empty one is stored as the literal
                    // "categoryName", matching the analytics naming.
                    if (data.categoryName.isNullOrEmpty()) {
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, "categoryName", data.status, data.comment, data.contributorIdentity, data.cardType))
                    } else {
                        CaptionScoreHandler.updateLocalUserUpVoteData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, data.categoryName, data.status, data.comment, data.contributorIdentity, data.cardType))
                    }
                    CaptionScoreHandler.updateUpVoteCaption(context, data.captionId, data.id, "Remove", data.contributor)
                    // The item's own count is changed in place so the row shows the new value
                    // without reloading the list.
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
                // Set after both adding and removing an upvote.
                Constants.favouriteUpdated = true
            } else {
                Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
            }
        }

        private fun onFavouriteClick(context: FragmentActivity, holder: ViewHolder, data: CaptionData, repository: CaptionData, view: View) {
            if (Prefs.getString("loginMethod") != "loginAnonymous") {
                try {
                    val userFavourites = AppDataBase.getAppDatabase(context).captionDao().userDetails.userFavourites
                    // Same toggle rule as upvotes: the stored favourites list, matched on
                    // captionId, decides add or remove.
                    val isFavourite = userFavourites.any { it.captionId == repository.captionId }
                    if (isFavourite) {
                        holder.containerView!!.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
                        if (data.categoryName.isNullOrEmpty()) {
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, "categoryName", data.status, data.comment, data.contributorIdentity, data.cardType))
                        } else {
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, Favourite(repository.id, repository.captionId, repository.caption, repository.imageUrlApp, data.contributor, data.contributorLink, data.categoryName, data.status, data.comment, data.contributorIdentity, data.cardType))
                        }
                        CaptionScoreHandler.updateFavouriteCaption(context, data.captionId, data.id, "Remove", data.contributor)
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
                        // The caption's author is only notified when a favourite is added, never
                        // when it is removed.
                        CaptionScoreHandler.sendNotificationToCaptionUser(context, data.captionId, data.id, "openLiked")
                    }
                    // Set after both adding and removing, so any change to favourites raises it.
                    Constants.favouriteUpdated = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Local user data could not be read; fall back to an anonymous session
                    holder.registerAnonymously(context)
                }
            } else {
                Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
            }
        }

        private fun onAuthorClick(data: CaptionData, context: FragmentActivity, view: View) {
            // The event name embeds the contributor link, giving one event name per author
            // profile.
            FirebaseAnalyticsHelper.logEvent("caption_author_${data.contributorLink}", data.contributorLink, "CaptionsAuthorProfile", context)
            if (data.categoryName.isNullOrEmpty()) {
                FirebaseAnalyticsHelper.logEvent("caption_author_category_categoryName", "categoryName", "CaptionsAuthorCategory", context)
            } else {
                FirebaseAnalyticsHelper.logEvent("caption_author_category_${data.categoryName}", data.categoryName, "CaptionsAuthorCategory", context)
            }
            // The visit score is recorded before leaving the app for the profile.
            CaptionScoreHandler.updateProfileVisitedScore(data.captionId, context, data.contributor, data.id)
            Config.openInstagramProfile(context, data.contributorLink)
        }
    }
}
