/*
 * Shows the accounts that the locally stored user follows, as the view half of a presenter pair. A
 * load starts when the layout is inflated. The presenter then calls back from a background thread
 * with a list, an empty result or a network failure, and each callback writes into the inflated
 * layout. On resume, a stored flag can trigger one more load.
 */
package fenvolor.com.captionplus.ui.activity.followers.following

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

/**
 * A simple [Fragment] subclass.
 */
class FollowingFragment : BaseMvpFragment<FollowingFragmentContract.View, FollowingFragmentPresenter>(), FollowingFragmentContract.View, View.OnClickListener {
    override var presenter: FollowingFragmentPresenter = FollowingFragmentPresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_following, container, false)
        // The load starts before the view is returned, so later results reach the screen only
        // through the view lookups in the callbacks below.
        presenter.loadFollowing(requireContext())
        return view
    }

    override fun showFollowingList(list: List<ReadFollowers.Detail>) {
        // The presenter calls this from an IO coroutine, so view changes are posted to the main
        // thread. Each reload replaces the layout manager and adapter.
        requireActivity().runOnUiThread {
            view!!.findViewById<RecyclerView>(R.id.following_recyl).layoutManager = LinearLayoutManager(requireContext())
            val adapter = FollowingFragmentAdapter(list, requireActivity())
            view!!.findViewById<RecyclerView>(R.id.following_recyl).adapter = adapter
        }
    }

    override fun noItemFound() {
        activity?.runOnUiThread {
            view!!.findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        }
    }

    override fun noInternet() {
        showNoInternet()
        view!!.findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE
        view!!.findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag before reloading makes one setting of it cause exactly one refresh.
        if (Prefs.getBoolean(Constants.UNFOLLOWED_SUCCESSFULLY)){
            Prefs.putBoolean(Constants.UNFOLLOWED_SUCCESSFULLY,false)
            presenter.loadFollowing(requireContext())
        }
    }
}
