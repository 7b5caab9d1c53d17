/*
 * Builds one full-screen page per story idea for a ViewPager. Each page shows the idea's image
 * with a blur effect and has a copy button that puts that idea's caption on the clipboard. The
 * inflated view is both added to the container and returned as the page key. getCount reads the
 * list size on each call, so a caller that appends to the same list and calls notifyDataSetChanged
 * gets extra pages.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeasFull

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import kotlinx.android.synthetic.main.fragment_story_ideas_full.view.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.StoryIdeas
import fenvolor.com.captionplus.utils.Config

class StoryIdeasPagerAdapter(private val context: Context, private val storyIdeas: List<StoryIdeas>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key returned by instantiateItem is the view itself, so identity of view and key
        // is the match.
        return view == `object`
    }

    override fun getCount(): Int {
        return storyIdeas.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false and added explicitly below, because the pager expects
        // instantiateItem to add the page to the container itself.
        val view = li.inflate(R.layout.fragment_story_ideas_full, container, false)

        ImageLoadingHelper.loadImageWithBlurEffect(view.fullScreenStory, storyIdeas[position].image, context)

        Config.setDynamicBackground(view.copy, Color.parseColor("#3f000000"), ContextCompat.getColor(context, R.color.grey_800), 1, 50f)

        view.copy.setOnClickListener {
            // The listener captures this page's position, so each page copies its own caption.
            Config.copyString(context, storyIdeas[position].storyCaption, "Caption copied")
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Relies on the root of fragment_story_ideas_full being a CoordinatorLayout, otherwise
        // this cast throws.
        container.removeView(`object` as CoordinatorLayout)
    }
}
