/*
 * Fetches hashtag lists and related-tag suggestions for a hashtag screen, then reports the results
 * to the attached view. Each method launches its work on the IO dispatcher and sends a request
 * through a remote client. It unwraps the reply with ResponseHandler and then switches to Main to
 * call the view. The view is reached through mView with safe calls, so results are dropped while
 * it is null. NetworkException leads to noInternet; other failures lead to noItemFound or are only
 * printed.
 */
package fenvolor.com.captionplus.ui.activity.hashtag

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.InstagramApiClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.HashTagPojo
import fenvolor.com.captionplus.model.InstagramHashtagPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class HashtagPresenter : BaseMvpPresenterImpl<HashtagContract.View>(), HashtagContract.Presenter {

    /**
     * loadMore chooses between showHashTags, which is called for a first load, and updateList,
     * which is called for a later page; offset is sent unchanged in the request body.
     */
    override fun loadHashTags(context: Context, categoryName: String, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val body = JsonObject()
                val details = JsonObject()
                // The country and status filters are fixed, so only the category name varies
                // between requests.
                details.addProperty("tag_country", "all")
                details.addProperty("tag_status", "approved")
                details.addProperty("tag_category_name", categoryName)

                body.add("details", details)
                body.addProperty("offset", offset)

                val client = CaptionPlusClient.getInstance(context)
                val caption = client.readHashtags(body)

                val handler = ResponseHandler(caption)
                val response: HashTagPojo? = handler.handleResponse(context)

                // View callbacks are posted to Main. A null response and a response whose success
                // is false both lead to noItemFound.
                GlobalScope.launch(Dispatchers.Main) {
                    if (response != null && response.success) {
                        when (loadMore) {
                            false -> mView?.showHashTags(response.details)
                            true -> mView?.updateList(response.details)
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
                // Any failure other than NetworkException is printed and reported to the view
                // as noItemFound.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noItemFound()
                }
            }
        }
    }


    /**
     * Unlike loadHashTags, failures other than NetworkException are only printed here, so the view
     * gets no callback for them.
     */
    override fun loadSuggestedHashtags(tags: String, context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                val client = InstagramApiClient(context)
                val test = client.getHashtagDetails(tags)

                val handler = ResponseHandler(test)
                val response: InstagramHashtagPojo? = handler.handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    // A null response or an empty related-tags list leaves the view untouched, so
                    // no empty suggestion list is ever shown.
                    if (response == null || response.graphql.hashtag.edgeHashtagToRelatedTags.edges.isEmpty()) {
                    } else {
                        mView?.showSuggestions(response.graphql.hashtag.edgeHashtagToRelatedTags.edges)
                    }
                }

            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
