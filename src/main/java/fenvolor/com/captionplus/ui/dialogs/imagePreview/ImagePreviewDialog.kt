package fenvolor.com.captionplus.ui.dialogs.imagePreview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import kotlinx.android.synthetic.main.dialog_image_preview.view.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.ZoomingHelper
import fenvolor.com.captionplus.mvp.BaseMvpFragment

/**
 * If url is non-null it wins over bitmap. If both are null, the image is left empty, as it is
 * after the system rebuilds the dialog, for example on rotation.
 */
class ImagePreviewDialog(private val url: String? = null, val bitmap: Bitmap? = null) :
    BaseMvpFragment<ImagePreviewContract.View, ImagePreviewPresenter>(), ImagePreviewContract.View {
    override var presenter: ImagePreviewPresenter = ImagePreviewPresenter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.dialog_image_preview, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(url!=null) {
            // Zooming is enabled only for images loaded from a URL, not for a passed bitmap.
            ZoomingHelper().enableZooming(requireView().fullImage)
            // Throws if the fragment is no longer attached to a context.
            ImageLoadingHelper.loadImageWithBlurEffect(requireView().fullImage, url, context!!)
        }
        else if(bitmap!=null)
            requireView().fullImage.setImageBitmap(bitmap)
    }
}
