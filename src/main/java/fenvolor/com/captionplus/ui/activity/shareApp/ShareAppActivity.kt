/*
 * Lets the user share the app and records a zero-amount plan transaction. Tapping the share button
 * asks Firebase to shorten the long link from DynamicLinkCreator, then opens the system share
 * sheet with the share message. The short link is appended only when it was created. Either way
 * the "whatsappShare" preference is set to true, and onResume sets it back to false.
 * createTransaction runs on a GlobalScope IO coroutine: it reads the stored user and posts an
 * inactive transaction for the saved plan_oid. On success it starts loadTransaction and
 * validateTransaction, each in its own coroutine, and NetworkException messages are shown as
 * toasts.
 */
package fenvolor.com.captionplus.ui.activity.shareApp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.firebase.DynamicLinkCreator
import fenvolor.com.captionplus.model.CreateTransaction
import fenvolor.com.captionplus.model.ReadTransaction
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

class ShareAppActivity : AppCompatActivity() {

    val AD_FREE_REFFERAL_TITLE = "Congratulations"
    val AD_FREE_REFFERAL_TEXT = "You have been awarded an adfree-experience on CaptionPlus for 1 day! Enjoy!!"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_app)

        ToolbarHelper.setToolbar(this, "Refer a friend", true)


        // Passing the activity lets shareVia cast it to Activity, so the Firebase completion
        // listener is tied to this activity's lifecycle.
        findViewById<AppCompatTextView>(R.id.shareBtn).setOnClickListener {
            shareVia(this)
        }

    }

    fun shareVia(context: Context) {

        // Shortening is asynchronous, so the share sheet opens only once the task finishes,
        // whether it succeeds or fails.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(Uri.parse(DynamicLinkCreator().buildDynamicLinkForAppSharing("")))
                .buildShortDynamicLink()
                .addOnCompleteListener(context as Activity, OnCompleteListener<ShortDynamicLink> { task ->
                    if (task.isSuccessful) {

                        // A successful task always carries a result, so the non-null assertion
                        // holds in this branch.
                        val shortLink = task.result!!.shortLink

                        // DO THE MAIN ACTION AFTER CREATING TINY URL
                        val shareMessage = resources.getString(R.string.shareMessage)
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        // The link is joined to the message with no separator, so any space must
                        // come from the message resource, e.g. "Try it: " plus the link.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + shortLink)
                        sendIntent.type = "text/plain"
                        startActivity(sendIntent)

                    } else {  // ERROR OCC : DO NOT ADD SHORT LINK

                        // DO THE MAIN ACTION WITHOUT DYNAMIC LINK
                        val shareMessage = resources.getString(R.string.shareMessage)
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        // If shortening fails, the plain message is still shared, so the user can
                        // share without a link.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                        sendIntent.type = "text/plain"
                        startActivity(sendIntent)

                    }

                    // Both branches reach this point, so the flag is set after either kind of
                    // share.
                    Prefs.putBoolean("whatsappShare", true)
                    findViewById<AppCompatTextView>(R.id.shareBtn).isClickable = true

                })
    }


    fun createTransaction(context: Context) {
        // The IO dispatcher keeps the database and network calls off the main thread.
        GlobalScope.launch(Dispatchers.IO) {

            try {


                // NetworkException is rethrown here so the outer block shows it as a toast. Any
                // other exception is only printed.
                try {

                    val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                    // Arguments in order: user id, saved plan oid, current ISO time, the
                    // placeholder "NA" id, a remark, amount 0.0 and status "inactive".
                    val response = CaptionPlusClient.getInstance(context).createTransaction(
                            userDetails.id, //user_oid
                            Prefs.getString("plan_oid"), //plan oid
                            Config.getDateTimeISO(), //transactionDate
                            "NA", //TNXID
                            "This transaction pertains to adfree plan", //remarks
                            0.0,//amount
                            "inactive" //status
                    )
                    val handler = ResponseHandler(response)
                    // A null result passes this nullable cast, so null reaches the success check
                    // as a failure.
                    val createTransaction = handler.handleResponse(context) as CreateTransaction?


                    // HANDLE SUCCESS
                    if (createTransaction != null && createTransaction?.success!!) {
                        // Each follow-up call launches its own coroutine and returns at once, so
                        // loading and validating run side by side, not one after the other.
                        loadTransaction(this@ShareAppActivity)
                        validateTransaction(this@ShareAppActivity)

                    } else {
                        var context = applicationContext
                        CustomToast.getInstance().setCustomToast(context, createTransaction!!.message)
                    }


                } catch (e: NetworkException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            }

        }

    }


    fun loadTransaction(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {

            try {

                // The request body nests the user under "details", giving
                // {"details":{"user_oid":<id>}}.
                val father = JsonObject()
                val mother = JsonObject()

                // If the user lookup fails, the error is printed and the request is still sent
                // with an empty body.
                try {
                    mother.addProperty("user_oid", AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id)
                    father.add("details", mother)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val response = CaptionPlusClient.getInstance(context).readTransaction(father)
                val handler = ResponseHandler(response)
                // The cast lets a null result through, and the safe call on the next line then
                // does nothing with it.
                val readTransaction = handler.handleResponse(context) as ReadTransaction?

                readTransaction?.success
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }


    fun validateTransaction(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("SHARE App ", "onPause " + Prefs.getBoolean("whatsappShare"))
        // The flag is cleared whenever the activity resumes, so it stays true only between a share
        // and the next return to this screen.
        if (Prefs.getBoolean("whatsappShare")) {
            Prefs.putBoolean("whatsappShare", false)
        }
    }
}
