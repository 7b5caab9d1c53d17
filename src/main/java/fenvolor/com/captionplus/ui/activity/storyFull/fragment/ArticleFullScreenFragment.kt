/*
 * Shows one story full screen and lets the user share it. A caller builds the fragment with
 * newInstance, which puts the Story into the arguments, and onViewCreated reads it back and passes
 * it to showArticles. showArticles fills the image, heading, HTML body and publish date from the
 * view. It also wires the share button to log an analytics event and hand the story to the
 * presenter, which builds the share link.
 */
package fenvolor.com.captionplus.ui.activity.storyFull.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpFragment

class ArticleFullScreenFragment : BaseMvpFragment<ArticleFullScreenFragmentContract.View, ArticleFullScreenFragmentPresenter>(), ArticleFullScreenFragmentContract.View {

    override var presenter = ArticleFullScreenFragmentPresenter()

    companion object {

        // The Story is stored as a Serializable under the key "story", the same key onViewCreated
        // reads, so the two keys must stay in step.
        fun newInstance(storyModel: Story): ArticleFullScreenFragment {
            val fragment = ArticleFullScreenFragment()
            val args = Bundle()
            args.putSerializable("story", storyModel)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article_full_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments nothing is shown; with arguments but no "story" entry, the cast to
        // Story throws.
        arguments?.let {
            val story = it.getSerializable("story") as Story
            showArticles(story)
        }
    }


    /**
     * Every lookup goes through requireView, so this must only run after onCreateView has returned
     * a view, as it does from onViewCreated.
     */
    override fun showArticles(storyList: Story) {
        ImageLoadingHelper.loadImageWithBlurEffect(requireView().findViewById(R.id.image), storyList.imageUrlApp, requireContext())
        requireView().findViewById<AppCompatTextView>(R.id.heading).text = storyList.storyTitle
        WebViewClientHelper.loadHtml(requireActivity(), requireView().findViewById(R.id.bodyLayout), storyList.story)
        try {
            // The first 10 characters of createdAt are read as yyyy-MM-dd and shown as dd MMM
            // yyyy, with the month name from the default locale. A shorter or unparsable value
            // throws, is caught here, and leaves publishDate with whatever text the layout gave
            // it.
            val sourceDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = sourceDateFormat.parse(storyList.createdAt.substring(0, 10))
            val destDateFormat = SimpleDateFormat("dd MMM yyyy")
            requireView().findViewById<AppCompatTextView>(R.id.publishDate).text = destDateFormat.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each tap logs an event keyed by storyId, then asks the presenter to build and share a
        // link for this story.
        requireView().findViewById<FloatingActionButton>(R.id.share).setOnClickListener {
            FirebaseAnalyticsHelper.logEvent("story shared", storyList.storyId, "story shared", requireContext())
            presenter.createDynamicLink(requireActivity(), storyList)
        }

    }

}
