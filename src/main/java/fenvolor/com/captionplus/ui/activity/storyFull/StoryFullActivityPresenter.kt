/*
 * Loads stories from the remote client on an IO coroutine and then reports back to the attached
 * view on the main thread. Both loaders build the same JSON body, a "details" object plus an
 * "offset", and send it through readStories. loadStory keeps its results in the shared
 * Constants.storyList. loadStoryById hands its results straight to the view. A NetworkException
 * leads to noInternet, while any other failure, or an unsuccessful or null result, leads to
 * noItemFound.
 */
package fenvolor.com.captionplus.ui.activity.storyFull

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.NewStoryPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import retrofit2.Response

class StoryFullActivityPresenter : BaseMvpPresenterImpl<StoryFullActivityContract.View>(), StoryFullActivityContract.Presenter {
    /**
     * With loadMore false, the shared list is replaced by this page; with true, the page is
     * appended after the stories already held. The offset is sent unchanged.
     */
    override fun loadStory(context: Context, storyId: String, offset: Int, loadMore: Boolean, includeCountry: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                // An empty storyId leaves the key out, so the body can be
                // {"details":{},"offset":0}.
                if (storyId.isNotEmpty()) {
                    details.addProperty("story_id", storyId)
                }
                if (includeCountry) {
                    details.addProperty("country", Config.getCountryName(context))
                }
                jsonObject.add("details", details)
                jsonObject.addProperty("offset", offset)
                val captionPlusClient: CaptionPlusClient = CaptionPlusClient.getInstance(context)
                val response: Response<NewStoryPojo> = captionPlusClient.readStories(jsonObject)
                // The result may be null. That case is treated like success == false and shows
                // noItemFound.
                val storyPojo: NewStoryPojo? = ResponseHandler(response).handleResponse(context)
                // In this code the shared list is only changed inside these main-thread blocks,
                // the same thread on which the view is told to redraw.
                GlobalScope.launch(Dispatchers.Main) {
                    if (storyPojo != null && storyPojo.success) {
                        // A first load clears old stories before adding, so results from an
                        // earlier query do not mix with the new ones.
                        if (!loadMore) {
                            Constants.storyList.clear()
                            Constants.storyList.addAll(storyPojo.details)
                            mView?.showStories()
                        } else {
                            Constants.storyList.addAll(storyPojo.details)
                            mView?.updateList()
                        }
                    } else {
                        mView?.noItemFound()
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noItemFound()
                }
            }
        }
    }

    /**
     * Always asks for offset 0 and never sends a country. It leaves Constants.storyList untouched.
     */
    override fun loadStoryById(context: Context, storyId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                if (storyId.isNotEmpty()) {
                    details.addProperty("story_id", storyId)
                }
                jsonObject.add("details", details)
                jsonObject.addProperty("offset", 0)
                val captionPlusClient: CaptionPlusClient = CaptionPlusClient.getInstance(context)
                val response: Response<NewStoryPojo> = captionPlusClient.readStories(jsonObject)
                val storyPojo: NewStoryPojo? = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (storyPojo != null && storyPojo.success) {
                        mView?.showStoryById(storyPojo.details)
                    } else {
                        mView?.noItemFound()
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noItemFound()
                }
            }
        }
    }
}
