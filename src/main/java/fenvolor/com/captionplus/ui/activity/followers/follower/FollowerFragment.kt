/*
 * Shows the followers of the stored user in a fragment. It inflates its layout and asks the
 * presenter to load right away. The presenter answers through one of the contract's View methods,
 * which fill the RecyclerView with a FollowerAdapter, show the noItem view or show the no-internet
 * layout. On resume, a true UNFOLLOWED_SUCCESSFULLY flag in Prefs is cleared and starts a new
 * load.
 */
package fenvolor.com.captionplus.ui.activity.followers.follower

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class FollowerFragment : BaseMvpFragment<FollowerFragmentContract.View, FollowerFragmentPresenter>(),
    FollowerFragmentContract.View, View.OnClickListener {

    override var presenter: FollowerFragmentPresenter = FollowerFragmentPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_follower, container, false)
        // The load starts before the view is returned, and results arrive later from a background
        // coroutine.
        presenter.loadFollower(requireContext())
        return view
    }

    override fun showFollowerList(list: List<ReadFollowers.Detail>) {
        // Presenter callbacks come from an IO thread, so view changes are posted to the UI thread.
        requireActivity().runOnUiThread {
            view!!.findViewById<RecyclerView>(R.id.recycler_follower).layoutManager =
                LinearLayoutManager(requireContext())
            // A new adapter is built for each result and replaces any earlier list.
            val adapter = FollowerAdapter(list, requireActivity())
            view!!.findViewById<RecyclerView>(R.id.recycler_follower).adapter = adapter
        }

    }

    override fun noItemFound() {
        this.activity?.runOnUiThread {
            view!!.findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        }
    }


    override fun noInternet() {
        showNoInternet()
        view!!.findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE
        view!!.findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reload the list after an unfollow elsewhere
        if (Prefs.getBoolean(Constants.UNFOLLOWED_SUCCESSFULLY)) {
            // The flag is reset before reloading, so later resumes do not reload unless another
            // unfollow sets it again.
            Prefs.putBoolean(Constants.UNFOLLOWED_SUCCESSFULLY, false)
            presenter.loadFollower(requireContext())
        }
    }

    override fun onClick(v: View?) {

    }

}
