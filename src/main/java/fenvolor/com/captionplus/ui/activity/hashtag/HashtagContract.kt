/*
 * Defines the hashtag screen's MVP contract. The presenter loads a category's hashtags by offset,
 * with loadMore selecting paging, and loads suggestions from a tag string. The view receives
 * lists, Edges suggestions, or empty, offline or sponsor states.
 */
package fenvolor.com.captionplus.ui.activity.hashtag

import android.content.Context

import fenvolor.com.captionplus.model.Edges
import fenvolor.com.captionplus.model.TagDetail
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object HashtagContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadHashTags(context: Context, categoryName: String, offset: Int, loadMore: Boolean)
        fun loadSuggestedHashtags(tags: String, context: Context)
    }

    interface View : BaseMvpView {
        fun showHashTags(hashtags: List<TagDetail>)
        fun updateList(hashtags: List<TagDetail>)
        fun noItemFound()
        fun noInternet()
        fun showSponsorBanner()
        fun showSuggestions(hashtags: List<Edges>)
    }
}
