/*
 * Presenter for the main screen: it loads the banner list, decides when to ask for an app rating,
 * and registers an anonymous user. Network calls run in GlobalScope coroutines on the IO
 * dispatcher. Their results are posted back to the main thread, where the optional view mView is
 * updated. State is shared through Prefs keys (rateCount, user_token, isLoggedIn, loginMethod,
 * user_fcm), the static Constants.bannerList and the local database.
 */
package fenvolor.com.captionplus.ui.activity.main

import android.app.Activity
import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.BannerPojo
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class MainPresenter : BaseMvpPresenterImpl<MainContract.View>(), MainContract.Presenter {
    override fun loadBannerData(context: Context) {

        // A NetworkException shows the no-internet view. Any other exception is logged and still
        // falls through to the default fragment, so the screen is never left blank.
        GlobalScope.launch(Dispatchers.IO) {
        try {
          val reqJson = JsonObject()
           val detailJson=JsonObject()
            detailJson.addProperty("status","approved")
            // The country filter is the device country name joined with ",all". For example,
            // "India" becomes "India,all".
            detailJson.addProperty("country",Config.getCountryName(context)+",all")
            reqJson.add("details",detailJson)
          val response =
            CaptionPlusClient.getInstance(context).readAvenue(reqJson)
          val apiResponse = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // On a null or unsuccessful response, bannerList keeps its previous contents,
                    // but the default fragment is shown anyway.
                    if (apiResponse!=null && apiResponse.success){
                        // Clearing and refilling in place keeps the same list object, so any code
                        // already holding Constants.bannerList sees the new banners.
                        Constants.bannerList.clear()
                        Constants.bannerList.addAll(apiResponse.banners )

                    }
                    mView?.showDefaultFragment()
                }
        } catch (ne: NetworkException) {
          GlobalScope.launch(Dispatchers.Main) {
            mView?.showNoInternet()
          }
        } catch (e: Exception) {
          e.printStackTrace()
          GlobalScope.launch(Dispatchers.Main) {
            mView?.showDefaultFragment()
          }
        }
      }

    }

    override fun checkForRateApp(): Boolean {
        // The counter cycles through 0, 1, 2, 3 and 4. Each call at 0 to 3 increments it and
        // returns false, and the call that finds 4 resets it to 0 and returns true. The result is
        // one rate prompt per five calls.
        return if (Prefs.getInt("rateCount")==4){
            Prefs.putInt("rateCount",0)
              true
            }else{
            Prefs.putInt("rateCount",Prefs.getInt("rateCount")+1)

             false
        }

    }

    override fun registerAnonymously(activity: Activity) {
        // Both listeners below send this same object. The failure path sends it without user_fcm.
        var reqJson=JsonObject()
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // The complete listener also fires for a failed task. There, reading result
                    // throws, and the generic catch below only logs the error, leaving
                    // registration to the failure listener.
                    reqJson.addProperty("user_fcm",it.result)
                    Prefs.putString("user_fcm",it.result)
                    val response =
                        CaptionPlusClient.getInstance(activity).register(reqJson)
                    val apiResponse =
                        ResponseHandler(response).handleResponse(activity)
                    GlobalScope.launch(Dispatchers.Main) {
                        if (apiResponse != null && apiResponse.success) {
                                Prefs.putString("user_token", apiResponse.userToken)
                                Prefs.putBoolean("isLoggedIn", true)
                                Prefs.putString(
                                    "loginMethod",
                                    "loginAnonymous"
                                )
                                // Only the first entry of userDetails is stored as the local user.
                                val userDao = AppDataBase.getAppDatabase(activity).captionDao()
                                userDao.insertUser(apiResponse.userDetails[0])
                                // Recreating the activity reloads it so it reads the new logged-in
                                // Prefs values.
                                activity.recreate()
                        }

                    }
                } catch (ne: NetworkException) {
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showNoInternet()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.addOnFailureListener {
            // Without a token, register with an empty request
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val response =
                        CaptionPlusClient.getInstance(activity).register(reqJson)
                    val apiResponse =
                        ResponseHandler(response).handleResponse(activity)
                    GlobalScope.launch(Dispatchers.Main) {
                        // This mirrors the success handling of the token path, saving the same
                        // Prefs keys and user row.
                        if (apiResponse != null && apiResponse.success) {
                            Prefs.putString("user_token", apiResponse.userToken)
                            Prefs.putBoolean("isLoggedIn",true)
                            Prefs.putString("loginMethod","loginAnonymous")
                            val userDao=AppDataBase.getAppDatabase(activity).captionDao()
                            userDao.insertUser(apiResponse.userDetails[0])
                            activity.recreate()
                        }

                    }
                } catch (ne: NetworkException) {
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showNoInternet()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
                }

    }
}
