/*
 * Declares the MVP contract for hashtag search. The presenter takes a search term and page offset,
 * or a list of tags for suggestions. Answers come back through the view's callbacks for results,
 * appended pages, no connection, no match and suggestions.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.hashtag

import android.content.Context
import fenvolor.com.captionplus.model.Edges
import fenvolor.com.captionplus.model.TagDetail
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object HashtagContract {
    interface Presenter : BaseMvpPresenter<View> {
        /**
         * offset counts pages, not items: the fragment passes 0 first and adds one for each
         * further page.
         */
        fun searchHashtags(context: Context, searchTerm: String, offset: Int, loadMore: Boolean)
        fun loadSuggestedHashtags(tags: List<String>, context: Context)
    }

    interface View : BaseMvpView {
        fun showHashtags(hashtags: List<TagDetail>)
        fun updateList(hashtags: List<TagDetail>)
        fun noInternet()
        fun noItemFound()
        fun showSuggestions(hashtags: List<Edges>)
    }
}
