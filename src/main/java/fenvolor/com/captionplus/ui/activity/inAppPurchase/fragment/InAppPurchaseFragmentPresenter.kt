/*
 * Presenter for the in-app purchase screen: it records a completed store purchase with the
 * backend, loads the plan list, builds a fixed list of featured tools, and checks whether the
 * user's plan is active. Each network method launches a GlobalScope coroutine on the IO
 * dispatcher, reads the stored user row from the local database, calls the remote client, and
 * casts the ResponseHandler result to the expected model. Successful purchases and plan checks
 * rewrite shared state: the ad flags and plan name list in Constants and the plan keys in Prefs.
 * createUserPurchase ends by calling checkPlanExpiry, which posts a sticky event so listeners
 * learn the plan state. NetworkException is shown as a toast, and other exceptions are only
 * printed.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CheckPlanExpiry
import fenvolor.com.captionplus.model.CreateUserPurchase
import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.model.InAppLoginCheckPlanPurchaseUpdateEvent
import fenvolor.com.captionplus.model.ReadPlan
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.CustomDialogs
import fenvolor.com.captionplus.utils.Prefs
import org.greenrobot.eventbus.EventBus

/**
 * mView comes from the base presenter and is used only by loadTools; the other methods call back
 * into the fragment passed to them.
 */
class InAppPurchaseFragmentPresenter : BaseMvpPresenterImpl<InAppPurchaseFragmentContract.View>(), InAppPurchaseFragmentContract.Presenter {

