/*
 * Finishes sharing an image-caption favourite once its image has been saved. The first saved Uri
 * is passed to Config.shareVia, and then the row's regular look is restored. The contributor name,
 * caption tools and menu options are shown again, and the sharable layout is hidden. The ids used
 * are those with the img_ prefix.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.utils.Config

class ImageCaptionSaveCallback(private val context: FragmentActivity, private val favourite: Favourite, private val holder: FavouriteAdapter.ImageCaptionViewHolder): SaveImageCallback {
  override fun onFailure() {
  }

  override fun onImageSave(images: List<Uri>) {
    Config.shareVia(context, favourite.captionId, images[0], null)
    holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility = View.VISIBLE
    holder.containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility = View.VISIBLE
    holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility = View.GONE
    holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility = View.VISIBLE
    // Once the share is launched, the caption's shared score is updated and its owner is notified
    // with the openShared action. Both calls are keyed by captionId and the favourite's id, and
    // the score update also takes the contributor.
    CaptionScoreHandler.updateSharedScore(favourite.captionId, context, favourite.contributor, favourite.id)
    CaptionScoreHandler.sendNotificationToCaptionUser(context, favourite.captionId, favourite.id, "openShared")
  }
}
