/*
 * Shows a bottom sheet that lists story or post design templates in a grid. Callers build it
 * through getInstance, which packs the type, caption and optional card item into the fragment
 * arguments. onViewCreated reads them back and gives the one RecyclerView the adapter that matches
 * the type. The toggle button switches a shared span count between two columns and one, then makes
 * the current adapter redraw.
 */
package fenvolor.com.captionplus.ui.dialogs.designTemplates

import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.dialog_story_designs.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.PostDesignModel
import fenvolor.com.captionplus.model.StoryDesignModel
import fenvolor.com.captionplus.mvp.BaseMvpBottomsheetDialogFragment
import fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager.CardItem

class DesignTemplatesDialog : BaseMvpBottomsheetDialogFragment<DesignTemplatesContract.View, DesignTemplatesPresenter>(),
    DesignTemplatesContract.View {

    companion object {
        const val STORY = "Story"
        const val POST = "Post"

        /**
         * The type should be STORY or POST. With any other value the list gets no adapter, because
         * the when in onViewCreated has no else branch.
         */
        fun getInstance(type: String, caption: String?, cardItem: CardItem? = null): DesignTemplatesDialog {
            val designFragment = DesignTemplatesDialog()
            val bundle = Bundle()
            bundle.apply {
                putString("type", type)
                putString("caption", caption)
                putParcelable("cardItem", cardItem)
            }
            designFragment.arguments = bundle
            return designFragment
        }
    }

    override var presenter: DesignTemplatesPresenter = DesignTemplatesPresenter()
    /**
     * Number of grid columns. Both show methods build their layout manager from it, and onToggle
     * switches it between 2 and 1.
     */
    private var spanCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the sheet's own style before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_story_designs, container, false)
        // Makes the sheet at least as tall as the screen, in pixels.
        view.minimumHeight = requireActivity().resources.displayMetrics.heightPixels
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            val caption = bundle.getString("caption")
            // A missing or unknown type matches neither branch, so nothing is shown.
            when (bundle.getString("type")) {
                // A missing card item is read as null.
                STORY -> showStoryDesigns(caption, bundle.getParcelable<CardItem>("cardItem"))
                POST -> showPostDesigns(caption)
            }
        }
    }

    override fun showStoryDesigns(caption: String?, cardItem: CardItem?) {
        // A fresh GridLayoutManager takes the current spanCount, so it keeps a choice already
        // toggled.
        storyDesigns.layoutManager = GridLayoutManager(context, spanCount)
        storyDesigns.adapter = StoryDesignsAdapter(StoryDesignModel.storyDesigns(), requireContext(), caption, cardItem)
        // On each click the span is switched and then every item is rebound, so cells redraw at
        // their new width.
        toggle_grid.setOnClickListener {
            onToggle()
            (storyDesigns.adapter as StoryDesignsAdapter).notifyDataSetChanged()
        }
    }

    override fun showPostDesigns(caption: String?) {
        storyDesigns.layoutManager = GridLayoutManager(context, spanCount)
        storyDesigns.adapter = PostDesignsAdapter(PostDesignModel.postDesigns(), requireContext(), caption)
        toggle_grid.setOnClickListener {
            onToggle()
            (storyDesigns.adapter as PostDesignsAdapter).notifyDataSetChanged()
        }
    }

    private fun onToggle() {
        // For example, the first click goes from 2 columns to 1 and shows the ic_3x3 icon. The
        // next click restores 2 columns and the ic_list icon.
        if (spanCount == 2) {
            toggle_grid.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_3x3))
            spanCount = 1
        } else {
            toggle_grid.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_list))
            spanCount = 2
        }
        // The transition starts before the span changes so that the framework animates the
        // relayout that follows.
        TransitionManager.beginDelayedTransition(storyDesigns)
        (storyDesigns.layoutManager as GridLayoutManager).spanCount = spanCount
    }

}
