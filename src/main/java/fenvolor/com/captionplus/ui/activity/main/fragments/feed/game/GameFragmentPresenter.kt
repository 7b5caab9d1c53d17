/*
 * Loads games for the games screen. When the shared Constants.gameList is empty, it fetches from
 * the remote client on an IO coroutine; otherwise it hands the cached list straight to the view. A
 * successful, non-empty response replaces the cache, and the view is then updated on the main
 * thread.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.game

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.remote.GameZopClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.GameData
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class GameFragmentPresenter : BaseMvpPresenterImpl<GameFragmentContract.View>(), GameFragmentContract.Presenter {

    override fun loadGame(context: Context) {
        if (Constants.gameList.isEmpty()) {
            // GlobalScope is not tied to the fragment's lifecycle, so the fetch continues even if
            // the screen goes away.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val client = GameZopClient(context)
                    val responder = client.getGames()
                    val gameDataResponse = ResponseHandler(responder).handleResponse(context)
                    // A null or empty response leaves the cache empty, so the next call fetches
                    // again.
                    if (gameDataResponse != null && gameDataResponse.games.isNotEmpty()) {
                        Constants.gameList = gameDataResponse.games.toMutableList()
                        // The result is switched to the main dispatcher because views may only be
                        // touched on the main thread. The safe call skips the update when no view
                        // is attached.
                        GlobalScope.launch(Dispatchers.Main) {
                            mView?.showGames(Constants.gameList)
                        }
                    }

                } catch (ne: NetworkException) {
                    ne.localizedMessage
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // The cached path runs synchronously, on the caller's thread.
            mView?.showGames(Constants.gameList)
        }
    }
}
