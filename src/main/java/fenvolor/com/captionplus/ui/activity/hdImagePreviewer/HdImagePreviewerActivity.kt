/*
 * Lets the user type a username, fetch that profile's picture and then download it or open it full
 * size. In onCreate the activity attaches itself to the presenter as its view; a click on
 * getProfile starts the load, and the presenter answers with showLoadedImage or notFoundPreview,
 * both of which hide the progress bar. showLoadedImage stores the URL in imageUrl, which the
 * download and preview click handlers later read. The download button is only made visible, and
 * the image only gets its click listener, after a successful load.
 */
package fenvolor.com.captionplus.ui.activity.hdImagePreviewer

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_hd_image_previewer.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.helper.DownloadImageFromUrl
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.DownloadImageFromUrlPojo
import fenvolor.com.captionplus.model.InstagramUserProfileModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.dialogs.imagePreview.ImagePreviewDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ToolbarHelper

class HdImagePreviewerActivity : BaseMvpActivity<HdImagePreviewerContract.View, HdImagePreviewerPresenter>(),
    HdImagePreviewerContract.View, View.OnClickListener {

    /**
     * Empty until showLoadedImage fills it from the loaded profile.
     */
    var imageUrl: String = ""
    override var presenter: HdImagePreviewerPresenter = HdImagePreviewerPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hd_image_previewer)

        // The guard keeps the activity from being attached to the presenter a second time.
        if (!this.presenter.isViewAttached()) {
            this.presenter.attachView(this)
        }
        ToolbarHelper.setToolbar(this, "HD DP Preview", true)

        getProfile.setOnClickListener(this)
        InterstitialAdHelper.loadAd(this)
    }

    override fun showLoadedImage(userData: InstagramUserProfileModel) {
        // showLoadedImage runs on the main thread, because the presenter posts it there, so it can
        // touch widgets directly.
        imageUrl = userData.graphql.user.userDpHd
        progressBar.visibility = View.GONE

        ImageLoadingHelper.loadRound(imageView, imageUrl, this)

        imageView.setOnClickListener(this)
        // The shown name comes from the input field with every "@" removed, so "@abc" is shown as
        // "abc".
        userName.text = userNameTxt.text.toString().replace("@", "")

        downloadImage.visibility = View.VISIBLE
        downloadImage.setOnClickListener(this)
    }

    /**
     * Set as soon as a download is started. onBackPressed reads it to decide whether to call
     * showAd before finishing.
     */
    private var isTaskComplete: Boolean = false
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.downloadImage -> {
                DownloadImageFromUrl()
                    .execute(
                        DownloadImageFromUrlPojo(imageUrl, this)
                    )
                isTaskComplete = true
            }

            R.id.getProfile -> {
                // Input of zero or one character is ignored, and no spinner is shown.
                if (userNameTxt.text!!.length > 1) {
                    progressBar.visibility = View.VISIBLE
                    // The "@" is stripped here and the presenter also trims whitespace, so " @abc"
                    // is sent as "abc".
                    presenter.loadUserProfile(this, userNameTxt.text.toString().replace("@", ""))
                }
            }

            R.id.imageView -> {
                Config.showFragment(
                    supportFragmentManager,
                    ImagePreviewDialog(imageUrl, null), "fullImageFragment"
                )
            }

        }
    }

    override fun notFoundPreview() {
        progressBar.visibility = View.GONE
    }


    override fun onBackPressed() {
        // While any back stack entry exists, Back pops one entry instead of leaving the screen.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()

        } else {
            if (isTaskComplete)
                InterstitialAdHelper.showAd(this)
            supportFinishAfterTransition()
        }
    }
}
