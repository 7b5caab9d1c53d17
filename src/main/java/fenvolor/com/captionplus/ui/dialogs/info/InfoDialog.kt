/*
 * Shows an info dialog built from four string arguments that getInstance stores in the fragment's
 * bundle. onViewCreated starts an interstitial load and picks the header image and main button
 * from the type. It sets title and body, then routes all three buttons to onClick. onClick
 * switches first on the view id and then on the type saved in onViewCreated. The five reward types
 * show a progress bar and start a rewarded ad load, while the contest and referral types pop the
 * back stack. Close also pops, and remove-ads opens the purchase activity.
 */
package fenvolor.com.captionplus.ui.dialogs.info

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.dialog_info.view.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.adHelpers.RewardedAdHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragmentInActivity.InAppFragmentWithInActivity

class InfoDialog : BaseMvpFragment<InfoContract.View, InfoPresenter>(), InfoContract.View, android.view.View.OnClickListener {
    override var presenter: InfoPresenter = InfoPresenter()
    /**
     * Copied from the arguments in onViewCreated so onClick can branch on it. It stays "" until
     * then, and "" matches no branch in onClick.
     */
    private var type: String = ""

    companion object {
        /**
         * These values are matched in both when blocks. Any other string leaves the default header
         * and label, and bt_go then does nothing.
         */
        const val TYPE_CREATE_STORY = "createStory"
        const val TYPE_CREATE_POST = "createPost"
        const val TYPE_CONTEST = "contest"
        const val TYPE_COPY_HASHTAG = "copyHashtag"
        const val TYPE_COPY_CAPTION = "copyCaption"
        const val TYPE_COPY_STYLISH_FONT = "copyStylishFont"
        const val TYPE_AD_FREE_REFFERAL = "adfree_reffral"

        /**
         * Bundle keys under which getInstance stores its four values.
         */
        private val TYPE = "type"
        private val TITLE = "title"
        private val BODY = "body"
        private val IMAGE = "image"

        /**
         * Arguments stay with the fragment when the system recreates it, unlike constructor
         * parameters.
         */
        fun getInstance(type: String, title: String, body: String, image: String): InfoDialog{
            val fragment = InfoDialog()
            val bundle=Bundle()
            bundle.putString(TYPE, type)
            bundle.putString(TITLE, title)
            bundle.putString(BODY, body)
            bundle.putString(IMAGE, image)
            fragment.arguments=bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.dialog_info, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The interstitial load starts on every view creation, whatever the type.
        InterstitialAdHelper.loadAd(requireContext())
        // If arguments are null, the whole block is skipped, so no text is set and no listener is
        // attached.
        arguments?.apply {
            // The !! throws when the bundle has no type, for example if the dialog was created
            // without getInstance.
            type = getString(TYPE)!!
            when(getString(TYPE)){
                // The five reward types differ only in header drawable and all show the
                // watch-video label.
                TYPE_CREATE_STORY -> {
                    requireView().headImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                    requireView().bt_go.text=requireActivity().resources.getString(R.string.watch_video)
                }
                TYPE_CREATE_POST -> {
                    requireView().headImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                    requireView().bt_go.text=requireActivity().resources.getString(R.string.watch_video)
                }
                TYPE_COPY_HASHTAG -> {
                    requireView().headImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rewarded_copy_hashtags))
                    requireView().bt_go.text=requireActivity().resources.getString(R.string.watch_video)
                }
                TYPE_COPY_CAPTION -> {
                    requireView().headImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rewarded_copy))
                    requireView().bt_go.text=requireActivity().resources.getString(R.string.watch_video)
                }
                TYPE_COPY_STYLISH_FONT ->{
                    requireView().headImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                    requireView().bt_go.text=requireActivity().resources.getString(R.string.watch_video)
                }
                // Contest loads its header from the IMAGE argument instead of a drawable, and
                // bt_go keeps its layout text.
                TYPE_CONTEST -> {
                    ImageLoadingHelper.loadImageWithBlurEffect(requireView().headImage, getString(IMAGE)!!, requireContext())
                }
                TYPE_AD_FREE_REFFERAL -> {
                    requireView().headImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                    requireView().bt_go.visibility= View.GONE
                }
            }
            requireView().infoTitle.text = getString(TITLE)
            requireView().infoBody.text = getString(BODY)
            requireView().bt_close.setOnClickListener(this@InfoDialog)
            requireView().bt_go.setOnClickListener(this@InfoDialog)
            requireView().removeAdsBtn.setOnClickListener(this@InfoDialog)
        }
    }

    override fun onClick(v: android.view.View?) {
        // A null view throws here.
        when (v!!.id) {
            R.id.bt_go -> {
                when (type) {
                    // Each reward branch shows the progress bar before loading. It then passes the
                    // activity, the type and this dialog to RewardedAdHelper.
                    TYPE_CREATE_STORY -> {
                        requireView().progressBar.visibility= View.VISIBLE
                        RewardedAdHelper.loadAd(requireActivity(), type, this)
                    }
                    TYPE_CREATE_POST -> {
                        requireView().progressBar.visibility= View.VISIBLE
                        RewardedAdHelper.loadAd(requireActivity(), type, this)
                    }
                    TYPE_COPY_HASHTAG -> {
                        requireView().progressBar.visibility= View.VISIBLE
                        RewardedAdHelper.loadAd(requireActivity(), type, this)
                    }
                    TYPE_COPY_CAPTION -> {
                        requireView().progressBar.visibility= View.VISIBLE
                        RewardedAdHelper.loadAd(requireActivity(), type, this)
                    }
                    TYPE_COPY_STYLISH_FONT ->{
                        requireView().progressBar.visibility= View.VISIBLE
                        RewardedAdHelper.loadAd(requireActivity(), type, this)
                    }
                    TYPE_CONTEST -> {
                        // popBackStackImmediate pops synchronously, before onClick returns.
                        requireFragmentManager().popBackStackImmediate()
                    }
                    TYPE_AD_FREE_REFFERAL -> {
                        requireView().progressBar.visibility=View.VISIBLE
                        requireFragmentManager().popBackStackImmediate()
                    }

                }
            }
            R.id.bt_close -> {
                requireFragmentManager().popBackStackImmediate()
            }
            R.id.removeAdsBtn -> {
                val intent= Intent(context, InAppFragmentWithInActivity::class.java)
                // The intent carries the new-task flag.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

}
