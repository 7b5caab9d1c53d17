/*
 * Presenter for the login dialog that runs two server calls on a background IO coroutine and
 * returns at once. subscribeNewsLetter posts the given email and name as a subscribe request and
 * records a newsletter flag when the server reports success. checkPlanExpiry reads the stored user
 * row, validates that user's purchases, and then either marks a plan as purchased or resets plan
 * state. Results surface through Prefs, shared Constants flags, a sticky EventBus event and toasts
 * rather than through the view.
 */
package fenvolor.com.captionplus.ui.dialogs.login

import android.content.Context
import android.util.Log

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CheckPlanExpiry
import fenvolor.com.captionplus.model.InAppLoginCheckPlanPurchaseUpdateEvent
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus

class LoginPresenter : BaseMvpPresenterImpl<LoginContract.View>(),LoginContract.Presenter {
    override fun subscribeNewsLetter(
        context: Context,
        email: String,
        name: String
    ) {
        // GlobalScope ties the request to no lifecycle, so it keeps running, and keeps the
        // context, after the dialog is gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                //get user details from DB
                var userDetails = AppDataBase.getAppDatabase(context)
                    .captionDao().getUserDetails()

                val requestBody = JsonObject()
                requestBody.addProperty("user_email",email)
                requestBody.addProperty("user_name",name)
                requestBody.addProperty("optype","subscribe")


                val subscribeNewsLetterRes = CaptionPlusClient.getInstance(context).subscribeNewsLetter(requestBody)
                val response = ResponseHandler(subscribeNewsLetterRes) .handleResponse(context)

                // handleResponse can return null; only a non-null response with success true sets
                // the flag, so a failed call leaves any earlier value in place.
                if (response != null){
                    if(response.success){
                        Prefs.putBoolean("newsletter",true)
                    }
                }

            } catch (e: NetworkException) {
                e.localizedMessage
            }
        }
    }

    override fun checkPlanExpiry(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                //get user details from DB
                var userDetails = AppDataBase.getAppDatabase(context)
                    .captionDao().getUserDetails()

                //check for plan expiry
                val requestBodycheckPlanExpiry = JsonObject()
                val nestedDetails = JsonObject()
                nestedDetails.addProperty("user_oid", userDetails.id)
                nestedDetails.addProperty("user_email",  userDetails.userEmail)
                nestedDetails.addProperty("offset",   "0")
                requestBodycheckPlanExpiry.add("details", nestedDetails)
                // The user's id and email from the local row are sent with offset 0.
                val response = CaptionPlusClient.getInstance(context).validateTransaction(userDetails.id,
                    userDetails.userEmail, 0)
                var checkPlanExpiryResponse = ResponseHandler(response) .handleResponse(context) as CheckPlanExpiry?

                 if (checkPlanExpiryResponse!=null && checkPlanExpiryResponse!!.success){
                     // Clearing first stops repeated checks from piling up duplicate plan names,
                     // and a valid plan turns all four ad flags off.
                     Constants.planNameTypeList.clear()
                     Constants.SHOW_INTERISTITIAL_AD = false
                     Constants.SHOW_COPY_REWARDED_AD = false
                     Constants.SHOW_STORY_REWARDED_AD = false
                     Constants.SHOW_POST_REWARDED_AD = false
                     // The stored type and name come from the first details entry only, while the
                     // loop below collects every entry's name; with plans A and B, planTypeName is
                     // A and the list is [A, B].
                     Prefs.putString("planType", checkPlanExpiryResponse.details[0].planOid.planType)
                     Log.d("REFFERAL 1 ", "SPLASH")
                     Prefs.putString("planTypeName", checkPlanExpiryResponse.details[0].planOid.planName)
                     for (i in checkPlanExpiryResponse.details){
                         Constants.planNameTypeList.add(i.planOid.planName)
                     }
                     Prefs.putBoolean("isPlanPurchased", true)
                     // Sticky posting lets a subscriber that registers after this check still
                     // receive the purchased state.
                     EventBus.getDefault().postSticky(
                         InAppLoginCheckPlanPurchaseUpdateEvent(
                             true))
                 }else{
                     // A null or unsuccessful response clears the plan prefs and turns every ad
                     // flag back on.
                     Prefs.putString("planType", "")
                     Prefs.putString("planTypeName", "")
                     Prefs.putBoolean("isPlanPurchased", false)
                     Constants.SHOW_INTERISTITIAL_AD = true
                     Constants.SHOW_COPY_REWARDED_AD = true
                     Constants.SHOW_STORY_REWARDED_AD = true
                     Constants.SHOW_POST_REWARDED_AD = true
                 }
            } catch (e: NetworkException) {
                // Network failures are shown to the user as a toast; other exceptions are only
                // printed, and stored plan state stays as it was when they are thrown.
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }
        }
    }
}
