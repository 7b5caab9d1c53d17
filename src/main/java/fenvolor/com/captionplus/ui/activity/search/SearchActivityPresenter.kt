/*
 * Presenter for the search screen; it declares no members beyond its base class.
 */
package fenvolor.com.captionplus.ui.activity.search

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class SearchActivityPresenter : BaseMvpPresenterImpl<SearchActivityContract.View>(), SearchActivityContract.Presenter {

}
