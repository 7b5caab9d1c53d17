package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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

    class ImageCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        companion object {

            /**
             * Forwards to the profile picture's own click handler, so this view and the picture
             * behave the same.
             */
            private fun onUserDpClick(holder: ImageCaptionViewHolder, view: View) {
                holder.containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()
            }

            private fun onCaptionClick(activity: FragmentActivity,
                                       caption: CaptionData,
                                       holder: ImageCaptionViewHolder,
                                       view: View) {
                val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                intent.putExtra("caption", caption)

                Pair.create(holder.containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc),
                        (activity as FragmentActivity).resources.getString(R.string.caption_transition))
                Pair.create(holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName),
                        (activity as FragmentActivity).resources.getString(R.string.author_transition))

                activity.startActivity(intent)
            }

            private fun openAuthorProfile(caption: CaptionData, activity: FragmentActivity, view: View) {

                // The author-profile event is logged in both branches; only the category event
                // differs, using "userSubmittedCaption" when the caption has no category.
                if (caption.categoryName.isNullOrEmpty()) {
                    FirebaseAnalyticsHelper.logEvent("caption_author_" + caption.contributorLink, caption.contributorLink, "CaptionsAuthorProfile", activity)
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_ " + "userSubmittedCaption", "userSubmittedCaption", "CaptionsAuthorCategory", activity)
                } else {
                    FirebaseAnalyticsHelper.logEvent("caption_author_" + caption.contributorLink, caption.contributorLink, "CaptionsAuthorProfile", activity)
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_" + caption.categoryName, caption.categoryName, "CaptionsAuthorCategory", activity)
                }

                // update the author's profile visited score
                CaptionScoreHandler.updateProfileVisitedScore(caption.captionId, activity, caption.contributor, caption.id)
                // Runs after the analytics and score calls, so those are recorded even if the
                // profile fails to open.
                Config.openInstagramProfile(activity, caption.contributorLink)
            }

            private fun onUpVoteClick(activity: FragmentActivity, holder: ImageCaptionViewHolder, caption: CaptionData, repository: CaptionData, view: View) {
                // Anonymous users only get the login dialog; no upvote state, count or flag is
                // changed.
                if (Prefs.getString("loginMethod") == "loginAnonymous") Config.showFragment(activity.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG)
                else {
                    // Upvote state comes from the locally stored user's upvote list, matched by
                    // captionId, not from the caption's count. This membership decides whether the
                    // tap removes or adds.
                    val isUpVoted = AppDataBase.getAppDatabase(activity).captionDao().userDetails.userUpVotes
                            .any { it.captionId == repository.captionId }

                    if (isUpVoted) { // caption is upvoted by the user.
                        holder.containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon)
                                .setImageDrawable(ContextCompat
                                        .getDrawable(
                                                activity.applicationContext,
                                                R.drawable.ic_like_border_24dp)
                                )
                        // With a null or empty category, the literal "categoryName" is stored in
                        // place of a category. The Favourite takes id, captionId, text and image
                        // from repository and every other field from caption.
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
                        // The local record is updated first, then the remote score with "Remove";
                        // the count below changes only on the in-memory caption.
                        CaptionScoreHandler.updateUpVoteCaption(
                                activity, caption.captionId, caption.id, "Remove", caption.contributor)
                        // The count is changed and shown without reloading, e.g. 10 upvotes become
                        // 9 on removal.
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
                        // Mirrors the removal branch with "Add"; e.g. 10 upvotes become 11.
                        val upvoteCount = caption.upvote + 1
                        caption.upvote = upvoteCount
                        holder.containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(
                                upvoteCount
                        )
                    }
                    // Set after either branch, so any toggle by a logged-in user is flagged.
                    Constants.favouriteUpdated = true
                }
            }

            private fun onFavouriteClick(activity: FragmentActivity,
                                         holder: ImageCaptionViewHolder,
                                         caption: CaptionData,
                                         repository: CaptionData,
                                         view: View) {
                // As with upvotes, anonymous users are sent to login and nothing else changes.
                if (Prefs.getString("loginMethod") == "loginAnonymous") Config.showFragment(activity.supportFragmentManager,
                        LoginDialog(), LoginDialog.TAG)
                else {
                    // Favourite state is read from the local user's favourites list by captionId,
                    // independent of the displayed count.
                    val isFavourite = AppDataBase.getAppDatabase(activity).captionDao().userDetails.userFavourites
                            .any { it.captionId == repository.captionId }

                    if (isFavourite) { // caption is favourite and is removed.
                        holder.containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon)
                                .setImageDrawable(ContextCompat
                                        .getDrawable(
                                                activity.applicationContext,
                                                R.drawable.ic_favorite_)
                                )
                        // With no category, "categoryName" is stored as the category, as in the
                        // upvote path.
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
                        // The caption's owner is notified only when a favourite is added, never
                        // when one is removed.
                        CaptionScoreHandler.sendNotificationToCaptionUser(activity, caption.captionId, caption.id, "openLiked")

                    }
                    // Raised whichever way the favourite toggled.
                    Constants.favouriteUpdated = true
                }
            }

            private fun onMenuClick(
                    activity: FragmentActivity,
                    holder: ImageCaptionViewHolder,
                    caption: CaptionData,
                    repository: CaptionData,
                    captionCallback: DeleteCaptionCallback,
                    view: View) {

                // The popup is anchored to the options view so it opens beside it.
                val menu = PopupMenu(activity, holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                menu.inflate(R.menu.menu_caption)
                // add visibility accordingly for APPROVED AND CAPTION OWNER
                val authorGid = caption.contributor
                // Ownership is decided by comparing the caption's contributor with the userGid
                // stored locally for the current user.
                val userGidLocal = AppDataBase.getAppDatabase(activity).captionDao().userDetails.userGid
                // For non-owners the menu keeps the visibility defined in the menu resource.
                // Owners always get delete and lose report, and see analytics only once the
                // caption is approved.
                if (authorGid == userGidLocal) { // current user is caption owner
                    if (caption.status == "approved") menu.menu.findItem(R.id.menu_analytics).isVisible = true
                    menu.menu.findItem(R.id.menu_delete).isVisible = true
                    menu.menu.findItem(R.id.menu_report).isVisible = false
                }

                // Both repository and caption are passed on, so the handler sees the same pair
                // used by the other actions.
                menu.setOnMenuItemClickListener { item ->
                    onMenuItemClick(repository, activity, holder, caption, captionCallback, item)
                }
                menu.show()
            }

            private fun onCopyClick(caption: CaptionData, activity: FragmentActivity, view: View) {

                // An empty or null category is logged under the literal "categoryName".
                if (caption.categoryName.isNullOrEmpty()) {
                    FirebaseAnalyticsHelper.logEvent("copy_icon_" + "categoryName", "categoryName", "CaptionCopied", activity)
                } else {
                    FirebaseAnalyticsHelper.logEvent("copy_icon_" + caption.categoryName, caption.categoryName, "CaptionCopied", activity)
                }

                // The limit check is strictly greater-than, and the count rises only after a
                // successful copy. With COPY_REWARDED_AD_COUNT at 5, counts 0 to 5 each allow a
                // copy, so six copies succeed and the seventh tap shows the dialog. While
                // SHOW_COPY_REWARDED_AD is false, copying is never blocked, though the count still
                // grows.
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT)
                    Config.showFragment(activity.supportFragmentManager,
                            InfoDialog.getInstance(
                                    "copyCaption",
                                    "Limit exhausted",
                                    Constants.COPY_REWARDED_AD_PROMPT_TEXT,
                                    ""), "infoDialog")
                else {
                    // The copied text is the caption, a blank line, then "CC @" and the
                    // contributor link, e.g. "Nice day\n\nCC @someone".
                    Config.copyString(activity, caption.caption + "\n\nCC @" + caption.contributorLink, "Caption copied")
                    CaptionScoreHandler.updateCopiedScore(caption.captionId, activity, caption.contributor, caption.id)// caption score tracking
                    // Incremented only here, so taps that hit the limit dialog do not add to the
                    // count.
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    // Sent only on a successful copy, after the score update.
                    CaptionScoreHandler.sendNotificationToCaptionUser(activity, caption.captionId, caption.id, "openCopied")
                }

            }
        }

    }

}
