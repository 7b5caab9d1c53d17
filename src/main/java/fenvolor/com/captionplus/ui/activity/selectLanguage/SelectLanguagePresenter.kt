/*
 * Fetches the list of approved languages from the server and saves the user's chosen language for
 * the language-selection screen. Both methods run network and database work on an IO coroutine,
 * then switch to the main thread before touching the view or activity. The fetched languages are
 * kept in the shared Constants.languageList, so the server is asked only while that list is empty.
 */
package fenvolor.com.captionplus.ui.activity.selectLanguage

import android.content.Context

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class SelectLanguagePresenter : BaseMvpPresenterImpl<SelectLanguageContract.View>(), SelectLanguageContract.Presenter {

    override fun loadLanguages(context: Context) {
        // A filled list from an earlier load is shown straight away without a request.
        if (Constants.languageList.isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val obj = JsonObject()
                    val details = JsonObject()
                    // The body sent is {"details":{"lang_status":"approved"}}.
                    details.addProperty("lang_status", "approved")
                    obj.add("details", details)
                    val response = CaptionPlusClient.getInstance(context).readLanguages(obj)
                    val pojo = ResponseHandler(response).handleResponse(context)
                    GlobalScope.launch(Dispatchers.Main) {
                        // A null, failed or empty reply leaves the list as it was and shows the
                        // empty state; otherwise clearing before addAll keeps entries from
                        // doubling.
                        if (pojo != null && pojo.success && pojo.langData.isNotEmpty()) {
                            Constants.languageList.clear()
                            Constants.languageList.addAll(pojo.langData)
                            mView?.showLanguages()
                        } else mView?.noItemFound()
                    }
                } catch (e: NetworkException) {  GlobalScope.launch(Dispatchers.Main) { mView?.showNoInternet() }  } catch (e: Exception) {  e.printStackTrace(); GlobalScope.launch(Dispatchers.Main) { mView?.noItemFound() }  }
            } }
        else mView?.showLanguages()
    }

    override fun updateLanguage(context: SelectLanguageActivity, preferredlang_id: String, optype: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Gives the user_id for the request; a database read, so it stays on the IO
                // dispatcher.
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val obj = JsonObject()
                obj.addProperty("user_id", userDetails.userId)
                obj.addProperty("optype", optype)
                obj.addProperty("user_lang", preferredlang_id)
                val response = CaptionPlusClient.getInstance(context).updateUser(obj)
                val pojo = ResponseHandler(response).handleResponse(context)
                // A failed reply tells the UI nothing; of the exceptions, only NetworkException
                // reaches the view.
                if (pojo != null && pojo.success) {
                    // Replaces the stored user with the first userDetails entry of the reply.
                    AppDataBase.getAppDatabase(context).captionDao().clearUserDetails()
                    AppDataBase.getAppDatabase(context).captionDao()
                        .insertUser(pojo.userDetails[0])
                    // The activity is called on its UI thread, as it updates views.
                    context.runOnUiThread { context.handleLanguageUpdate(false,optype) }
                }
            } catch (e: NetworkException) {  GlobalScope.launch(Dispatchers.Main) { mView?.showNoInternet() }  } catch (e: Exception) {  e.printStackTrace()  }
        } }
}
