/*
 * Lists a contest's winners. getInstance stores the Contest in the fragment arguments.
 * onViewCreated reads it back and asks the presenter to load winners only when the status is
 * "completed", choosing the loader by category. The presenter returns winners one at a time
 * through showWinners or notifyList. Both append to winnerList, which is the same list the adapter
 * displays.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.winners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.WinnerPojo
import fenvolor.com.captionplus.mvp.BaseMvpFragment

class WinnersFragment : BaseMvpFragment<WinnersContract.View, WinnersPresenter>(),
    WinnersContract.View {
    private lateinit var contest: Contest
    override var presenter: WinnersPresenter = WinnersPresenter()

    private val winnerList: ArrayList<WinnerPojo> = arrayListOf()

    companion object {
        fun getInstance(contest: Contest): WinnersFragment {
            return WinnersFragment().apply {
                this.arguments = Bundle().apply {
                    // This key must match the one read back in onViewCreated.
                    this.putSerializable("read_contest", contest)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_winners, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            FirebaseAnalyticsHelper.logEvent(
                "Winners",
                "Winners",
                "contest",
                context!!
            )
            contest = arguments?.getSerializable("read_contest") as Contest
            if (contest.status == "completed") {
                // Exactly "Caption Contest" uses loadWinnerDetails, and any other category uses
                // loadCaptionCompleteWinnerDetails.
                if (contest.contestCategory.contentEquals("Caption Contest")) {
                    presenter.loadWinnerDetails(contest, context!!)
                } else {
                    presenter.loadCaptionCompleteWinnerDetails(contest, context!!)
                }
            }
        }
    }

    override fun showWinners(winners: WinnerPojo) {
        winnerList.add(winners)
        // The winner is added first, so the list is never empty at this check. Each call therefore
        // hides noWinner and sets a new layout manager and a new adapter.
        if (winnerList.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.noWinner).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.winnersList).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.winnersList).adapter = WinnersAdapter(winnerList, activity!!)
        }
    }

    override fun notifyList(winners: WinnerPojo) {
        winnerList.add(winners)
        // Needs an adapter already set by showWinners, because adapter!! throws when it is null.
        requireView().findViewById<RecyclerView>(R.id.winnersList).adapter!!.notifyDataSetChanged()
    }


}
