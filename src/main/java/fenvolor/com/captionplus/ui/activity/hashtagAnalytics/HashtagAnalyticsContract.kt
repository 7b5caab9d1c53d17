/*
 * Declares the view and presenter roles for hashtag analytics, both built on the shared MVP base
 * interfaces.
 */
package fenvolor.com.captionplus.ui.activity.hashtagAnalytics

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object HashtagAnalyticsContract{

    interface View:BaseMvpView{
        fun showTagAnalysis(tag: List<String>)
    }

    interface Presenter:BaseMvpPresenter<View>{
        fun loadTagAnalysis(context: Context, tags: List<String>)
    }

}
