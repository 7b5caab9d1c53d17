/*
 * Presenter for the game screen; all of its behaviour comes from BaseMvpPresenterImpl.
 */
package fenvolor.com.captionplus.ui.activity.game

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class GamePresenter: BaseMvpPresenterImpl<GameContract.View>(), GameContract.Presenter {
}
