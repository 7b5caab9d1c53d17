/*
 * Loads leaderboard pages and the stored user's rank from the remote client and hands the results
 * to the attached view. Each load method runs its request on Dispatchers.IO, turns the response
 * into a result through ResponseHandler, then switches to Dispatchers.Main before calling the
 * view. Every view call goes through mView?, so nothing is shown when no view is attached. A
 * NetworkException always leads to showNoInternet, while other exceptions are printed, and only
 * loadAllUsers then reports noDataFound.
 */
package fenvolor.com.captionplus.ui.activity.leaderboard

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

class LeaderBoardPresenter : BaseMvpPresenterImpl<LeaderBoardContract.View>(),
    LeaderBoardContract.Presenter {

    override fun loadCurrentUserScore(context: Context) {
        // The stored user is read on the caller's thread before the coroutine starts, and its
        // userId identifies this request.
        val currentUserDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("user_id", currentUserDetails.userId)
                // Offset "0" asks for the first page; this method uses only the user's own entry
                // and yourRank from that response.
                jsonObject.addProperty("offset", "0")
                val response = CaptionPlusClient.getInstance(context).readLeaderboard(jsonObject)
                val leaderboardPojo =
                    ResponseHandler(response).handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    // Comparing success with true makes a null success count as failure, just like
                    // a null result.
                    if (leaderboardPojo != null && leaderboardPojo.success == true) {
                        val currentUserDetails = leaderboardPojo.userOwnDetails
                        mView?.showCurrentUserScore(currentUserDetails!!, leaderboardPojo.yourRank)
                    }
                }
            } catch (e: NetworkException) {
                // The view is only touched on Main, so even the no-internet case switches
                // dispatchers first.
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (e: Exception) {
                // Other failures are printed and the view is not told anything.
                e.printStackTrace()
            }
        }
    }

    override fun loadAllUsers(context: Context, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                // The caller's paging position is sent as a string.
                jsonObject.addProperty("offset", offset.toString())
                val response = CaptionPlusClient.getInstance(context).readLeaderboard(jsonObject)
                val leaderboardPojo =
                    ResponseHandler(response).handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    if (leaderboardPojo != null && leaderboardPojo.success == true) {
                        // Excludes one account from the leaderboard
                        val filteredList = leaderboardPojo.userDetails.filter { it.userGid != "105960537374861394181" }
                        // With loadMore false the page goes to showUsers, otherwise to
                        // updateUserList.
                        if (!loadMore) {
                            mView?.showUsers(filteredList)
                        } else {
                            mView?.updateUserList(filteredList)
                        }
                    } else {
                        // A null or unsuccessful result is reported as no data.
                        mView?.noDataFound()
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Unlike the other load methods, any other failure here also reports noDataFound.
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noDataFound()
                }
            }
        }
    }

    override fun loadRank(context: Context) {
        val currentUserDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = CaptionPlusClient.getInstance(context)
                    .readUserRank(currentUserDetails.userId)
                val readUserRank = ResponseHandler(response).handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    if (readUserRank != null && readUserRank.success == true) {
                        // yourRank is converted to Long before it reaches showUserRank.
                        mView?.showUserRank(readUserRank.yourRank.toLong())
                    }
                }
            } catch (exception: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }


}
