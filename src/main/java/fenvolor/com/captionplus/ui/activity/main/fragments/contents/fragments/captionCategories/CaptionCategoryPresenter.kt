package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories

import android.content.Context

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.callbacks.SyncLocalDbCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.helper.SyncLocalDbHelper
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.SyncLocalDbPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class CaptionCategoryPresenter : BaseMvpPresenterImpl<CaptionCategoryContract.View>(), CaptionCategoryContract.Presenter {

    /**
     * Runs on the IO dispatcher. It asks for page offset "0" across all countries. A failed or
     * unsuccessful response, or any exception, hands the view an empty list.
     */
    override fun loadCategories(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val paramsMain = JsonObject()
                val countryObject = JsonObject().apply {
                    addProperty("country", "all")
                }
                paramsMain.add("details", countryObject)
                paramsMain.addProperty("offset", "0")
                val response = CaptionPlusClient.getInstance(context).readCaptionCategories(paramsMain)
                val data = ResponseHandler(response).handleResponse(context)
                if (data?.success == true) {
                    // Appended, not replaced. filterLocalCategories keeps only local rows whose
                    // catId appears in this shared list.
                    Constants.captionCategories.addAll(data.categoryData)
                    // Once the fetched categories are synced into the local database, the callback
                    // re-runs the filter so the view is fed from the database.
                    SyncLocalDbHelper().execute(SyncLocalDbPojo(data.categoryData, null, null, object : SyncLocalDbCallback {
                        override fun onDbSynced() {
                            filterLocalCategories(context, false)
                        }
                    }, context))
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showCaptionCategories(ArrayList<CaptionCategory>())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showCaptionCategories(ArrayList<CaptionCategory>())
                }
            }
        }
    }

    /**
     * Loads "approved" categories from the local database. If that table is empty, it fetches from
     * the network, and loadCategories calls back here after syncing, without fetching again.
     */
    override fun filterLocalCategories(context: Context) {
        filterLocalCategories(context, true)
    }

    private fun filterLocalCategories(context: Context, fetchIfEmpty: Boolean) {
        val data = AppDataBase.getAppDatabase(context).captionDao().loadCaptionCategories("approved") as ArrayList<CaptionCategory>
        if (data.isNotEmpty() || !fetchIfEmpty) {
            // Walk backwards so removing an entry doesn't shift the ones still to be checked
            for (i in data.size - 1 downTo 0) {
                // A row survives only if its catId was fetched earlier in this process. If
                // Constants.captionCategories is empty, every row is dropped and the view gets an
                // empty list.
                if (Constants.captionCategories.none { it.catId == data[i].catId }) {
                    data.removeAt(i)
                }
            }
            // The view is only touched on the main thread, because this method is also reached
            // from the database sync callback.
            GlobalScope.launch(Dispatchers.Main) {
                mView?.showCaptionCategories(data)
            }
        } else {
            loadCategories(context)
        }
    }
}
