/*
 * Builds the views that story templates are assembled from and runs the image-picking flow.
 * Tappable slots get the caller's id and click listener, so one handler can route taps by id;
 * createView and createTextView return passive views with neither. checkForReadPermission must
 * confirm read access before chooseImageIntent opens the picker. The picked image returns to the
 * activity's onActivityResult with the caller's reqCode.
 */
package fenvolor.com.captionplus.ui.activity.createStory

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

class CreateStoryPresenter: BaseMvpPresenterImpl<CreateStoryContract.View>(), CreateStoryContract.Presenter {

    override fun createImageView(context: Context, width: Int, height: Int, id: Int, listener: android.view.View.OnClickListener): ImageView {
        val imageView = ImageView(context)

        val params = LinearLayout.LayoutParams(width, height)
        // Margins of 20 px add to the given size, so a 600x600 slot occupies 640x640 in its
        // LinearLayout.
        params.setMargins(20, 20, 20, 20)
        imageView.layoutParams = params
        // 200 px of padding per side leaves 600 - 400 = 200 px for the add-image icon in a 600 px
        // slot, and nothing in a slot under 400 px.
        imageView.setPadding(200, 200, 200, 200)

        val bgStrokeDefault = ContextCompat.getColor(context, R.color.grey_400);
        val bgDefault = ContextCompat.getColor(context, R.color.grey_200);
        Config.setDynamicBackground(imageView, bgDefault, bgStrokeDefault, 1, 0f)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_image))

        imageView.id = id

        imageView.setOnClickListener(listener)
        return imageView
    }

    /**
     * The parent's defaults size this view because no layout params are set; 150 px of padding per
     * side surrounds the icon.
     */
    override fun createRoundImageView(context: Context, id: Int, listener: android.view.View.OnClickListener): ImageView {
        val imageView = ImageView(context)
        imageView.setPadding(150, 150, 150, 150)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.background = ContextCompat.getDrawable(context, R.drawable.bg_circle_grey)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_image))
        // On API 21+ the image is clipped to the outline of the background drawable; earlier
        // versions skip the clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.clipToOutline = true
        }
        imageView.id = id
        imageView.setOnClickListener(listener)
        return imageView
    }

    override fun createView(context: Context, width: Int, height: Int): android.view.View {
        val view = android.view.View(context)
        val params = ViewGroup.LayoutParams(width, height)
        view.layoutParams = params
        val bgStrokeDefault = ContextCompat.getColor(context, R.color.grey_400);
        // Fill and stroke both use grey_400, so the border is the same color as the fill.
        val bgDefault = ContextCompat.getColor(context, R.color.grey_400);
        Config.setDynamicBackground(view, bgDefault, bgStrokeDefault, 2, 15f)
        return view
    }

    override fun createTextView(context: Context, width: Int, height: Int, text: String): TextView {
        val textView= TextView(context)
        textView.text = text
        // Uses the futura font resource and grey_600 text; with width and height fixed, text
        // longer than the box wraps and may be clipped at the bottom.
        val font = ResourcesCompat.getFont(context, R.font.futura)
        textView.typeface = font
        textView.setTextColor(ContextCompat.getColor(context, R.color.grey_600))

        val params = LinearLayout.LayoutParams(
            width,
            height
        )
        textView.layoutParams = params
        return textView
    }

    override fun createEditText(context: Context, minWidth: Int, hint: String, id: Int, listener: android.view.View.OnClickListener): EditText {
        val editText = EditText(context)
        editText.hint = hint
        val font = ResourcesCompat.getFont(context, R.font.futura)
        editText.typeface = font
        editText.setTextColor(ContextCompat.getColor(context, R.color.grey_600))
        editText.minWidth = minWidth
        editText.gravity = android.view.Gravity.CENTER
        val params = LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // With minWidth 300, the field measures at least 300 px and takes at least 320 px of its
        // row once the 10 px margins are added.
        params.setMargins(10, 10, 10, 10)
        editText.layoutParams = params
        editText.setPadding(10, 10, 10, 10)
        // No cursor and no touch-mode focus make the first tap reach the click listener rather
        // than raise the keyboard.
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

    override fun checkForReadPermission(activity: Activity): Boolean {
        // Before API 23, permissions are granted at install, so this returns true at once.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // Request code Constants.READ_PERMISSION_INT is fixed. The activity's permission
                // callback must match it.
                activity.requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.READ_PERMISSION_INT
                )
                // false means the request is still pending; the answer arrives later in the
                // activity's callback.
                return false
            }
        } else {
            return true
        }
    }

    override fun chooseImageIntent(activity: Activity, reqCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        activity.startActivityForResult(
            Intent.createChooser(intent, "Select Picture"), reqCode
        )
    }
}
