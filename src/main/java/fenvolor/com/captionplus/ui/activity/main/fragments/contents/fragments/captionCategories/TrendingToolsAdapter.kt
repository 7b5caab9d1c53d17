/*
 * Shows the toolbox tiles in a RecyclerView and dispatches each tile's click to the screen or
 * dialog picked by its title. Every slot except the last is bound from toolboxList. The last slot
 * is turned into a "View all" tile, which posts a sticky ChangePageEvent on the default EventBus.
 * An active tool's click opens its screen or dialog, logs an analytics event and records a click
 * for that title in the local database. An inactive tool only shows a snackbar.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_trending_tool.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.ChangePageEvent
import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.ui.activity.creativeFonts.CreativeFontsActivity
import fenvolor.com.captionplus.ui.activity.gridConverter.GridConverterActivity
import fenvolor.com.captionplus.ui.activity.hdImagePreviewer.HdImagePreviewerActivity
import fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager.NewSmartCameraActivity
import fenvolor.com.captionplus.ui.activity.spaceAdder.SpaceAdderActivity
import fenvolor.com.captionplus.ui.activity.squarePost.SquarePostActivity
import fenvolor.com.captionplus.ui.activity.storyIdeas.StoryIdeasActivity
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.login.instaLogin.InstaLoginActivity
import fenvolor.com.captionplus.utils.Config

import org.greenrobot.eventbus.EventBus

/**
 * The FragmentActivity serves to resolve colours and drawables, start activities, and host dialogs
 * through its supportFragmentManager.
 */
class TrendingToolsAdapter(private val toolboxList: List<ToolboxPojo.Toolbox>, private val activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Views are reached through synthetic properties on containerView, which LayoutContainer lets
     * the Kotlin extensions cache per holder.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * bgColor1, bgColor2 and icon are colour and drawable resource ids that ContextCompat
         * resolves. A null icon throws at the `!!` before the click listener is set.
         */
        fun bindData(repository: ToolboxPojo.Toolbox, activity: FragmentActivity) {

            containerView.toolboxBg.background = Config.createGradient(50f, ContextCompat.getColor(activity, repository.bgColor1), ContextCompat.getColor(activity, repository.bgColor2))
            containerView.toolboxTitle.text = repository.title
            containerView.toolboxIcon.setImageDrawable(ContextCompat.getDrawable(activity, repository.icon!!))

            // The listener captures this repository, so rebinding a recycled holder replaces it
            // with the new tool's listener.
            containerView.toolboxBg.setOnClickListener {
                if (repository.isActive) {
                    // Tools are matched on their exact title text. A title outside these cases
                    // opens nothing, but it still reaches the analytics and click-count steps
                    // below.
                    when (repository.title) {
                        "Space Adder" -> {
                            val i = Intent(activity, SpaceAdderActivity::class.java)
                            // FLAG_ACTIVITY_NEW_TASK is set on every activity launch in this
                            // block.
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // Scene transition animations need API 21 (Lollipop) or later, so
                            // older devices start the activity without options.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }

                        "Smart Camera" -> {
                            val i = Intent(activity, NewSmartCameraActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }

                        "Story Ideas" -> {
                            val i = Intent(activity, StoryIdeasActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }

                        "Create Story" -> {
                            // "Create Story" and "Create Post" open the same
                            // DesignTemplatesDialog, told apart only by the "Story" or "Post"
                            // argument, and both use an empty fragment tag.
                            DesignTemplatesDialog.getInstance("Story", null).show(activity.supportFragmentManager, "")
                        }

                        "Create Post" -> {
                            DesignTemplatesDialog.getInstance("Post", null).show(activity.supportFragmentManager, "")
                        }

                        "Creative Fonts" -> {
                            val i = Intent(activity, CreativeFontsActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }

                        "Grid Maker" -> {
                            val i = Intent(activity, GridConverterActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }

                        "HD DP Viewer" -> {
                            val i = Intent(activity, HdImagePreviewerActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }

                        "Feed Preview" -> {
                            // The "Feed Preview" tile starts InstaLoginActivity, not a preview
                            // screen.
                            val i = Intent(activity, InstaLoginActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)

                        }
                        "Square Post" -> {
                            val i = Intent(activity, SquarePostActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
                            } else activity.startActivity(i)
                        }
                    }
                    // The title is passed both as the event name and as the second argument, with
                    // "Toolbox" as the group.
                    FirebaseAnalyticsHelper.logEvent(repository.title, repository.title, "Toolbox", activity)

                    // Clicks are counted by title, so renaming a tool's title changes which stored
                    // record gets counted.
                    AppDataBase.getAppDatabase(activity).captionDao().updateToolClicks(repository.title)
                } else {
                    // Inactive tools take no action beyond this message, and they are neither
                    // logged nor counted.
                    CustomSnackbar.make("This feature is coming soon!", activity)
                }
            }
        }

        /**
         * Rebuilds a recycled tile as the "View all" entry. It overwrites the background, icon,
         * title and click listener that bindData set.
         */
        fun showNext(activity: FragmentActivity) {
            containerView.toolboxBg.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_200))
            // The gradient's start and end are the same grey, so the tile gets a flat grey with
            // the 50f corner radius from Config.createGradient.
            containerView.toolboxBg.background = Config.createGradient(50f, ContextCompat.getColor(activity, R.color.grey_200), ContextCompat.getColor(activity, R.color.grey_200))
            containerView.toolboxIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_forward))
            containerView.toolboxTitle.text = "View all"

            containerView.toolboxBg.setOnClickListener {
                // The event is posted sticky, so a subscriber that registers after the tap still
                // receives the latest ChangePageEvent.
                EventBus.getDefault().postSticky(ChangePageEvent(true))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_trending_tool, parent, false))
    }

    override fun getItemCount(): Int {
        // The count includes the slot used by "View all", so the last tool in the list is never
        // shown as a tool. For example, five tools give positions 0 to 3 as tools and position 4
        // as "View all". A one-item list shows only "View all", and an empty list shows nothing.
        return toolboxList.size
    }

    /**
     * Every slot uses the same view type and layout, so the cast to ViewHolder holds for every
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The last slot is a "View all" tile instead of a tool
        if (position < toolboxList.size - 1) {
            (holder as ViewHolder).bindData(toolboxList[position], activity)
        } else {
            (holder as ViewHolder).showNext(activity)
        }
    }
}
