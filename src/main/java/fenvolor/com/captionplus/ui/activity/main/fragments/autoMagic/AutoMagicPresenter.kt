package fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic

import android.content.Intent
import android.graphics.Bitmap
import android.util.Log

import androidx.fragment.app.Fragment

import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class AutoMagicPresenter : BaseMvpPresenterImpl<AutoMagicContract.View>(), AutoMagicContract.Presenter {
    override fun chooseImageIntent(activity: Fragment) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Constants.REQUEST_CHOOSE_IMAGE must match the request code
        // AutoMagicFragment.onActivityResult checks.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constants.REQUEST_CHOOSE_IMAGE)
    }


    /**
     * Labels the bitmap on the device and passes the joined labels to the view. On failure the
     * stack trace is printed and the view gets an empty string, as when no labels are found.
     */
    override fun startImageLabelling(bitmap: Bitmap) {
        var searchWord = ""
        val image = FirebaseVisionImage.fromBitmap(bitmap)
        val detector = FirebaseVision.getInstance()
                .onDeviceImageLabeler
        detector.processImage(image)
                .addOnSuccessListener { labels ->
                    // Join all labels as a lowercase, comma-separated search term
                    var x = 0
                    // Labels keep the labeller's order. For example, "Dog" and "Pet" become
                    // "dog,pet" with no trailing comma. No labels give an empty string.
                    while (x < labels.size) {
                        if (x == labels.size - 1) {
                            searchWord += labels[x].text.toLowerCase()

                        } else {
                            searchWord += labels[x].text.toLowerCase() + ","
                        }
                        x++
                    }
                    Log.d("autoMagicTag", searchWord)
                    mView?.showViewpager(searchWord)
                }
                .addOnFailureListener { e ->
                    e.printStackTrace()
                    mView?.showViewpager("")

                }

    }

}
