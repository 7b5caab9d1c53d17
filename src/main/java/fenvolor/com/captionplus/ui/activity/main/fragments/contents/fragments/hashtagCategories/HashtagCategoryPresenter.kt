/*
 * Loads hashtag categories from the remote client, stores them in the local database, and shows
 * the view only the approved local categories that also came back from the server.
 * loadHashtagCategories runs on the IO dispatcher. On success it appends the results to the shared
 * Constants.hashtagCategories list and syncs them into the database, and the sync callback then
 * filters the local categories. filterLocalCategories reads the local categories first and asks
 * the server only when none are stored. Each failure branch still shows an empty list, and all
 * view updates are posted to the Main dispatcher.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.hashtagCategories

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.callbacks.SyncLocalDbCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.helper.SyncLocalDbHelper
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.model.HashtagCategoryPojo
import fenvolor.com.captionplus.model.SyncLocalDbPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

class HashtagCategoryPresenter : BaseMvpPresenterImpl<HashtagCategoryContract.View>(),
    HashtagCategoryContract.Presenter {

    override fun loadHashtagCategories(context: Context) {

        GlobalScope.launch(Dispatchers.IO) {

            try {

                val request = JsonObject()

                val requestInfo = JsonObject()
                // The country name is followed by ",all", so a name "India" gives "India,all".
                requestInfo.addProperty("hashcountry", Config.getCountryName(context) + ",all")

                request.add("details", requestInfo)

                // The offset is sent as the string "0", not as a number.
                request.addProperty("offset", "0")

                val response = CaptionPlusClient.getInstance(context).readHashtagCategory(request)

                val hashtagCategoryPojo: HashtagCategoryPojo? = ResponseHandler(response).handleResponse(context)

                if (hashtagCategoryPojo != null && hashtagCategoryPojo.success) {
                    // This shared list is what filterLocalCategories checks local rows against, so
                    // it must be filled before the sync callback runs.
                    Constants.hashtagCategories.addAll(hashtagCategoryPojo.details)

                    SyncLocalDbHelper().execute(SyncLocalDbPojo(null, hashtagCategoryPojo.details, null,
                            object : SyncLocalDbCallback {
                                override fun onDbSynced() {
                                    // Passing false here shows an empty result instead of fetching
                                    // again, which would otherwise repeat the load whenever the
                                    // database holds no approved categories.
                                    filterLocalCategories(context, false)
                                }
                            }, context))
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showHashcategories(ArrayList<HashtagCategory>())
                    }
                }
            }catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                    mView?.showHashcategories(ArrayList<HashtagCategory>())
                }
            }catch (e:Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showHashcategories(ArrayList<HashtagCategory>())
                }
            }
        }
    }

    override fun filterLocalCategories(context: Context) {
        filterLocalCategories(context, true)
    }

    private fun filterLocalCategories(context: Context, fetchIfEmpty: Boolean) {
        val filterList = AppDataBase.getAppDatabase(context).captionDao()
                .loadHashtagCategories("approved") as ArrayList<HashtagCategory>

        // For example, with fetchIfEmpty true and no approved rows it goes to the server, but with
        // false it shows the empty list.
        if (filterList.size != 0 || !fetchIfEmpty) {
            val size: Int = filterList.size
            // Drop local categories that are not among the loaded ones; walk backwards so removals don't shift unvisited items
            for (i in size - 1 downTo 0) {
                try {
                    // For example, local ids 1, 2 and 3 with loaded ids 2 and 3 leave 2 and 3. If
                    // nothing has been loaded yet, every local row is removed.
                    if (!Constants.hashtagCategories.any { it.hashcatId == filterList[i].hashcatId }) filterList.remove(filterList[i])
                } catch (exc: java.lang.IndexOutOfBoundsException) {
                    exc.printStackTrace()
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                mView?.showHashcategories(filterList)
            }
        } else {
            loadHashtagCategories(context)
        }
    }
}
