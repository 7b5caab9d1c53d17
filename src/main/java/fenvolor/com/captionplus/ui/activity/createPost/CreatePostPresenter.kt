/*
 * Builds the tappable placeholder views for post templates and drives the image-picking flow. Each
 * factory sets the caller's id and click listener, so one listener can tell the slots apart by id.
 * Before picking, checkForReadPermission either confirms access or starts a permission request.
 * Only once access is granted should chooseImageIntent open the system picker, whose result
 * returns to the activity under the given reqCode.
 */
package fenvolor.com.captionplus.ui.activity.createPost

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

class CreatePostPresenter: BaseMvpPresenterImpl<CreatePostContract.View>(), CreatePostContract.Presenter {

    /**
     * width and height are raw LinearLayout sizes, either pixels or MATCH_PARENT/WRAP_CONTENT; no
     * margins are set.
     */
    override fun createImageView(context: Context, width: Int, height: Int, id: Int, listener: android.view.View.OnClickListener): ImageView {
        val imageView = ImageView(context)

        val params = LinearLayout.LayoutParams(width, height)

        imageView.layoutParams = params
        // With 120 px of padding on every side, a 600 px wide slot leaves 360 px for the add-image
        // icon, and a slot under 240 px leaves none.
        imageView.setPadding(120, 120, 120, 120)

        val bgStrokeDefault = ContextCompat.getColor(context, R.color.grey_400);
        val bgDefault = ContextCompat.getColor(context, R.color.grey_200);
        Config.setDynamicBackground(imageView, bgDefault, bgStrokeDefault, 1, 0f)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_image))

        imageView.id = id

        imageView.setOnClickListener(listener)
        return imageView
    }

    /**
     * No layout params are set, so the parent supplies its default params when the view is added.
     */
    override fun createRoundImageView(context: Context, id: Int, listener: android.view.View.OnClickListener): ImageView {
        val imageView = ImageView(context)
        imageView.setPadding(100, 100, 100, 100)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.background = ContextCompat.getDrawable(context, R.drawable.bg_circle_grey)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_image))
        // On API 21+ the picked image is clipped to the outline of the background drawable; older
        // devices show it unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.clipToOutline = true
        }
        imageView.id = id
        imageView.setOnClickListener(listener)
        return imageView
    }

    override fun createEditText(
        context: Context,
        width: Int,
        text: String,
        id: Int,
        listener: android.view.View.OnClickListener
    ): EditText {
        val editText = EditText(context)
        // The text argument becomes the hint, so the field starts with no content.
        editText.hint = text
        val font = ResourcesCompat.getFont(context, R.font.ibarra)
        editText.typeface = font
        editText.setTextColor(ContextCompat.getColor(context, R.color.black))
        editText.minWidth = width
        editText.gravity = android.view.Gravity.CENTER
        val params = LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        editText.layoutParams = params
        editText.setPadding(25, 25, 25, 25)
        // With no cursor and no focus in touch mode, the first tap fires the click listener
        // instead of focusing the field and opening the keyboard.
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

    /**
     * Below API 23, read access is granted at install, so the result is always true.
     */
    override fun checkForReadPermission(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // Request code Constants.READ_PERMISSION_INT is fixed here. The activity's
                // onRequestPermissionsResult must look for that value.
                activity.requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.READ_PERMISSION_INT
                )
                return false
            }
        } else {
            return true
        }
    }

    /**
     * reqCode comes back in onActivityResult, which lets the activity tell separate picks apart.
     */
    override fun chooseImageIntent(activity: Activity, reqCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        activity.startActivityForResult(
            Intent.createChooser(intent, "Select Picture"), reqCode
        )
    }
}
