/*
 * Renders each tool from the supplied list as a layout_toolbox card and turns a tap on it into an
 * action. onCreateViewHolder inflates the card, and onBindViewHolder hands the item at a position,
 * plus the hosting activity, to ViewHolder.bindData, which paints the card and installs its click
 * listener. The click path picks a screen or dialog by matching the item's title text, then
 * records the tap in analytics and in the local database. Items that are not active only show a
 * snackbar.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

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
import kotlinx.android.synthetic.main.layout_toolbox.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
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

/**
 * The list is read by position and never changed here, so showing different tools means supplying
 * a new adapter. The activity is used for resources, for starting screens and for the fragment
 * manager.
 */
class ToolboxAdapter(private val toolboxList:List<ToolboxPojo.Toolbox>,private val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Every position uses the same card layout, inflated without attaching so that RecyclerView
     * can add it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_toolbox,
                parent, false
            )
        )
    }


    /**
     * There is one card per list entry, so an empty list shows no cards.
     */
    override fun getItemCount(): Int {

        return toolboxList.size

    }

    /**
     * The cast relies on onCreateViewHolder producing only ViewHolder instances; a second view
     * type would need its own branch here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {

        (holder as ViewHolder).bindData(toolboxList[pos], activity)

    }

    /**
     * Through the synthetic view extension, toolboxBg, toolboxTitle and toolboxIcon resolve
     * against containerView from layout_toolbox.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Rebinding a recycled holder replaces the background, text and click listener, so a card
         * never keeps the previous item's action.
         */
        fun bindData(repository: ToolboxPojo.Toolbox, activity: FragmentActivity) {
            // Both colours are resource ids resolved through the activity, so bgColor1 and
            // bgColor2 must name colour resources rather than packed colour values.
            toolboxBg.background = Config.createGradient(20F,ContextCompat.getColor(activity,repository.bgColor1),ContextCompat.getColor(activity,repository.bgColor2))
            // The same title string is used later as the navigation key, the analytics name and
            // the database key.
            toolboxTitle.setText(repository.title)
            // The icon is required, because the non-null assertion throws when an item has no
            // drawable resource.
            toolboxIcon.setImageDrawable(
                ContextCompat.getDrawable(activity,
                    repository.icon!!
                )
            )

            toolboxBg.setOnClickListener {

                if (repository.isActive){
                    // Matching is on the exact display title. An active item whose title matches
                    // none of these labels opens nothing, but the analytics and click count below
                    // still run.
                    when (repository.title){

                        "Smart Camera" ->{

                            // Each activity branch below repeats this pattern: it sets the
                            // NEW_TASK flag, then starts with a scene transition bundle on API 21
                            // and later, where makeSceneTransitionAnimation exists, and starts
                            // plainly on older versions.
                            Intent(activity, NewSmartCameraActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }

                        "Story Ideas" ->{

                            Intent(activity, StoryIdeasActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }

                        "Create Story" ->{


                            // The two design branches open the same dialog and differ only in the
                            // first argument, "Story" here and "Post" below. The empty string is
                            // passed as the fragment tag.
                            DesignTemplatesDialog.getInstance("Story",null)
                                .show(activity.supportFragmentManager,"")

                        }

                        "Create Post" ->{

                            DesignTemplatesDialog.getInstance("Post",null)
                                .show(activity.supportFragmentManager,"")

                        }
                        "Creative Fonts" ->{

                            Intent(activity, CreativeFontsActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }

                        "Grid Maker" ->{

                            Intent(activity, GridConverterActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }

                        "HD DP Viewer" ->{

                            Intent(activity, HdImagePreviewerActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }

                        "Feed Preview" ->{

                            // Feed Preview starts the login screen rather than a preview screen.
                            Intent(activity, InstaLoginActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }
                        "Square Post" ->{

                            Intent(activity, SquarePostActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }

                        "Space Adder" ->{

                            Intent(activity, SpaceAdderActivity::class.java).apply {

                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    activity.startActivity(
                                        this,
                                        ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
                                    )

                                } else {
                                    activity.startActivity(this)
                                }

                            }

                        }
                    }
                    // This runs after any matched or unmatched title, so every tap on an active
                    // card is logged and counted, including titles with no branch above.
                    FirebaseAnalyticsHelper.logEvent(repository.title, repository.title, "Toolbox",activity)
                    // The tool's click counter in the local database is keyed by title, and
                    // updateToolClicks runs on the click listener's thread.
                    AppDataBase.getAppDatabase(activity).captionDao().updateToolClicks(repository.title)

                }else{

                    // Inactive items neither navigate nor update analytics or click counts.
                    CustomSnackbar.make("This feature is coming soon!",activity)

                }
            }
        }
    }



}
