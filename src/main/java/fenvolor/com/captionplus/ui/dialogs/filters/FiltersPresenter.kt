/*
 * Loads the approved languages for the filters dialog and keeps them in the shared
 * Constants.languageList, so later dialogs are served without a request. When that list is empty,
 * the request runs on an IO coroutine and each outcome is delivered on the main thread to mView,
 * which may be null if no view is attached at that moment.
 */
package fenvolor.com.captionplus.ui.dialogs.filters

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.google.gson.JsonObject
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class FiltersPresenter : BaseMvpPresenterImpl<FiltersContract.View>(), FiltersContract.Presenter {

    override fun loadLanguages(context: Context) {
        // Only a successful response below fills the list, so after a failed load the next call
        // requests again.
        if (Constants.languageList.isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val jsonObject = JsonObject()
                    val details = JsonObject()
                    // The request body is {"details":{"lang_status":"approved"}}.
                    details.addProperty("lang_status", "approved")
                    jsonObject.add("details", details)

                    val client = CaptionPlusClient.getInstance(context)
                    val response = client.readLanguages(jsonObject)
                    // A null or unsuccessful result leaves the cache empty and shows nothing to
                    // the view.
                    val languageResponse = ResponseHandler(response).handleResponse(context)

                    GlobalScope.launch(Dispatchers.Main) {
                        if (languageResponse != null && languageResponse.success) {
                            // Cleared before adding so the list holds only this response even if
                            // two loads started while it was empty.
                            Constants.languageList.clear()
                            Constants.languageList.addAll(languageResponse.langData)
                            // The view receives the shared cached list itself, not a separate
                            // copy.
                            mView?.showLanguages(Constants.languageList)
                        }
                    }

                } catch (io: NetworkException) {
                    // A NetworkException shows the no-internet state. Other exceptions are
                    // printed, and a toast tells the user the languages did not load.
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showNoInternet()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showToast("Failed to load languages")
                    }
                }
            }
        } else {
            // A filled cache is shown straight away on the calling thread with no request.
            mView?.showLanguages(Constants.languageList)
        }
    }
}
