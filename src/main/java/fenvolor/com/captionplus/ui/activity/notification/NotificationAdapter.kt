package fenvolor.com.captionplus.ui.activity.notification

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_notification.view.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.NotificationHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contests.ContestActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.game.GameActivity
import fenvolor.com.captionplus.ui.activity.search.SearchActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

/**
 * The Activity is used both to start screens and as the context for image loading.
 */
class NotificationAdapter(private val notifications: List<NotificationModel>, private val context: Activity) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(notifications[position], context)
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * The messageTxt view shows the formatted createdAt value, not a message body.
         */
        fun bind(repository: NotificationModel, activity: Activity) {
            containerView.apply {
                titleTxt.text = repository.title
                messageTxt.text = Config.formatDate(repository.createdAt)
                // With an empty URL no image load is started for this row.
                if (repository.notiImageUrl.isNotEmpty()) {
                    ImageLoadingHelper.loadRound(thumbnail, repository.notiImageUrl, activity)
                }
                // The listener is replaced on each bind, so it always acts on the model currently
                // bound to this holder.
                setOnClickListener {
                    when (repository.todo) {
                        "singleCaption" -> {
                            // singleCaption and SpecificCaption both open the full-screen caption
                            // with target as caption_id.
                            val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("caption_id", repository.target)
                            activity.startActivity(intent)
                        }
                        "openCategory" -> {
                            val intent = Intent(activity, CaptionActivity::class.java)
                            // The target is expected to hold at least two comma-separated parts,
                            // and the second one is the category id. For example, "x,12" is
                            // matched against catId "12". When no category matches, a null extra
                            // is sent.
                            intent.putExtra("category", Constants.captionCategories.firstOrNull { it.catId == repository.target.split(",")[1] } as Serializable?)
                            activity.startActivity(intent)
                        }
                        "SpecificCaption" -> {
                            val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("caption_id", repository.target)
                            activity.startActivity(intent)
                        }
                        "openWebview" -> {
                            NotificationHandler.openWebview(activity, repository.target)
                        }
                        "openCopied" -> {
                            // openCopied, openLiked and openShared all pass the target as
                            // captionPayload rather than caption_id.
                            val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("captionPayload", repository.target)
                            activity.startActivity(intent)
                        }
                        "openLiked" -> {
                            val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("captionPayload", repository.target)
                            activity.startActivity(intent)
                        }
                        "openShared" -> {
                            val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("captionPayload", repository.target)
                            activity.startActivity(intent)
                        }
                        "openBrowser" -> {
                            Config.openUrl(activity, repository.target)
                        }
                        "openLanguage" -> {
                            // The language screen gets no extra; target is ignored for this case.
                            val intent = Intent(activity, SelectLanguageActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(intent)
                        }
                        "openGame" -> {
                            val intent = Intent(activity, GameActivity::class.java)
                            intent.putExtra("game_url", repository.target)
                            activity.startActivity(intent)
                        }
                        "openContest" -> {
                            // A non-empty target opens the details of that contest, and an empty
                            // one opens the contest list instead.
                            if (repository.target != null && repository.target.isNotEmpty()) {
                                val intent = Intent(activity, ContestDetailsActivity::class.java)
                                intent.putExtra("contest_id", repository.target)
                                activity.startActivity(intent)
                            } else {
                                val intent = Intent(activity, ContestActivity::class.java)
                                activity.startActivity(intent)
                            }
                        }
                        "openContestWinner" -> {
                            val intent = Intent(activity, ContestDetailsActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("contest_id", repository.target)
                            // This opens the same details screen as openContest, with a flag that
                            // asks for the winner view.
                            intent.putExtra("openContestWinner", true)
                            activity.startActivity(intent)
                        }
                        "openStory" -> {
                            val intent = Intent(activity, StoryFullActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("story_id", repository.target)
                            activity.startActivity(intent)
                        }
                        "searchTag" -> {
                            // The target is used as the search term.
                            val intent = Intent(activity, SearchActivity::class.java)
                            intent.putExtra("search_term", repository.target)
                            activity.startActivity(intent)
                        }
                        "openSubcategoryCaption" -> {
                            // Loading and navigation for this case are left to
                            // NotificationHandler, which is given the raw target.
                            NotificationHandler.loadSubCategoryData(activity, repository.target)
                        }
                        else->{
                            // Do nothing
                        }
                    }
                }
            }
        }

    }

}
