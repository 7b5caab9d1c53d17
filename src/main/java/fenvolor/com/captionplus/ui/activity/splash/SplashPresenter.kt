/*
 * Holds the splash logic. checkPlanExpiry reads the stored user from the local database and asks
 * the server to validate that user's transaction. It writes the outcome only into shared Constants
 * ad flags and Prefs keys, which other screens read later. checkAuthState routes to the main
 * screen when the device is online and the user is logged in.
 */
package fenvolor.com.captionplus.ui.activity.splash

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
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class SplashPresenter :
    BaseMvpPresenterImpl<SplashContract.View>(),SplashContract.Presenter {

    /**
     * When offline, this calls showNoInternet. When online but not logged in, it does nothing, so
     * the view must handle that case itself.
     */
    override fun checkAuthState(context: Context) {
        if(Config.checkInternetConnection(context)) {
                if (Prefs.getBoolean("isLoggedIn")) {
                    mView?.startParentActivty()
                }
        }else{
            mView?.showNoInternet()
        }
    }

    override fun makeAnonymousLogin() {

    }

    override fun getReportsFromServer() {
    }

    override fun checkPlanExpiry(context: Context) {
        // The coroutine runs on the IO dispatcher and is not tied to the view, so the caller
        // continues immediately while the request is in flight.
        GlobalScope.launch (Dispatchers.IO){
            try {
                val body = JsonObject()
                var details = JsonObject()
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                details.addProperty("user_oid",userDetails.id)
                details.addProperty("user_email",userDetails.userEmail)
                details.addProperty("offset","0")
                body.add("details",details)
                // The user id and email come from the local user record, and the offset is passed
                // as 0.
                val response = CaptionPlusClient.getInstance(context).validateTransaction(userDetails.id,userDetails.userEmail,0)
                // If the handler returns a different non-null type, this cast throws; the generic
                // catch below takes it, and no flags or prefs change.
                val planExpiryResponse: CheckPlanExpiry? =
                    ResponseHandler(response).handleResponse(context) as CheckPlanExpiry?
                if (planExpiryResponse!=null && planExpiryResponse.success){
                    Constants.SHOW_INTERISTITIAL_AD = false
                    Constants.SHOW_COPY_REWARDED_AD = false
                    Constants.SHOW_STORY_REWARDED_AD = false
                    Constants.SHOW_POST_REWARDED_AD = false
                    // Plan type and name come from the first detail only. An empty details list
                    // throws here after the ad flags were already turned off; the generic catch
                    // takes that, leaving the earlier prefs in place.
                    Prefs.putString(
                        "planType",
                        planExpiryResponse.details[0].planOid.planType
                    )
                    Log.d("REFFERAL 1 ","SPLASH")
                    Prefs.putString(
                        "planTypeName",
                        planExpiryResponse.details[0].planOid.planName
                    )
                    // Replaces the list with each plan name from this check.
                    Constants.planNameTypeList.clear()
                    // Names are added in response order, and duplicates are kept.
                    for(i in planExpiryResponse.details){
                        Constants.planNameTypeList.add(i.planOid.planName)
                    }
                    Prefs.putBoolean("isPlanPurchased",true)
                }
                else{
                    // Empty strings and a false purchase flag mark the user as having no plan.
                    Prefs.putString("planType", "")
                    Prefs.putString("planTypeName", "")
                    Prefs.putBoolean("isPlanPurchased",false)
                    Constants.SHOW_INTERISTITIAL_AD = true
                    Constants.SHOW_COPY_REWARDED_AD = true
                    Constants.SHOW_STORY_REWARDED_AD = true
                    Constants.SHOW_POST_REWARDED_AD = true
                }
            }catch (ex : NetworkException){
                CustomToast.getInstance().setCustomToast(context,ex.localizedMessage)
            } catch (ex: Exception) {
                // Any other failure is only printed, so the previous plan state and ad flags
                // remain.
                ex.printStackTrace()
            }
        }
    }


    override fun readPlans(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
        }
    }
}
