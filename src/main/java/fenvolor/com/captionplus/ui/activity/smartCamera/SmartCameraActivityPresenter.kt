/*
 * Picks an image through the system chooser, labels a bitmap on the device with Firebase ML
 * Vision, and turns the labels into a caption search. startImageLabelling joins the detected
 * labels into one search term and passes it to loadCaptions. loadCaptions calls the caption client
 * on the IO dispatcher, then switches to the main dispatcher either to show the results through
 * the activity's showRecycler or to show a toast. createImageView and createEditText build styled
 * views, each with the caller's id and click listener, for the caller to add to a layout.
 */
package fenvolor.com.captionplus.ui.activity.smartCamera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config

class SmartCameraActivityPresenter : BaseMvpPresenterImpl<SmartCameraActivityContract.View>(),
        SmartCameraActivityContract.Presenter {

    override fun chooseImageIntent(activity: Fragment) {
        TODO("Not yet implemented")
    }

    /**
     * reqCode comes back with the picker's result, so the activity can tell this request apart
     * from its other results.
     */
    override fun chooseImageIntent(activity: Activity, reqCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), reqCode)
    }


    override fun startImageLabelling(bitmap: Bitmap, context: SmartCameraActivity) {
        // Labels are added to this one by one; the success listener still calls loadCaptions when
        // no labels come back.
        var tag: String = ""
        val firebaseVisionImage = FirebaseVisionImage.fromBitmap(bitmap)
        val labeler = FirebaseVision.getInstance()
                .onDeviceImageLabeler

        val tasks = labeler.processImage(firebaseVisionImage)
        tasks.addOnSuccessListener {
            // Join the detected labels into a comma-separated, lower-case search term
            for (i in it.indices) {
                val text = it.get(i).text
                // Only the last label gets no trailing comma, so labels "Dog" and "Grass" give
                // "dog,grass".
                if (i == it.size - 1) {
                    tag += text.toLowerCase()
                } else {
                    tag += ("${text.toLowerCase()},")
                }

            }
            Log.d("autoMagicTag", "$tag")
            // Offset 0 with loadMore false fetches the first page, which is the only case in which
            // loadCaptions hands results to showRecycler.
            loadCaptions(context, tag, 0, false, bitmap)
        }.addOnFailureListener {
            it.printStackTrace()
            // A labeling failure shows the same "No Item Found" message as an empty caption
            // result.
            CustomToast.getInstance().setCustomToast(context, "No Item Found")
        }
    }

    override fun createImageView(
            context: Context,
            width: Int,
            height: Int,
            id: Int,
            listener: View.OnClickListener,
            photo: Bitmap
    ): ImageView {

        val imageView = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams(width, height)
        layoutParams.setMargins(20, 20, 20, 20)
        imageView.layoutParams = layoutParams
        imageView.setPadding(200, 200, 200, 200)



        Config.setDynamicBackground(
                imageView,
                ContextCompat.getColor(context, R.color.grey_200),
                ContextCompat.getColor(context, R.color.grey_400),
                1,
                0f
        )
        try {

            imageView.setPadding(0, 0, 0, 0)
            // CENTER_CROP fills the width by height box and crops whatever part of the bitmap
            // overflows it.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            imageView.setImageBitmap(photo)
        } catch (e: Exception) {

            e.printStackTrace()
        }
        // Together with the shared listener, the id lets a click handler tell views apart through
        // the clicked view's id.
        imageView.id = id
        imageView.setOnClickListener(listener)

        return imageView
    }

    override fun createEditText(
            context: Context,
            minWidth: Int,
            hint: String,
            id: Int,
            listener: View.OnClickListener
    ): EditText {

        val editText = EditText(context)

        editText.hint = hint
        val typeface = ResourcesCompat.getFont(context, R.font.futura)
        editText.typeface = typeface
        editText.setTextColor(
                ContextCompat.getColor(
                        context,
                        R.color.grey_600
                )
        )
        editText.minWidth = minWidth
        editText.gravity = Gravity.CENTER
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(10, 10, 10, 10)
        editText.layoutParams = layoutParams
        editText.setPadding(10, 10, 10, 10)
        // With the cursor hidden and no focus in touch mode, a tap goes straight to the click
        // listener instead of opening the keyboard, so the field acts like a button.
        editText.isCursorVisible = false
        editText.isFocusableInTouchMode = false

        editText.id = id
        editText.setOnClickListener(listener)

        Config.setDynamicBackground(
                editText,
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                2,
                15f
        )

        return editText
    }

    override fun loadCaptions(context: SmartCameraActivity, searchTerm: String, offset: Int, loadMore: Boolean, bitmap: Bitmap) {
        // The network call runs on the IO dispatcher so it does not block the main thread. Every
        // toast and showRecycler call is posted back through a separate Main launch, because views
        // may only be touched there.
        GlobalScope.launch(Dispatchers.IO) {

            try {
                val client = CaptionPlusClient.getInstance(context)
                val response = client.suggestCaption(searchTerm, offset)
                val responseBody = ResponseHandler(response).handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    // A null body from handleResponse is reported the same way as a failed or
                    // empty response.
                    if (responseBody != null) {
                        // A response counts as a result only when it is marked successful and has
                        // at least one caption. With loadMore true, a successful page is fetched
                        // but not passed on.
                        if (responseBody.success && !responseBody.captionData.isEmpty()) {
                            if (!loadMore) {
                                context.showRecycler(responseBody.captionData, bitmap)
                            }

                        } else {
                            CustomToast.getInstance().setCustomToast(context, "No Item Found")
                        }
                    } else {
                        CustomToast.getInstance().setCustomToast(context, "No Item Found")
                    }
                }
            } catch (e: NetworkException) {
                // NetworkException must stay caught before the general Exception, or it would fall
                // into that branch and no "No Internet" toast would show; any other failure is
                // printed and reported with a toast.
                GlobalScope.launch(Dispatchers.Main) {
                    CustomToast.getInstance().setCustomToast(context, "No Internet")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    CustomToast.getInstance().setCustomToast(context, "No Item Found")
                }
            }
        }
    }
}
