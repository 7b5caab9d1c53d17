/*
 * Shows the games grid. When the view is created it picks one of three states: a no-internet panel
 * when offline, a spinner while the presenter fetches games when the shared Constants.gameList is
 * empty, or the cached list shown at once. The retry button repeats this choice, and shows a "No
 * internet" toast while still offline. After a fetch, the presenter calls back into showGames,
 * which hides the spinner and fills a two-column grid.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.model.Game
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

class GameFragment : BaseMvpFragment<GameFragmentContract.View, GameFragmentPresenter>(), GameFragmentContract.View {

    override var presenter = GameFragmentPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    // view creation
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!Config.checkInternetConnection(requireContext())) {
            view.findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE
            view.findViewById<View>(R.id.progressBar).visibility = View.GONE
        } else {
            // A size below 1 means nothing is cached yet. Loading starts here, and showGames runs
            // only if the fetch returns games.
            if (Constants.gameList.size < 1) {
                view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                presenter.loadGame(requireContext())
            } else {
                showGames(Constants.gameList)
            }
        }
        // The retry listener is registered in every branch, but it only has an effect once the
        // no-internet panel is showing.
        view.findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener {
            if (Config.checkInternetConnection(requireContext())) {
                // The cache may have been filled since the view was created, so a retry skips the
                // network call when games are already there.
                if (Constants.gameList.size < 1) {
                    view.findViewById<View>(R.id.noInternetLayout).visibility = View.GONE
                    view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                    presenter.loadGame(requireContext())
                } else {
                    view.findViewById<View>(R.id.noInternetLayout).visibility = View.GONE
                    showGames(Constants.gameList)
                }
            } else {
                CustomToast.getInstance().setCustomToast(requireContext(), "No internet")
            }
        }
    }

    /**
     * This calls requireView, so it must run only while the fragment's view exists.
     */
    override fun showGames(gameList: List<Game>) {
        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
        // A span count of 2 lays the cards out two per row.
        requireView().findViewById<RecyclerView>(R.id.game_recycler).layoutManager = GridLayoutManager(
            requireContext(),
            2
        )
        // The adapter is built from Constants.gameList; every shown caller passes that same list
        // as gameList.
        requireView().findViewById<RecyclerView>(R.id.game_recycler).adapter =
            GameAdapter(Constants.gameList, requireContext())
    }
}
