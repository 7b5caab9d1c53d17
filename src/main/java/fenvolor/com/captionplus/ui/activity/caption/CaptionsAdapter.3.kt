package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.Prefs

class CaptionsAdapter(private var context: FragmentActivity, private var captionCallback: DeleteCaptionCallback?)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Kept per holder, so each recycled holder tracks its own highest animated position.
         */
        private var lastPosition = 0

        /**
         * Returns true for the ids handled here and false for any other item. The analytics dialog
         * takes `repository`, while every other action reads `captionData`.
         */
        private fun onOptionsMenuItemClick(repository: CaptionData, context: FragmentActivity, viewHolder: ViewHolder, captionData: CaptionData, captionCallback: DeleteCaptionCallback, item: MenuItem) : Boolean {
            return when (item.itemId) {
                R.id.menu_analytics -> {
                    //Analytics
                    CaptionStatsDialog.getInstance(repository).show(context.supportFragmentManager, "")
                    true
                }
                R.id.menu_delete -> {
                    //Delete Dialog
                    Config.showFragment(context.supportFragmentManager, DeleteDialog.getInstance(viewHolder.adapterPosition, captionData.captionId, captionData.contributor, "deleteCaption", object : DeleteCaptionCallback{
                        override fun deletedCaption(position: Int) {
                            // Re-reads the holder's position when the delete completes rather than
                            // using the value handed back. It can be RecyclerView.NO_POSITION once
                            // the holder is no longer bound.
                            captionCallback.deletedCaption(viewHolder.adapterPosition)
                        }
                    }), "deleteCaptionFragment")
                    true
                }
                R.id.menu_report -> {
                    //Report Dialog
                    ReportCaptionDialog.getInstance(captionData.id).show(context.supportFragmentManager, "")
                    true
                }
                R.id.menu_useInPost -> {
                    DesignTemplatesDialog.getInstance("Post", captionData.caption).show(context.supportFragmentManager, "")
                    true
                }
                R.id.menu_useInStory -> {
                    //Story
                    DesignTemplatesDialog.getInstance("Story", captionData.caption).show(context.supportFragmentManager, "")
                    true
                }
                else -> {
                    //Other
                    false
                }
            }
        }

        private fun onShareClick(context: FragmentActivity, viewHolder: ViewHolder, captionData: CaptionData, view: View?) {
            // The popup is anchored to the card's options view.
            PopupMenu(context, viewHolder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions)).run {
                inflate(R.menu.menu_share)
                setOnMenuItemClickListener {
                    when(it.itemId) {
                        R.id.menu_share -> {
                            // An empty or null category is logged under one fixed event name
                            // instead of a per-category one.
                            if(captionData.categoryName.isNullOrEmpty())
                                FirebaseAnalyticsHelper.logEvent("share_icon_categoryName", "categoryName", "CaptionShared", context)
                            else
                                FirebaseAnalyticsHelper.logEvent("share_icon_${captionData.categoryName}", captionData.categoryName, "CaptionShared", context)
                            // Switch the card to its sharable look before it is captured
                            viewHolder.containerView.findViewById<AppCompatTextView>(R.id.userLink).text = "@${captionData.contributorLink}"
                            viewHolder.containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.GONE
                            // INVISIBLE rather than GONE keeps the name's space, so the card keeps
                            // its size in the captured image.
                            viewHolder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.INVISIBLE
                            viewHolder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.VISIBLE
                            viewHolder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.INVISIBLE
                            CustomToast.getInstance().setCustomToast(context.applicationContext, "Sharing...")
                            // The 100 ms delay lets the visibility changes above be laid out and
                            // drawn before the card is captured. Capturing at once would snapshot
                            // the card's previous look.
                            Handler().postDelayed({
                                val callback = object : SaveImageCallback {
                                    // Restores the normal card look once the image is saved,
                                    // reversing the visibility changes made before the capture.
                                    override fun onImageSaved() {
                                        viewHolder.containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.VISIBLE
                                        viewHolder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.VISIBLE
                                        viewHolder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
                                        viewHolder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE
                                    }
                                }
                                // FragmentActivity is an Activity, so this cast always succeeds.
                                SaveImageHelper.saveCroppedImage(callback, context as Activity, listOf(Config.viewToBitmap(viewHolder.containerView.findViewById<CardView>(R.id.cardLayout))))
                            }, 100)
                            true
                        }
                        R.id.menu_edit_share -> {
                            // All "@" characters are stripped before one is prefixed, so "name"
                            // and "@@name" both become "@name". An empty category is sent as the
                            // literal "categoryName".
                            if(captionData.categoryName.isNullOrEmpty()) context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", captionData.caption).putExtra("caption_By", "@" + captionData.contributorLink.replace("@", "")).putExtra("caption_oid", captionData.id).putExtra("caption_id", captionData.captionId).putExtra("contributor", captionData.contributor).putExtra("category_name", "categoryName"))
                            else context.startActivity(Intent(context, CaptionEditorActivity::class.java).putExtra("caption", captionData.caption).putExtra("caption_By", "@" + captionData.contributorLink.replace("@", "")).putExtra("caption_oid", captionData.id).putExtra("caption_id", captionData.captionId).putExtra("contributor", captionData.contributor).putExtra("category_name", captionData.categoryName))
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            }.show()
        }

        fun registerAnonymously(activity: Activity) {
            val reqJson = JsonObject()
            // This listener also runs when the token task fails. Then task.result throws, the
            // generic catch below handles it, and registration is left to the failure listener.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        // reqJson carries the messaging token only on this path. The failure path
                        // sends it empty.
                        reqJson.addProperty("user_fcm", task.result)
                        Prefs.putString("user_fcm", task.result)
                        val res = CaptionPlusClient.getInstance(activity).register(reqJson)
                        val user = ResponseHandler(res).handleResponse(activity) as UserPojo
                        // The auth token is stored from the main thread, after the IO call has
                        // returned.
                        GlobalScope.launch(Dispatchers.Main) {
                            Prefs.putString("token", user.token)
                        }
                    }
                    catch (e: NetworkException) {
                        // Network errors are dropped without being shown or logged. Other
                        // exceptions are only printed.
                        e.localizedMessage
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.addOnFailureListener {
                // Register without a messaging token
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val res = CaptionPlusClient.getInstance(activity).register(reqJson)
                        val user = ResponseHandler(res).handleResponse(activity) as UserPojo
                        GlobalScope.launch(Dispatchers.Main) {
                            Prefs.putString("token", user.token)
                        }
                    }
                    catch (e: NetworkException) {
                        e.localizedMessage
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        private fun setAnimation(containerView: View, position: Int) {
            // Only positions past the highest one already seen are animated, so scrolling back
            // does not replay the animation. With lastPosition starting at 0, position 0 is never
            // animated.
            if (position > lastPosition) {
                // When the "onAttach" preference is set, the position is passed as the animation
                // type. Otherwise -1 is passed.
                val animationType: Int = if (Prefs.getBoolean("onAttach", false)) position else -1
                ItemAnimation.animate(containerView, animationType, 5)
                lastPosition = position
            }
        }

    }
}
