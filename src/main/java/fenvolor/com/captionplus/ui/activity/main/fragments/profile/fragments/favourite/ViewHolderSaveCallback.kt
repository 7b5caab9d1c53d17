/*
 * Handles a finished image save for plain caption rows in the favourites list. The first saved Uri
 * goes to Config.shareVia. Through the unprefixed ids, the row's contributor name, tools and menu
 * options become visible and its sharable layout is set to GONE.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.net.Uri
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.utils.Config

class ViewHolderSaveCallback(private val context: FragmentActivity, private val favourite: Favourite, private val holder: FavouriteAdapter.ViewHolder): SaveImageCallback {
  override fun onFailure() {
  }
  override fun onImageSave(images: List<Uri>) {
    Config.shareVia(context, favourite.captionId, images[0], null)
    holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.VISIBLE
    // Unlike the two prefixed rows, where the tools container is a LinearLayout, this row's
    // captionTools is looked up as a RelativeLayout.
    holder.containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.VISIBLE
    holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
    holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE
    // Score and owner notification use the same pair of ids as the share, with openShared as the
    // notification action.
    CaptionScoreHandler.updateSharedScore(favourite.captionId, context, favourite.contributor, favourite.id)
    CaptionScoreHandler.sendNotificationToCaptionUser(context, favourite.captionId, favourite.id, "openShared")
  }
}
