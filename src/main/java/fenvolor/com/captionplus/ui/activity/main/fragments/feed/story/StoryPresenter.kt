/*
 * Fetches a page of stories from the remote client on an IO coroutine and hands the result to the
 * attached view on the main thread. Both methods follow the same path: call the client, pass the
 * response through ResponseHandler, then pick one view callback. A network failure goes to
 * noInternet. An empty result or any other failure goes to noItemFound for listing and to
 * noSearchFound for search.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.story

import android.content.Context

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config

/**
 * Every view call goes through mView with a safe call, so results are dropped when no view is
 * attached.
 */
class StoryPresenter : BaseMvpPresenterImpl<StoryContract.View>(), StoryContract.Presenter {

    /**
     * The request body is an empty "details" object plus the offset, for example
     * {"details":{},"offset":20}.
     */
    override fun loadStories(context: Context, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                jsonObject.add("details", JsonObject())
                jsonObject.addProperty("offset", offset)
                val response = CaptionPlusClient.getInstance(context).readStories(jsonObject)
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    when {
                        // Success needs a non-null pojo, a true success flag and non-empty
                        // details. A successful but empty page, such as a load-more past the last
                        // story, therefore also reports noItemFound.
                        pojo != null && pojo.success && pojo.details.isNotEmpty() -> {
                            // With loadMore true, updateStories gets the page; otherwise
                            // showStories does.
                            if (loadMore)
                                mView?.updateStories(pojo.details)
                            else
                                mView?.showStories(pojo.details)
                        }

                        else -> {
                            mView?.noItemFound()
                        }
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                // Any other failure is printed and shown as no items.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noItemFound()
                }
            }
        }
    }

    /**
     * Passes the term, offset and the user's selected language straight to searchStory rather than
     * building a JSON body.
     */
    override fun searchStories(context: Context, searchTerm: String, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = CaptionPlusClient.getInstance(context)
                    .searchStory(searchTerm,offset,Config.getUserSelectedLang(context))
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    when {
                        pojo != null && pojo.success && pojo.details.isNotEmpty() -> {
                            if (loadMore)
                                mView?.updateStories(pojo.details)
                            else
                                mView?.showStories(pojo.details)
                        }

                        else -> {
                            mView?.noSearchFound()
                        }
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                // Failures other than network errors end the same way as an empty search.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noSearchFound()
                }
            }
        }
    }

}
