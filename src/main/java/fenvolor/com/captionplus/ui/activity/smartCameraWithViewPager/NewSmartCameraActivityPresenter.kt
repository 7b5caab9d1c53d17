/*
 * Presenter for the smart camera screen that turns a picked image into caption suggestions and
 * builds small views for the activity. The activity's resultChooseImage launcher receives the
 * image from chooseImageIntent. startImageLabelling labels the bitmap on the device and joins the
 * labels into a comma-separated search term. loadCaptions fetches captions for that term on the IO
 * dispatcher and hands them to the activity's showRecycler on the main thread. createImageView and
 * createEditText only build styled views and hold no state.
 */
package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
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
import fenvolor.com.captionplus.model.CaptionPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

class NewSmartCameraActivityPresenter: BaseMvpPresenterImpl<NewSmartCameraActivityContract.View>(), NewSmartCameraActivityContract.Presenter{
    override fun chooseImageIntent(activity: Fragment) {
        TODO("Not yet implemented")
    }
    /**
     * Below API 23, storage permission is granted at install time, so true is returned without a
     * check. From API 23 on, the runtime grant is checked first.
     */
    override fun checkForReadPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // Returns false right after asking; the grant arrives later in the activity's
                // permission callback under request code Constants.READ_PERMISSION_INT, so callers
                // must retry from there.
                activity.requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), Constants.READ_PERMISSION_INT)
                return false
            }
        }else{
            return true
        }
    }

    /**
     * The chooser wraps a GET_CONTENT intent that accepts any image MIME type. The pick is
     * delivered through the activity's resultChooseImage launcher, not through a request code.
     */
    override fun chooseImageIntent(activity: NewSmartCameraActivity, reqCode: Int) {
        val intent = Intent()
        intent.setType("image/*")
        intent.setAction(Intent.ACTION_GET_CONTENT)
        activity.resultChooseImage.launch(Intent.createChooser(intent, "Select Picture"))
    }

    override fun startImageLabelling(bitmap: Bitmap, context: NewSmartCameraActivity, data: Uri) {
        var searchWord = ""
        val image = FirebaseVisionImage.fromBitmap(bitmap)
        val labeler = FirebaseVision.getInstance().onDeviceImageLabeler
        // Labels are lowercased and joined with commas, and the last one gets no trailing comma.
        // For example, labels Dog and Grass give "dog,grass". An empty label list leaves
        // searchWord as "", and that is still sent to loadCaptions.
        labeler.processImage(image).addOnSuccessListener { labels ->
            for (i in 0 until labels.size) {
                val label = labels[i].text
                if (i == labels.size - 1) {
                    searchWord += label.lowercase()
                } else {
                    searchWord += "${label.lowercase()},"
                }
            }
            Log.d("autoMagicTag",searchWord)
            // Offset 0 with loadMore false asks for the first page, so any captions found are
            // shown through showRecycler.
            loadCaptions(context,searchWord,0,false,bitmap,data)
        }.addOnFailureListener { exception ->
            // Task failed with an exception
            exception.printStackTrace()
            // On a labelling failure no caption request is made, and the user sees only this
            // toast.
            CustomToast.getInstance().setCustomToast(context,"Something went wrong")
        }
    }

    /**
     * Builds a tile of the given pixel size with 20px margins on a grey background that shows the
     * bitmap center-cropped. The passed id and listener let the caller tell tiles apart in one
     * shared click handler.
     */
    override fun createImageView(context: Context, width: Int, height: Int, id: Int ,listener: View.OnClickListener, photo: Bitmap): ImageView {
        val imageView = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams (width, height)
        layoutParams.setMargins(20,20,20,20)
        imageView.layoutParams = layoutParams
        imageView.setPadding(200,200,200,200)
        Config.setDynamicBackground(imageView, ContextCompat.getColor(context,R.color.grey_200), ContextCompat.getColor(context,R.color.grey_400),1,0f)
        try{
            imageView.setPadding(0,0,0,0)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageBitmap(photo)
        }catch (e: Exception){
            e.printStackTrace()
        }
        imageView.id = id
        // Set a click listener for the image view
        imageView.setOnClickListener(listener)
        return imageView
    }

    /**
     * Builds a text view that acts like a chip. With the cursor hidden and touch focus off, a tap
     * reaches the click listener instead of focusing the field for typing. The width grows with
     * the hint but never drops below minWidth.
     */
    override fun createEditText(context: Context,minWidth: Int, hint: String, id: Int, listener: View.OnClickListener): EditText {
        val editText = EditText(context)
        editText.hint = hint
        editText.typeface = ResourcesCompat.getFont(context,R.font.futura)
        editText.setTextColor(ContextCompat.getColor(context,R.color.grey_600))
        editText.minWidth = minWidth
        editText.gravity = Gravity.CENTER
        val editParam = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        editParam.setMargins(10,10,10,10)
        editText.layoutParams = editParam
        editText.setPadding(10,10,10,10)
        editText.isCursorVisible = false
        editText.isFocusableInTouchMode = false
        editText.id = id
        editText.setOnClickListener(listener)
        Config.setDynamicBackground(editText, Color.parseColor("#ffffff"),Color.parseColor("#ffffff"),2,15f)
        return editText
    }

    /**
     * The network call runs on Dispatchers.IO. Each UI update is launched on Dispatchers.Main
     * because toasts and showRecycler touch views.
     */
    override fun loadCaptions(
        context: NewSmartCameraActivity,
        searchTerm: String,
        offset: Int,
        loadMore: Boolean,
        bitmap: Bitmap,
        dataUri: Uri
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = CaptionPlusClient.getInstance(context)
                val suggestCaption = client.suggestCaption(
                    searchTerm, offset
                )
                val responseHandler =
                    ResponseHandler(suggestCaption).handleResponse(context)
                // A null result from handleResponse falls through to the "No Item Found" branch
                // below.
                val response: CaptionPojo? = responseHandler
                GlobalScope.launch(Dispatchers.Main) {
                    // Captions count as found only if the response exists, reports success and has
                    // at least one item. When loadMore is true and captions arrive, this block
                    // shows nothing.
                    if (response != null && response.success && response.captionData.isNotEmpty()) {
                        if (!loadMore)
                            context.showRecycler(response.captionData,bitmap,dataUri)
                    } else {
                        CustomToast.getInstance().setCustomToast(context,"No Item Found")
                    }
                }

            } catch (e: NetworkException) {
                // NetworkException is caught before the general Exception so that it gets its own
                // message. Listing Exception first would absorb it.
                GlobalScope.launch(Dispatchers.Main) {
                    CustomToast.getInstance().setCustomToast(context,"No Internet")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // This handler runs on the IO thread, so the toast is posted to the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    CustomToast.getInstance().setCustomToast(context,"Something went wrong")
                }
            }
        }
    }

}
