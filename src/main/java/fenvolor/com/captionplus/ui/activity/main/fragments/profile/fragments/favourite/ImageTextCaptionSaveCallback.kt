/*
 * Completes the share step for image-and-text favourites after their image is saved.
 * Config.shareVia receives the first Uri in the list. The row, found through ids with the txt_img_
 * prefix, then gets its contributor name, tools and menu options back and loses the sharable
 * layout.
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

class ImageTextCaptionSaveCallback(private val context: FragmentActivity, private val favourite: Favourite, private val holder: FavouriteAdapter.ImageTextCaptionViewHolder): SaveImageCallback {
  override fun onFailure() {
  }

  override fun onImageSave(images: List<Uri>) {
    Config.shareVia(context, favourite.captionId, images[0], null)
    holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility = View.VISIBLE
    holder.containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility = View.VISIBLE
    holder.containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility = View.GONE
    holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility = View.VISIBLE
    // The shared score update also takes the favourite's contributor. The notification then tells
    // the caption's owner about the share through the openShared action, and both calls use
    // captionId and the favourite's id.
    CaptionScoreHandler.updateSharedScore(favourite.captionId, context, favourite.contributor, favourite.id)
    CaptionScoreHandler.sendNotificationToCaptionUser(context, favourite.captionId, favourite.id, "openShared")
  }
}
