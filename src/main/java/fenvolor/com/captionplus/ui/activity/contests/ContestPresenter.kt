/*
 * Fetches contest lists and a short leaderboard for the attached view. Running and past contests
 * use the same request body and differ only in the status value. They are cached in shared lists
 * on Constants, so a later call finds a non-empty list and answers without a request. Each request
 * runs in a coroutine on the IO dispatcher, and view updates are posted through a new launch on
 * the Main dispatcher. A null mView drops the result. NetworkException shows a toast and other
 * exceptions are printed; only loadCaptioners also sends the view an empty list on failure.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.ContestPojo
import fenvolor.com.captionplus.model.LeaderboardPojo
import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

class ContestPresenter : BaseMvpPresenterImpl<ContestContract.View>(), ContestContract.Presenter {

    override fun loadRunningContests(fragmentActivity: FragmentActivity) {
        // The emptiness check runs before the launch, so a second call made while the first
        // request is still running also finds the list empty and starts its own request.
        if (Constants.runningContests.isEmpty())
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val runningContests: ContestPojo?

                    val contestDetails = JsonObject()
                    contestDetails.addProperty("status", "approved")
                    // The country value is the result of Config.getCountryName with ",all"
                    // appended, so a name of "India" is sent as "India,all".
                    contestDetails.addProperty("country", Config.getCountryName(fragmentActivity) + ",all")

                    val jsonObject = JsonObject()
                    jsonObject.add("details", contestDetails)

                    val contestApiCall = CaptionPlusClient.getInstance(fragmentActivity).readContest(jsonObject)
                    // If handleResponse returns null or success is false, the cache is left
                    // unchanged and the view still receives the cached list, which may be empty.
                    runningContests = ResponseHandler(contestApiCall).handleResponse(fragmentActivity)
                    GlobalScope.launch(Dispatchers.Main) {
                        runningContests?.let {
                            if (it.success) {
                                // Clearing before addAll replaces the cache instead of appending
                                // to it. Here the shared list is changed on the Main dispatcher.
                                Constants.runningContests.clear()
                                Constants.runningContests.addAll(it.contestData)
                            }
                        }
                        mView?.showRunningContest(Constants.runningContests)
                    }
                } catch (e: NetworkException) {
                    // Here the toast is shown from the IO coroutine, and no view callback is made
                    // after this exception.
                    CustomToast.getInstance().setCustomToast(fragmentActivity, e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        else
            mView?.showRunningContest(Constants.runningContests)
    }

    override fun loadPastContests(fragmentActivity: FragmentActivity) {
        if (Constants.pastContests.isEmpty())
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val pastContests: ContestPojo?

                    val contestDetails = JsonObject()
                    contestDetails.addProperty("status", "completed")
                    contestDetails.addProperty("country", Config.getCountryName(fragmentActivity) + ",all")

                    val jsonObject = JsonObject()
                    jsonObject.add("details", contestDetails)

                    val contestApiCall = CaptionPlusClient.getInstance(fragmentActivity).readContest(jsonObject)
                    pastContests = ResponseHandler(contestApiCall).handleResponse(fragmentActivity)
                    // Unlike the running-contests path, the shared list is updated on the IO
                    // dispatcher before the view update is posted.
                    pastContests?.let {
                        if (it.success) {
                            Constants.pastContests.clear()
                            Constants.pastContests.addAll(it.contestData)
                        }
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showPastContests(Constants.pastContests)
                    }
                } catch (e: NetworkException) {
                    CustomToast.getInstance().setCustomToast(fragmentActivity, e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        else
            mView?.showPastContests(Constants.pastContests)
    }

    /**
     * Nothing is cached here: each call reads the stored user from the local database and requests
     * the leaderboard from offset "0".
     */
    override fun loadCaptioners(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val captioners: LeaderboardPojo?

                val userDetails =
                    AppDataBase.getAppDatabase(context).captionDao().userDetails

                val jsonObject = JsonObject()
                jsonObject.addProperty("offset", "0")
                jsonObject.addProperty("user_id", userDetails.userId)

                val captionersRequest = CaptionPlusClient.getInstance(context).readLeaderboard(jsonObject)
                captioners = ResponseHandler(captionersRequest).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // Every branch ends in one showCaptioners call, and it gets an empty list when
                    // the response is null, unsuccessful or has no users.
                    if (captioners != null && captioners.success) {
                        if (!captioners.userDetails.isEmpty()) {
                            val filteredList = arrayListOf<UserLeaderBoardModel>()

                            // One account is left out of the shown captioners, and at most three are shown
                            captioners.userDetails.forEach {
                                if (it.userGid != "100000000000000000000") filteredList.add(it)
                            }
                            // With five users, one of them excluded, four remain and subList(0, 3)
                            // passes the first three. With two remaining, both are passed. subList
                            // returns a view backed by filteredList.
                            mView?.showCaptioners(if (filteredList.size > 3) filteredList.subList(0, 3) else filteredList)
                        } else mView?.showCaptioners(listOf())
                    } else mView?.showCaptioners(listOf())
                }
            } catch (e: NetworkException) {
                // On a network failure the toast and an empty list are both posted to the Main
                // dispatcher, so the view still receives a result.
                GlobalScope.launch(Dispatchers.Main) {
                    CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
                    mView?.showCaptioners(listOf())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other failure, including the database read, also gives the view an empty
                // list after the stack trace is printed.
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showCaptioners(listOf())
                }
            }
        }
    }

}
