/*
 * Presenter for the hashtag analytics screen, bound to its view through BaseMvpPresenterImpl's
 * attach handling.
 */
package fenvolor.com.captionplus.ui.activity.hashtagAnalytics

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class HashtagAnalyticsPresenter: BaseMvpPresenterImpl<HashtagAnalyticsContract.View>(),
    HashtagAnalyticsContract.Presenter {
    override fun loadTagAnalysis(context: Context, tags: List<String>) {

    }
}