    override fun createUserPurchase(
        context: InAppPurchaseFragment,
        planOid: String,
        transactionId: String,
        productID: String,
        purchaseToken: String
    ) {
        // Database and network calls block, so they run on the IO dispatcher; UI work is posted
        // back with runOnUiThread below.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context.requireContext()).captionDao()
                    .getUserDetails()
                // User id and email come from the locally stored user row, and the second argument
                // is sent as an empty string.
                val response = CaptionPlusClient.getInstance(context.requireContext())
                    .createUserPurchase(
                        userDetails.id, "",
                        transactionId,
                        productID,
                        purchaseToken,
                        userDetails.userEmail
                    )
                // A null result means the handler produced no usable body, and the success flag
                // must also be true before the purchase is treated as recorded.
                val getResponse = ResponseHandler(response).handleResponse(context.requireContext()) as CreateUserPurchase?
                if (getResponse != null && getResponse.success) {
                    // Switched to the main thread because this block hides the progress bar, shows
                    // a dialog and refreshes the adapter.
                    context.requireActivity().runOnUiThread {
                        Constants.planNameTypeList.clear()
                        Constants.SHOW_INTERISTITIAL_AD = false
                        Constants.SHOW_COPY_REWARDED_AD = false
                        Constants.SHOW_STORY_REWARDED_AD = false
                        Constants.SHOW_POST_REWARDED_AD = false
                        // planType is set to "all" at once; the checkPlanExpiry call at the end
                        // overwrites it with the type of the first plan the server returns.
                        Prefs.putString("planType", "all")
                        context.handleProgressBar(false)
                        Prefs.putBoolean("isPlanPurchased", true)
                        // Until the plan check finishes, the list holds only the newly bought
                        // plan's name.
                        Constants.planNameTypeList.add(getResponse.details.planOid.planName!!)
                        CustomDialogs.showSuccessInAppBottomSheetDialog(context.requireActivity())
                        context.updateAdapterAfterPurchase()
                        // Re-reads the plan state from the server so Prefs, the ad flags and the
                        // sticky event match the backend.
                        checkPlanExpiry(context.requireContext())
                    }
                } else {
                    // The server message is shown; if the handler returned null, the !! throws
                    // here and the generic catch below only prints the trace.
                    CustomToast.getInstance()
                        .setCustomToast(
                            context.requireContext(),
                            getResponse!!.message
                        )
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context.requireContext(), e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds six fixed feature cards (title plus image URL) and hands them to the view; nothing is
     * shown if the view is detached.
     */
    override fun loadTools(context: Context) {
        val listFeaturedImg = ArrayList<CustomisedGenreList>()

        listFeaturedImg.add(
            CustomisedGenreList(
                "Ad free", "https://media.example/ad_free.jpg"
            )
        )
        listFeaturedImg.add(
            CustomisedGenreList(
                "AI Camera", "https://media.example/ai_cemera.jpg"
            )
        )
        listFeaturedImg.add(
            CustomisedGenreList(
                "Nine Grid", "https://media.example/nine_grid.jpg"
            )
        )
        listFeaturedImg.add(
            CustomisedGenreList(
               "Square Layout", "https://media.example/square_layout.jpg"
            )
        )
        listFeaturedImg.add(
            CustomisedGenreList(
                "Story Templates", "https://media.example/story_templates.jpg"
            )
        )
        listFeaturedImg.add(
            CustomisedGenreList(
                "Stylish Fonts", "https://media.example/stylish_fonts.png"
            )
        )
        mView?.showFeaturedImgListData(listFeaturedImg)
    }

    override fun readPlans(context: InAppPurchaseFragment) {

        // Results are passed to the fragment from this IO coroutine, not from the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val requestDetails = JsonObject()
                val details = JsonObject()

                AppDataBase.getAppDatabase(context.requireContext()).captionDao().getUserDetails()

                // The request body sent is {"offset":"0","details":{}}.
                requestDetails.addProperty("offset", "0")
                requestDetails.add("details", details)

                val response = CaptionPlusClient.getInstance(context.requireContext()).readPlan(
                    requestDetails
                )
                val getResponse = ResponseHandler(response).handleResponse(context.requireContext()) as ReadPlan?
                if (getResponse != null && getResponse.success) {
                    // The fragment receives the server's plan details to match them against store
                    // products.
                    context.queryAvaliableProducts(getResponse.details)
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context.requireContext(), e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Takes a plain Context, so it can run without the purchase fragment, as in the call at the
     * end of createUserPurchase.
     */
    override fun checkPlanExpiry(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val requestDetails = JsonObject()
                val details = JsonObject()
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                details.addProperty("user_oid", userDetails.id)
                details.addProperty("user_email", userDetails.userEmail)
                details.addProperty("offset", "0")
                requestDetails.add("details", details)
                // The server is asked with the user id, email and offset 0.
                val response = CaptionPlusClient.getInstance(context).validateTransaction(
                    userDetails.id, userDetails.userEmail, 0
                )
                val getResponse = ResponseHandler(response).handleResponse(context) as CheckPlanExpiry?
                if (getResponse != null && getResponse.success) {
                    Constants.planNameTypeList.clear()
                    Constants.SHOW_INTERISTITIAL_AD = false
                    Constants.SHOW_COPY_REWARDED_AD = false
                    Constants.SHOW_STORY_REWARDED_AD = false
                    Constants.SHOW_POST_REWARDED_AD = false
                    // Prefs keep only the first plan's type and name; with two plans returned,
                    // both names go into planNameTypeList but Prefs hold the first one's.
                    Prefs.putString("planType", getResponse.details[0].planOid.planType)
                    Log.d("REFFERAL 1 ", "SPLASH")
                    Prefs.putString("planTypeName", getResponse.details[0].planOid.planName)
                    getResponse.details.forEach {
                        Constants.planNameTypeList.add(it.planOid.planName!!)
                    }
                    Prefs.putBoolean("isPlanPurchased", true)
                    // Posted sticky so a subscriber that registers later still receives the latest
                    // state.
                    EventBus.getDefault()
                        .postSticky(InAppLoginCheckPlanPurchaseUpdateEvent(true))
                    // autoSelectedPlan is false when a plan exists and true in the branch below.
                    Prefs.putBoolean("autoSelectedPlan", false)
                } else {
                    Prefs.putString("planType", "")
                    Prefs.putString("planTypeName", "")
                    Prefs.putBoolean("isPlanPurchased", false)
                    Constants.SHOW_INTERISTITIAL_AD = true
                    Constants.SHOW_COPY_REWARDED_AD = true
                    Constants.SHOW_STORY_REWARDED_AD = true
                    Constants.SHOW_POST_REWARDED_AD = true
                    EventBus.getDefault()
                        .postSticky(InAppLoginCheckPlanPurchaseUpdateEvent(true))
                    Prefs.putBoolean("autoSelectedPlan", true)
                }
            } catch (e: NetworkException) {
                // Network failures show their localized message as a toast.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
