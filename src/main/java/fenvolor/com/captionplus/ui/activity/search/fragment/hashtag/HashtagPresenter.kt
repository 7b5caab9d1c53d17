/*
 * Fetches hashtag search results and related-tag suggestions off the main thread and passes the
 * outcomes to the attached view. Each method launches a GlobalScope coroutine on Dispatchers.IO,
 * wraps the response in a ResponseHandler, and switches to Dispatchers.Main for every view call.
 * mView is read only when a callback runs, so a null view turns those callbacks into no-ops.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.hashtag

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.InstagramApiClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config

class HashtagPresenter : BaseMvpPresenterImpl<HashtagContract.View>(), HashtagContract.Presenter {

    override fun searchHashtags(context: Context, searchTerm: String, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = CaptionPlusClient.getInstance(context)
                        .searchHashtag(searchTerm, offset, Config.getUserSelectedLang(context))
                val responseHandler = ResponseHandler(response)

                val pojo = responseHandler.handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    // A null pojo, an unsuccessful response and empty details all lead to
                    // noItemFound, so the view cannot tell a failed request from zero matches.
                    if (pojo == null || !pojo.success || pojo.details.isEmpty()) {
                        mView?.noItemFound()
                    } else {
                        // When loadMore is false, showHashtags is called; when it is true,
                        // updateList is called. The offset given to the search decides which
                        // results arrive.
                        if (!loadMore) {
                            mView?.showHashtags(pojo.details)
                        } else {
                            mView?.updateList(pojo.details)
                        }
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                // Errors other than NetworkException are logged and the view shows the same empty
                // state as an unsuccessful response.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noItemFound()
                }
            }
        }
    }

    override fun loadSuggestedHashtags(tags: List<String>,context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Tags are fetched one after another, and each non-empty result makes its own
                // showSuggestions call, so the view can get several lists. An exception on any tag
                // ends the loop and skips the remaining tags.
                for (tag in tags) {
                    val response = InstagramApiClient(context).getHashtagDetails(tag)
                    val responseHandler = ResponseHandler(response)
                    val pojo = responseHandler.handleResponse(context)

                    GlobalScope.launch(Dispatchers.Main) {
                        if (pojo != null && !pojo.graphql.hashtag.edgeHashtagToRelatedTags.edges.isEmpty())
                            mView?.showSuggestions(pojo.graphql.hashtag.edgeHashtagToRelatedTags.edges)
                    }
                }


            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noInternet()
                }
            } catch (e: Exception) {
                // Unlike searchHashtags, other errors here are only logged and no view callback is
                // made.
                e.printStackTrace()
            }
        }
    }
}
