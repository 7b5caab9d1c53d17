/*
 * Hosts the toolbox grid and three social follow icons, passing the work to ToolboxPresenter. When
 * the view is created, the fragment asks the presenter to load tools. The presenter later calls
 * showListData, which installs a two-column grid and a fresh ToolboxAdapter. An icon tap logs an
 * analytics event and then asks the presenter to open the matching page.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.mvp.BaseMvpFragment

class ToolboxFragment : BaseMvpFragment<ToolboxContract.View, ToolboxPresenter>(),
    ToolboxContract.View, View.OnClickListener {


    override var presenter: ToolboxPresenter = ToolboxPresenter()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_toolbox, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading starts before the icon listeners are wired, and the list appears only when the
        // presenter calls showListData back.
        presenter.loadTools(requireContext())

        requireView().findViewById<AppCompatImageView>(R.id.facebook_icon).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.instagram_icon).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.twitter_icon).setOnClickListener(this)

    }

    /**
     * This uses requireView and requireActivity, so it must run while the fragment has a view and
     * is attached. Each call builds a new layout manager and adapter rather than updating the old
     * ones.
     */
    override fun showListData(tools: List<ToolboxPojo.Toolbox>) {

        requireView().findViewById<RecyclerView>(R.id.toolboxList).layoutManager =

            GridLayoutManager(requireContext(), 2)

        requireView().findViewById<RecyclerView>(R.id.toolboxList).adapter =

            ToolboxAdapter(tools,requireActivity())


    }


    /**
     * Each branch logs first, so the event is recorded even if opening the page then fails. A null
     * view or any other id does nothing.
     */
    override fun onClick(v: android.view.View?) {

        when (v?.id) {

            R.id.facebook_icon -> {

                FirebaseAnalyticsHelper.logEvent("follow facebook", "follow facebook", "Toolbox",requireContext())

                presenter.openBrowser(activity = requireActivity(),url ="https://www.facebook.com/sampletoolsco/")

            }
            R.id.instagram_icon -> {

                FirebaseAnalyticsHelper.logEvent("follow instagram", "follow instagram", "Toolbox",requireContext())

                presenter.openBrowser(activity = requireActivity(),url ="https://www.instagram.com/sampletoolsco/")


            }
            R.id.twitter_icon -> {

                FirebaseAnalyticsHelper.logEvent("follow twitter", "follow twitter", "Toolbox",requireContext())

                presenter.openBrowser(activity = requireActivity(),url ="https://twitter.com/SampleToolsCo")


            }

        }

    }

}
