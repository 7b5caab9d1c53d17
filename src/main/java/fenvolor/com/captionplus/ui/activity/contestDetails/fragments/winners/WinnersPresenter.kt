/*
 * Fetches the caption behind each winner of a contest and hands it to the winners view. Both load
 * methods take the same path: in an IO coroutine they loop over contest.winners, send one read
 * request per caption id, pass the response through ResponseHandler, then switch to the main
 * thread to pair the winner's comment with the first returned caption as a WinnerPojo. The two
 * methods differ only in the endpoints they call. They share the isRecyclerSet flag, so the first
 * caption delivered by either method goes to showWinners and each later one to notifyList.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.winners

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.WinnerPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Prefs

class WinnersPresenter: BaseMvpPresenterImpl<WinnersContract.View>(), WinnersContract.Presenter {

    /**
     * Set once the first WinnerPojo reaches the view and never cleared here, so it holds across
     * calls to both load methods on the same presenter.
     */
    private var isRecyclerSet = false

    /**
     * Returns at once; the work runs in GlobalScope, not tied to the view's lifecycle, so if mView
     * is null when a result arrives the ?. call drops it.
     */
    override fun loadWinnerDetails(contest: Contest, context: Context) {
        GlobalScope.launch(Dispatchers.IO) {

            try {

                // With no winners nothing is requested and the view is never called.
                if (contest.winners.isEmpty())
                    return@launch

                for (i in contest.winners.indices) {

                    // The request body nests the id under "details"; a winner with captionId 7
                    // gives {"details":{"caption_id":7}}.
                    val jsonPayload = JsonObject()
                    val jsonObject = JsonObject()
                    jsonObject.apply {
                        addProperty("caption_id", contest.winners[i].captionId)
                    }
                    jsonPayload.add("details", jsonObject)

                    // Runs inside the IO coroutine, so winners are requested one after another,
                    // each request finishing before the next winner's is sent.
                    val response = CaptionPlusClient.getInstance(context).readCaption(jsonPayload)

                    // A null, unsuccessful or empty response skips only this winner, and the loop goes
                    // on.
                    val captionResponse = ResponseHandler(response).handleResponse(context)

                    // Each launch captures this iteration's i and captionResponse, so it builds
                    // the WinnerPojo for its own winner.
                    GlobalScope.launch(Dispatchers.Main) {

                        if(captionResponse != null && captionResponse.success && captionResponse.captionData.isNotEmpty()) {
                            // Only captionData[0] is used; any further captions in the response
                            // are ignored.
                            if (!isRecyclerSet) {
                                mView?.showWinners(
                                    WinnerPojo(contest.winners[i].comment, captionResponse.captionData[0])
                                )
                                isRecyclerSet = true
                            } else {
                                mView?.notifyList(
                                    WinnerPojo(contest.winners[i].comment, captionResponse.captionData[0])
                                )
                            }
                        }

                    }

                }

            } catch (e: NetworkException) {
                // A NetworkException thrown while loading any winner ends the loop, so later
                // winners are not loaded; the toast shows the exception's message.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                // Any other exception is only printed, and it too stops the remaining winners.
                e.printStackTrace()
            }
        }
    }

    /**
     * Same flow as loadWinnerDetails, but reads through the contest-complete endpoints, picked by
     * the saved planType.
     */
    override fun loadCaptionCompleteWinnerDetails(contest: Contest, context: Context) {
        GlobalScope.launch(Dispatchers.IO) {

            try {

                if (contest.winners.isEmpty())
                    return@launch

                for (i in contest.winners.indices) {

                    val jsonPayload = JsonObject()
                    val jsonObject = JsonObject()
                    jsonObject.apply {
                        addProperty("caption_id", contest.winners[i].captionId)
                    }
                    jsonPayload.add("details", jsonObject)

                    // Users on the "all" plan read captions from the ad-free endpoint
                    val response = if(!Prefs.getString("planType").contentEquals("all"))
                        // Any saved planType other than "all" uses this standard endpoint.
                        CaptionPlusClient.getInstance(context).readContestCompleteCaption(jsonPayload)
                    else
                        CaptionPlusClient.getInstance(context).readContestCompleteCaption_AdFree(jsonPayload)

                    val captionResponse = ResponseHandler(response).handleResponse(context)

                    GlobalScope.launch(Dispatchers.Main) {

                        if(captionResponse != null && captionResponse.success && captionResponse.captionData.isNotEmpty()) {
                            if (!isRecyclerSet) {
                                mView?.showWinners(
                                    WinnerPojo(contest.winners[i].comment, captionResponse.captionData[0])
                                )
                                // Because this flag is shared, once either method has shown a
                                // winner, every later result from both methods goes to notifyList
                                // instead of showWinners.
                                isRecyclerSet = true
                            } else {
                                mView?.notifyList(
                                    WinnerPojo(contest.winners[i].comment, captionResponse.captionData[0])
                                )
                            }
                        }

                    }

                }

            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
