/*
 * Presenter for the updates sheet; all of its behaviour comes from BaseMvpPresenterImpl.
 */
package fenvolor.com.captionplus.ui.dialogs.newUpdates

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class NewUpdatesPresenter : BaseMvpPresenterImpl<NewUpdatesContract.View>(), NewUpdatesContract.Presenter
