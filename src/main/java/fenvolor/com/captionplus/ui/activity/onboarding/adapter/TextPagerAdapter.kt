/*
 * Supplies the intro's text pages, inflating a title and a description for each page when the
 * pager asks for it.
 */
package fenvolor.com.captionplus.ui.activity.onboarding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import fenvolor.com.captionplus.R

/**
 * The text half of the intro: a title and a line about the app on each page.
 */
class TextPagerAdapter : PagerAdapter() {

    /**
     * Each entry is the title, then the description; ScenePagerAdapter keeps its scenes in this
     * same order, so both pagers need the same page count.
     */
    private val pages = arrayOf(
        arrayOf(
            "Captions for every post",
            "Browse captions by category and language, then copy them, share them as images or save your favourites."
        ),
        arrayOf(
            "Hashtags and stories",
            "Find hashtags that reach further and read stories full of fresh ideas."
        ),
        arrayOf(
            "Create and contribute",
            "Design posts and stories with the creator tools, share your own captions and enter contests."
        )
    )

    override fun getCount(): Int {
        return pages.size
    }

    /**
     * instantiateItem returns the page view itself as its key, so comparing the two is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because addView below attaches the page; attaching it twice would
        // throw.
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_text_pager, container, false)
        view.findViewById<TextView>(R.id.introTitle).text = pages[position][0]
        view.findViewById<TextView>(R.id.introDescription).text = pages[position][1]
        // PagerAdapter leaves adding the page to the adapter, and destroyItem removes this same
        // view.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
