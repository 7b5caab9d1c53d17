/*
 * Supplies the purchase screen with a fixed list of featured tools, reads the available plans from
 * the backend and records a completed purchase for the locally stored user. Both network methods
 * launch on the IO dispatcher in GlobalScope, so their work is not tied to the screen's lifetime.
 * Their results reach the screen through methods on the NewIapActivity argument, not through the
 * attached view. A successful purchase switches off four ad flags held globally in Constants and
 * writes a plan type to Prefs.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.activity

import android.content.Context

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.CustomDialogs
import fenvolor.com.captionplus.utils.Prefs

class NewIapActivityPresenter : BaseMvpPresenterImpl<NewIapActivityContract.View>(),
    NewIapActivityContract.Presenter {

    /**
     * Builds six fixed entries, each a label and an image address, in display order; the context
     * argument is not read.
     */
    override fun loadTools(context: Context) {
        val customList: MutableList<CustomisedGenreList> = mutableListOf()
        customList.add(
            CustomisedGenreList(
                "Ad free",
                "https://cdn.example/ad_free.jpg"
            )
        )
        customList.add(
            CustomisedGenreList(
                "AI Camera",
                "https://cdn.example/ai_cemera.jpg"
            )
        )
        customList.add(
            CustomisedGenreList(
                "Nine Grid",
                "https://cdn.example/nine_grid.jpg"
            )
        )
        customList.add(
            CustomisedGenreList(
                "Square Layout",
                "https://cdn.example/square_layout.jpg"
            )
        )
        customList.add(
            CustomisedGenreList(
                "Story Templates",
                "https://cdn.example/story_templates.jpg"
            )
        )
        customList.add(
            CustomisedGenreList(
                "Stylish Fonts",
                "https://cdn.example/stylish_fonts.png"
            )
        )
        // The safe call means nothing is delivered when no view is attached.
        mView?.showFeaturedImgListData(customList)
    }


    override fun readPlans(context: NewIapActivity) {
        // The request and parsing run on an IO thread, and the plans reach queryAvaliableProducts
        // only when the response is non-null and marked as successful.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                try {
                    val appDatabase =
                        AppDataBase.getAppDatabase(context).captionDao().userDetails
                    // The request body asks for plans from offset 0 and carries an empty details
                    // object.
                    jsonObject.addProperty("offset", "0")
                    jsonObject.add("details", JsonObject())
                    val call = CaptionPlusClient.getInstance(context).readPlan(jsonObject)
                    val readPlan = ResponseHandler(call).handleResponse(context)
                    if (readPlan != null && readPlan.success) {
                        context.queryAvaliableProducts(readPlan.details)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun createUserPurchase(
        context: NewIapActivity,
        planOid: String,
        transactionId: String,
        productID: String,
        purchaseToken: String
    ) {
        // The request runs on an IO thread and sends the stored user's id and email together with
        // the transaction id, product id and purchase token.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                try {
                    val appDatabase = AppDataBase.getAppDatabase(context).captionDao()
                        .userDetails
                    val call = CaptionPlusClient.getInstance(context).createUserPurchase(
                        appDatabase.id,
                        "",
                        transactionId,
                        productID,
                        purchaseToken,
                        appDatabase.userEmail
                    )
                    val value = ResponseHandler(call).handleResponse(context)
                    if (value != null && value.success) {
                        // This block runs on an IO thread, so the flag changes, preference write
                        // and UI updates are posted to the main thread together.
                        context.runOnUiThread {
                            Constants.SHOW_INTERISTITIAL_AD = false
                            Constants.SHOW_COPY_REWARDED_AD = false
                            Constants.SHOW_STORY_REWARDED_AD = false
                            Constants.SHOW_POST_REWARDED_AD = false
                            Prefs.putString("planType", "all")
                            // The progress bar is hidden and the success sheet is shown only after
                            // the ad flags and plan type are set.
                            context.handleProgressBar(showProgressBar = false)
                            CustomDialogs.showSuccessInAppBottomSheetDialog(context)
                        }
                    } else {
                        // An unsuccessful response shows the server's message as a toast, using
                        // the application context.
                        CustomToast.getInstance()
                            .setCustomToast(context.applicationContext, value!!.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
