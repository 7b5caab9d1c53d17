/*
 * Defines the games screen contract. The presenter loads games using a context, and the view
 * receives the resulting list to display.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.game

import android.content.Context

import fenvolor.com.captionplus.model.Game
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object GameFragmentContract {
    interface View : BaseMvpView {
        fun showGames(gameList: List<Game>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadGame(context: Context)
    }
}
