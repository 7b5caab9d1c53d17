/*
 * Handles onboarding by registering the device anonymously with the backend and fetching the
 * active plan, both on IO coroutines. Registration first asks Firebase Messaging for a push token,
 * then posts it through the CaptionPlus client. A successful reply is saved to Prefs and to the
 * local user table. The shared isNextClicked flag is read only after a reply has been handled, and
 * at that moment it decides whether the view moves on or is told of failure. readPlans runs on its
 * own and records the first active plan's id in Prefs.
 */
package fenvolor.com.captionplus.ui.activity.onboarding

import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.ReadPlan
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs
import java.io.IOException

class OnboardingPresenter: BaseMvpPresenterImpl<OnboardingContract.View>(), OnboardingContract.Presenter {
    /**
     * This is read on the IO coroutine after the register reply is handled. While it is false, a
     * finished registration is only stored and the view hears nothing, so a later change to true
     * gets no callback from these coroutines.
     */
    var isNextClicked:Boolean = false

    override fun registerAnonymously(context: Context) {

        // With no connection, the method returns without sending a request or making any view
        // callback.
        if(Config.checkInternetConnection(context)){
            val jsonObject = JsonObject()
            // Both listeners use the same jsonObject. The success path adds fields before posting,
            // and the failure path posts it as created.
            FirebaseMessaging.getInstance().token.addOnSuccessListener {

                    jsonObject.addProperty("user_fcm",it)

                    jsonObject.addProperty("referee_id","")
                    // The token is saved before the request, so it stays in Prefs even when
                    // registration fails.
                    Prefs.putString("user_fcm", it)
                    GlobalScope.launch(Dispatchers.IO) {
                        // A request that fails on the network counts as a null response.
                        val handleResponse = try { ResponseHandler(CaptionPlusClient.getInstance(context).register(jsonObject)) } catch (e: IOException) { null }
                        // A null or unsuccessful response leaves login state and the local user
                        // table untouched, and brings start back if it was pressed.
                        val registerResponse = handleResponse?.handleResponse(context)
                        registerResponse?.let {
                            if (it.success) {
                                Prefs.putString("user_token", registerResponse.userToken)
                                Prefs.putBoolean("isLoggedIn",true)
                                Prefs.putString("loginMethod","loginAnonymous")
                                // Only the first entry of userDetails is stored as the local user.
                                AppDataBase.getAppDatabase(context).captionDao().insertUser(registerResponse.userDetails[0])
                                if (isNextClicked) {
                                    // View calls are moved to the main dispatcher because this
                                    // code runs on an IO thread.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        mView?.moveToNextScreen()
                                    }
                                }
                            }
                        }
                        // The check success != true catches both a null response and success ==
                        // false. For example, a dropped connection gives null and still triggers
                        // onRegisterFailed if next was pressed.
                        if (registerResponse?.success != true && isNextClicked) GlobalScope.launch(Dispatchers.Main) { mView?.onRegisterFailed() }
                    }
                }.addOnFailureListener {
                    // Without a token, register anyway with an empty request
                    GlobalScope.launch(Dispatchers.IO) {
                        // This works the same as the token path, except the request carries
                        // neither user_fcm nor referee_id.
                        val handleResponse = try { ResponseHandler(CaptionPlusClient.getInstance(context).register(jsonObject)) } catch (e: IOException) { null }
                        val registerResponse = handleResponse?.handleResponse(context)
                        registerResponse?.let {
                            if (it.success) {
                                Prefs.putString("user_token", registerResponse.userToken)
                                Prefs.putBoolean("isLoggedIn",true)
                                Prefs.putString("loginMethod","loginAnonymous")
                                AppDataBase.getAppDatabase(context).captionDao().insertUser(registerResponse.userDetails[0])
                                if (isNextClicked) {
                                    GlobalScope.launch(Dispatchers.Main) {
                                        mView?.moveToNextScreen()
                                    }
                                }
                            }
                        }
                        if (registerResponse?.success != true && isNextClicked) GlobalScope.launch(Dispatchers.Main) { mView?.onRegisterFailed() }
                    }
                }
        }
    }

    override fun readPlans(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val detailsObject = JsonObject()
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                // The request body becomes offset "0" plus a details object holding plan_status
                // "active".
                detailsObject.addProperty("plan_status", "active")
                jsonObject.addProperty("offset","0")
                jsonObject.add("details",detailsObject)
                val handleResponse = ResponseHandler(CaptionPlusClient.getInstance(context).readPlan(jsonObject))
                // A null reply skips storage. A reply of another type would fail this cast and
                // land in the generic catch.
                val response = handleResponse.handleResponse(context) as ReadPlan?
                response?.let {
                    if(it.success){
                        // Only the id of the first plan is kept as plan_oid.
                        Prefs.putString("plan_oid",it.details[0].id)
                        for (i in it.details.indices)
                        {
                        }
                    }
                }
            } catch (e: NetworkException) {
                // Network failures reach the user as a toast with the exception message. Any other
                // exception is only printed.
                CustomToast.getInstance()
                    .setCustomToast(
                        context,
                        e.localizedMessage)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
