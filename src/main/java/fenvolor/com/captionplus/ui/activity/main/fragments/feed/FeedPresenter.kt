/*
 * A presenter for the feed screen that adds nothing to the base implementation.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class FeedPresenter :BaseMvpPresenterImpl<FeedContract.View>(),FeedContract.Presenter{
}
