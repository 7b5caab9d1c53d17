package fenvolor.com.captionplus.ui.activity.followers.captionFollowers

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonObject

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.CompleteContest
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class FollowerCaptionActivityAdapter {




    class ViewHolderDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: ViewHolder)
        : DeleteCaptionCallback {
        override fun onCaptionDeleted(pos: Int) {
            // The pos argument is ignored. The holder's current adapterPosition is forwarded
            // instead, so the listener gets the row's position at the time of the callback.
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }



    class ImageCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: ImageCaptionViewHolder)
        : DeleteCaptionCallback {
        override fun onCaptionDeleted(pos: Int) {
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }

    /**
     * Shares the saved image, puts the image caption row back to its normal layout, then records
     * the share and notifies the caption's owner.
     */
    class ImageCaptionSaveCallback(private val context: FragmentActivity, private val captionData: CaptionData,
                                   private val holder: ImageCaptionViewHolder) : SaveImageCallback {
        override fun onImageSave(images: List<Uri>) {
            // images must hold at least one Uri. Only the first one is shared.
            Config.shareVia(context, captionData.captionId, images[0], null)
            // Shows the contributor name, tools and menu again and hides the sharable layout.
            holder.apply {
                containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility = View.VISIBLE
                containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility = View.VISIBLE

            }
            // The score update and the "openShared" notification are sent only from onImageSave.
            // onFailure does nothing, so a failed save leaves the row and the score unchanged.
            CaptionScoreHandler.updateSharedScore(captionData.captionId, context, captionData.contributor, captionData.id)
            CaptionScoreHandler.sendNotificationToCaptionUser(context,captionData.captionId,captionData.id,"openShared")
        }

        override fun onFailure() {}
    }




    class ImageTextCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: ImageTextCaptionViewHolder)
        : DeleteCaptionCallback {
        override fun onCaptionDeleted(pos: Int) {
            captionCallback.onCaptionDeleted(holder.adapterPosition)
        }
    }


    /**
     * Same flow as ImageCaptionSaveCallback, but for the image-with-text row, whose view ids carry
     * the txt_img_ prefix.
     */
    class ImageTextCaptionSaveCallback(private val context: FragmentActivity, private val captionData: CaptionData,
                                       private val holder: ImageTextCaptionViewHolder) : SaveImageCallback {
        override fun onImageSave(images: List<Uri>) {
            Config.shareVia(context, captionData.captionId, images[0], null)
            holder.containerView.apply {
                findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility = View.VISIBLE
            }
            CaptionScoreHandler.updateSharedScore(captionData.captionId, context, captionData.contributor, captionData.id)
            CaptionScoreHandler.sendNotificationToCaptionUser(context,captionData.captionId,captionData.id,"openShared")
        }

        override fun onFailure() {}
    }




    /**
     * Holder for the caption-completion row. submitContribution checks login and username before
     * it posts an entry with status "pending".
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) : LayoutContainer
    {
        fun submitContribution(caption: String?, context: FragmentActivity, categoryName: String, instaLink: String,
                                contestId: String?
        ) {
            // network work runs off the main thread; UI updates are posted back
            GlobalScope.launch(Dispatchers.IO) {
            try {

                if (caption != null) {
                    // The text is stored before any check. It is cleared only after the server
                    // accepts the entry, so a rejected or diverted attempt keeps it.
                    Constants.TEXT_FOR_CAPTION_COMPLETION = caption
                }


                // Anonymous users get the login dialog instead of a request. The button comes back
                // and the spinner is hidden before the coroutine ends.
                if (Prefs.getString("loginMethod") == "loginAnonymous")
                {
                        context.runOnUiThread {
                            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                            containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                            Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)

                            setUserNameAndDp(context)
                        }
                        return@launch
                }


                val userNameText = containerView.findViewById<AppCompatTextView>(R.id.userName).text
                // An empty username field stops submission and opens the profile editor.
                if( userNameText == null || userNameText.isEmpty())
                {
                    context.runOnUiThread {
                        containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                        containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                        CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", context)
                        setUserNameAndDp(context)
                    }
                  return@launch
                }

                val jsonObject = JsonObject()
                val localUserData = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()


                // The caption key is left out when the caption is null or empty. The other fields
                // are always sent.
                if (!(caption == null || caption.isEmpty()))
                    jsonObject.addProperty("caption", caption)

                jsonObject.addProperty("category_name", categoryName)
                jsonObject.addProperty("country", Config.getCountryName(context))
                // Every "@" is removed, so "@name" is sent as "name".
                jsonObject.addProperty("contributor_link",instaLink.replace("@",""))
                jsonObject.addProperty("contributor", localUserData.userGid)
                jsonObject.addProperty("contributor_identity", localUserData.userDp)
                // contest_id is added only when a contest id was given.
                contestId?.let {
                    jsonObject.addProperty("contest_id", it)
                }
                jsonObject.addProperty("status", "pending")

                val response = CaptionPlusClient.getInstance(context).createCaptionCompletion(jsonObject)  //request API
                val data = ResponseHandler(response).handleResponse(context) as CompleteContest?


                GlobalScope.launch(Dispatchers.Main)
                {
                        // On success the submit button is not made visible again, unlike on every
                        // other exit.
                        if ( data!!.success)
                        {
                            CustomToast.getInstance().setCustomToast(context, "Entry submitted")
                            containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                            Constants.TEXT_FOR_CAPTION_COMPLETION = ""
                        }
                        else
                        {
                            // This block already runs on the main dispatcher, so runOnUiThread
                            // executes it right away.
                            context.runOnUiThread {
                                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                                CustomToast.getInstance().setCustomToast(context, data.message)
                            }

                        }





                }

            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main)
                {
                }

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
            }
        }
    }

}
