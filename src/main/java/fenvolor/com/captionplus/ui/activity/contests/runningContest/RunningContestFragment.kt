/*
 * Shows one contest as a pager page. getInstance stores the Contest in the fragment's arguments,
 * and onViewCreated reads it back and calls showDetails. showDetails fills in the blurred image
 * and the name, and only then attaches the click listener that opens ContestDetailsActivity with
 * the same contest.
 */
package fenvolor.com.captionplus.ui.activity.contests.runningContest

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_slider.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity

class RunningContestFragment : BaseMvpFragment<RunningContestContract.View, RunningContestPresenter>(),
    RunningContestContract.View, View.OnClickListener {

    override var presenter: RunningContestPresenter = RunningContestPresenter()
    private lateinit var contest: Contest

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_slider, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, contest stays unset and no listener is attached, so onClick can never
        // reach the lateinit field.
        arguments?.let {
            // The key must match the one in getInstance; the cast throws if the bundle holds no
            // Contest under it.
            contest = it.getSerializable("contest") as Contest
            showDetails()
        }
    }

    override fun showDetails() {
        // context!! throws if the fragment is detached; here it runs from onViewCreated, while the
        // fragment is attached.
        ImageLoadingHelper.loadImageWithBlurEffect(image, contest.contestImgApp, context!!)
        textView.visibility = View.VISIBLE

        textView.text = contest.contestName
        slider.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.slider -> {
                val intent = Intent(activity, ContestDetailsActivity::class.java)
                intent.putExtra("contest", contest)
                requireContext().startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Passing the contest through arguments lets the system rebuild the fragment with the same
         * data; putSerializable requires Contest to be Serializable.
         */
        fun getInstance(contest: Contest): RunningContestFragment {
            val fragment = RunningContestFragment()
            val bundle = Bundle()
            bundle.putSerializable("contest", contest)
            fragment.arguments = bundle
            return fragment
        }
    }
}
