/*
 * Lets the user pick an image, previews it, and shows caption and hashtag pages for the labels the
 * presenter finds in it. A tap on the image view checks the storage read permission, asking for it
 * when needed, then has the presenter open a picker. The chosen image is decoded off the main
 * thread, previewed and handed to the presenter, whose callback showViewpager fills the pager.
 * Reset returns to the upload state, and a sticky EventBus event can start the same pick flow
 * while the fragment is started.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_suggestion.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.OnCategoryUploadCardClicked
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AutoMagicFragment : BaseMvpFragment<AutoMagicContract.View, AutoMagicPresenter>(), AutoMagicContract.View, View.OnClickListener {
    override var presenter: AutoMagicPresenter = AutoMagicPresenter()
    /**
     * Set only in onActivityResult after a successful decode, just before labelling; reading it
     * before the first pick throws UninitializedPropertyAccessException.
     */
    private lateinit var imageBitmap: Bitmap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged on every view creation, so a recreated view logs again.
        FirebaseAnalyticsHelper.logEvent("Suggestions", "Suggestions", "Icons", requireContext())
        return inflater.inflate(R.layout.fragment_suggestion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starting state: a tap on the image view begins the pick flow handled in onClick.
        requireView().imageView.setOnClickListener(this)
    }


    override fun showImagePreview(uri: Uri) {
        requireView().imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        requireView().imageView.setPadding(0, 0, 0, 0)
        ImageLoadingHelper.loadImageWithBlurEffect(requireView().imageView,
                uri.toString(),
                requireContext())
        if (Build.VERSION.SDK_INT >= 21)
            requireView().imageView.clipToOutline = true
        // With the listener removed, taps on the preview do nothing until reset restores the
        // upload state.
        requireView().imageView.setOnClickListener(null)
        requireView().reset.visibility = View.VISIBLE
        requireView().reset.setOnClickListener(this)
        // Stores the URI of the shown image under SUGGESTION_PREVIEW_IMAGE each time a preview is
        // shown.
        Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, uri.toString())

    }

    override fun showUploadPreview() {
        requireView().tabLayout.visibility = View.GONE
        requireView().viewpager.visibility = View.GONE
        requireView().reset.visibility = View.GONE
        requireView().autoMagicTxt.visibility = View.VISIBLE
        // Padding is in pixels and shrinks the add icon inside the view; showImagePreview sets it
        // back to zero.
        requireView().imageView.setPadding(100, 100, 100, 100)
        requireView().imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_white))
        if (Build.VERSION.SDK_INT >= 21)
            requireView().imageView.clipToOutline = true
        // Turns the pick flow back on after showImagePreview removed the listener.
        requireView().imageView.setOnClickListener(this)
    }


    override fun showViewpager(searchTerm: String) {

        requireView().autoMagicTxt.visibility = View.GONE
        requireView().tabLayout.visibility = View.VISIBLE
        requireView().viewpager.visibility = View.VISIBLE
        // A new adapter is made on every call, so each labelling result rebuilds both pages for
        // the new search term.
        requireView().viewpager.adapter = AutoMagicPagerAdapter(childFragmentManager, searchTerm)
        requireView().tabLayout.setupWithViewPager(requireView().viewpager)
        // The adapter has two pages, so with this limit neither page is destroyed when the user
        // swipes between them.
        requireView().viewpager.offscreenPageLimit = 2
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through without action.
        when (v?.id) {
            R.id.imageView -> {
                FirebaseAnalyticsHelper.logEvent("upload_icon", "upload_icon", "Suggestion", requireContext())
                // If the permission is missing, checkForReadPermission has already asked for it
                // and returns false; the picker then opens from onRequestPermissionsResult once
                // granted.
                if (checkForReadPermission(requireContext()))
                    presenter.chooseImageIntent(this)
            }
            R.id.reset -> {
                showUploadPreview()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constants.READ_PERMISSION_INT) {
            // Only one permission is requested, so only the first result is checked; an empty
            // array or a denial leaves the screen unchanged.
            if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.chooseImageIntent(this)
            }
        }
    }

    private fun checkForReadPermission(context: Context): Boolean {
        // Below API 23 the permission is granted at install time, so the check always passes
        // there.
        if (Build.VERSION.SDK_INT >= 23) {

            val result = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true

            } else {
                // Request code Constants.READ_PERMISSION_INT must match the check in
                // onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.READ_PERMISSION_INT)
            }
        } else {
            return true
        }
        // Reached only after a permission request was launched, so the caller must not open the
        // picker yet.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Constants.REQUEST_CHOOSE_IMAGE is the request code the presenter passes to
        // startActivityForResult. Cancelled picks leave the current preview untouched.
        if (requestCode == Constants.REQUEST_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            // A result without data ends the handling here.
            val uri = data?.data ?: return
            val resolver = requireActivity().contentResolver
            // getBitmap reads the whole image through the content resolver, so it runs on a worker
            // thread; the resolver is fetched first because requireActivity throws once the
            // fragment has detached.
            Thread {
                val bitmap = try {
                    MediaStore.Images.Media.getBitmap(resolver, uri)
                } catch (e: Exception) {
                    null
                } catch (e: OutOfMemoryError) {
                    null
                }
                // activity is null once the fragment is detached and view is null after its view
                // is destroyed; in either case the decoded bitmap is discarded.
                activity?.runOnUiThread {
                    if (bitmap != null && view != null) {
                        imageBitmap = bitmap
                        showImagePreview(uri)
                        // Labelling finishes asynchronously and then calls showViewpager with the
                        // joined labels, or with an empty string on failure.
                        presenter.startImageLabelling(imageBitmap)
                    }
                }
            }.start()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering delivers any pending sticky OnCategoryUploadCardClicked at once, on the main
        // thread.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Paired with onStart, so events reach this fragment only while it is started.
        EventBus.getDefault().unregister(this)
    }

    override fun highlightFeatures() {
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCategoryUploadCardEvent(event: OnCategoryUploadCardClicked) {
        // removeStickyEvent returns the event only to the first caller, so each posted event
        // starts the pick flow once and is not replayed on the next registration.
        if (EventBus.getDefault().removeStickyEvent(OnCategoryUploadCardClicked::class.java) != null) {
            // The card sits on the Captions page: the contents pager turns to this page first.
            parentFragment?.view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager)?.currentItem = 1
            // Runs the same path as a user tap; while a preview is shown the listener is removed,
            // so the click has no effect.
            requireView().imageView.performClick()
        }
    }


}
