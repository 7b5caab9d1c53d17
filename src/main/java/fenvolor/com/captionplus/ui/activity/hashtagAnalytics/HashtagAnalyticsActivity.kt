/*
 * Shows one row per hashtag passed in through the launching intent under a toolbar titled "Analyze
 * hashtags". It attaches itself to its presenter, but hands the tag list straight to
 * showTagAnalysis rather than through the presenter.
 */
package fenvolor.com.captionplus.ui.activity.hashtagAnalytics

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.ToolbarHelper

class HashtagAnalyticsActivity : BaseMvpActivity<HashtagAnalyticsContract.View,HashtagAnalyticsPresenter>(),HashtagAnalyticsContract.View {
    override var presenter: HashtagAnalyticsPresenter = HashtagAnalyticsPresenter()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtag_analytics)
        // Attach only when not already attached, so the view is never registered twice with the
        // same presenter.
        if (!presenter.isViewAttached()){presenter.attachView(this)}

        ToolbarHelper.setToolbar(this,"Analyze hashtags",true)

        intent?.let {
            // The tags come in under the "Hashtags" key as a serialized list of plain strings.
            val tags = intent.getSerializableExtra("Hashtags") as List<String>

            showTagAnalysis(tags)
        }


    }

    override fun showTagAnalysis(tag: List<String>) {
        val context = this
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        // Each call builds a fresh adapter, replacing any list shown before.
        findViewById<RecyclerView>(R.id.recyclerview).adapter = HashtagAnalyticsAdapter(tag,context)
    }

}
