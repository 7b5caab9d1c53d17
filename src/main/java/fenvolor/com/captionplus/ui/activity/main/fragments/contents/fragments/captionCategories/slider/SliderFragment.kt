package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.slider

import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.NotificationHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Banner
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contests.ContestActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.game.GameActivity
import fenvolor.com.captionplus.ui.activity.hashtag.HashtagActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.ui.activity.storyIdeas.StoryIdeasActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

/**
 * The fragment is both its own contract view and the click listener for the banner card; onClick
 * filters on the slider id, so clicks from any other view are ignored.
 */
class SliderFragment : BaseMvpFragment<SliderContract.View, SliderPresenter>(), SliderContract.View,
    View.OnClickListener {

    /**
     * SliderPresenter declares no members beyond BaseMvpPresenterImpl, so loading, display and
     * navigation all happen inside this fragment.
     */
    override var presenter: SliderPresenter = SliderPresenter()
    /**
     * Assigned in onViewCreated from the arguments and read again in onClick; being lateinit, it
     * has to be set before the first tap is handled.
     */
    private lateinit var banner: Banner

    companion object {
        /**
         * Stores the banner under the "bannerData" key, which onViewCreated reads back, so the two
         * strings must stay equal; putSerializable requires Banner to be Serializable.
         */
        fun getInstance(bannerData: Banner): SliderFragment {
            val fragment = SliderFragment()
            val bundle = Bundle()
            bundle.putSerializable("bannerData", bannerData)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the inflated view to the fragment manager.
        return inflater.inflate(R.layout.fragment_slider, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner is read and shown only when arguments exist; without them the card never gets
        // a click listener.
        if (arguments != null) {
            banner = arguments!!.getSerializable("bannerData") as Banner
            showBanner(banner)
        }
    }

    /**
     * Uses requireView, so it may only run after the view exists, which is why onViewCreated calls
     * it after inflation.
     */
    override fun showBanner(banner: Banner) {
        ImageLoadingHelper.loadImageWithBlurEffect(
            requireView().findViewById(R.id.image),
            banner.image,
            requireContext()
        )
        requireView().findViewById<CardView>(R.id.slider).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.slider) {
            when (banner.todo) {
                "openCaptionCategory" -> {
                    // Linear search of Constants.captionCategories for an entry whose catId equals
                    // target; break stops at the first match, so with duplicate ids only the
                    // earliest is opened, and with no match nothing starts.
                    for (i in 0 until Constants.captionCategories.size) {
                        if (Constants.captionCategories[i].catId == banner.target) {
                            val intent = Intent(activity, CaptionActivity::class.java)
                            intent.putExtra("category", Constants.captionCategories[i])
                            requireActivity().startActivity(intent)
                            break
                        }
                    }
                }
                "openSpecificStory" -> {
                    val intent = Intent(activity, StoryFullActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("story_id", banner.target)
                    requireActivity().startActivity(intent)
                }
                "openInternalLink" -> Config.openWebView(requireContext(), Uri.parse(banner.target))
                "openHashtagCategory" -> {
                    // Same first-match lookup as the caption case, keyed on hashcatId; if no
                    // category matches, no activity is started.
                    for (i in 0 until Constants.hashtagCategories.size) {
                        if (Constants.hashtagCategories[i].hashcatId == banner.target) {
                            val intent = Intent(context, HashtagActivity::class.java)
                            intent.putExtra("category", Constants.hashtagCategories[i])
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // The image and text views are paired with the names "imageTransition"
                            // and "sponsorTransition"; the shared-element animation links them to
                            // views carrying those transition names in the started activity.
                            val pairs = Pair.create<View, String>(
                                requireView().findViewById<AppCompatImageView>(R.id.image),
                                "imageTransition"
                            )
                            val pair2 = Pair.create<View, String>(
                                requireView().findViewById<AppCompatTextView>(R.id.textView),
                                "sponsorTransition"
                            )
                            // makeSceneTransitionAnimation needs API 21, so older devices start
                            // HashtagActivity without the shared-element animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                val options =
                                    ActivityOptions.makeSceneTransitionAnimation(
                                        activity,
                                        pairs,
                                        pair2
                                    )
                                requireContext().startActivity(intent, options.toBundle())
                            } else {
                                requireContext().startActivity(intent)
                            }
                            break
                        }
                    }
                }
                "openSpecificCaption" -> {
                    val intent = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("caption_id", banner.target)
                    requireActivity().startActivity(intent)
                }
                "openSpecificContest" -> {
                    val intent = Intent(activity, ContestDetailsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("contest_id", banner.target)
                    requireActivity().startActivity(intent)
                }
                "openStoryIdeas" -> {
                    val intent = Intent(activity, StoryIdeasActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    requireActivity().startActivity(intent)
                }
                "openContestWinners" -> {
                    // Builds the same Intent as openSpecificContest; the only difference is the
                    // extra openContestWinner set to true.
                    val intent = Intent(activity, ContestDetailsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("contest_id", banner.target)
                    intent.putExtra("openContestWinner", true)
                    requireActivity().startActivity(intent)
                }
                "openLanguage" -> {
                    val intent = Intent(activity, SelectLanguageActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    requireActivity().startActivity(intent)
                }
                "openAllContest" -> {
                    val intent = Intent(context, ContestActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    requireContext().startActivity(intent)
                }
                "openGames" -> {
                    // Starts GameActivity with no extras, unlike openSpecificGame, which passes
                    // target as game_url.
                    val intent = Intent(context, GameActivity::class.java)
                    requireContext().startActivity(intent)
                }
                "openExternalLink" -> {
                    Config.openUrl(requireActivity(), banner.target)
                }
                "openSubcategoryCaption" -> {
                    // This branch builds no Intent itself; the activity and target are handed to
                    // NotificationHandler.loadSubCategoryData.
                    NotificationHandler.loadSubCategoryData(
                        requireActivity(),
                        banner.target
                    )
                }
                "openSpecificGame" -> {
                    val intent = Intent(activity, GameActivity::class.java)
                    intent.putExtra("game_url", banner.target)
                    requireActivity().startActivity(intent)
                }
            }
        }
    }

}
