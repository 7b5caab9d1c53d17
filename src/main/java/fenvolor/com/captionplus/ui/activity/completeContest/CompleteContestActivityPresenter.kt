/*
 * Presenter for the completed-contest screen. Each load method builds a Gson JsonObject request
 * body and calls a client on Dispatchers.IO inside GlobalScope. It passes the response through
 * ResponseHandler, then hands the result to the activity or to mView on the main thread. Languages
 * and caption categories are kept in shared mutable lists on Constants, which are cleared and
 * refilled after each successful load. Submission reads the stored user from the local database,
 * posts the caption and, on success, reloads the contest captions from offset zero. validateInput
 * runs synchronously, while checkProfanity is a suspend function that must be called from a
 * coroutine.
 */
package fenvolor.com.captionplus.ui.activity.completeContest

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.AzureApiClient
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class CompleteContestActivityPresenter : BaseMvpPresenterImpl<CompleteContestActivityContract.View>(),
    CompleteContestActivityContract.Presenter {

    /**
     * Requests only languages whose lang_status is "approved". On success it replaces
     * Constants.languageList and passes that list to context.showLanguageList. A NetworkException
     * shows a toast with its message, and any other exception shows a fixed text.
     */
    override fun loadLanguages(context: CompleteContestActivity) {
        Log.d("lang ", " out language ")
        GlobalScope.launch(Dispatchers.IO) {
            try {
                Log.d("lang ", "if load language ")
                val rootObject = JsonObject()
                val detailsObject = JsonObject().apply {
                    addProperty("lang_status", "approved")
                }
                rootObject.add("details", detailsObject)
                val response = CaptionPlusClient.getInstance(context).readLanguages((rootObject))
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo != null && pojo.success) {
                        Log.d("lang ", "in load language ")
                        // Clearing before addAll makes a repeated load replace the list instead of
                        // appending to it. Because the list lives on Constants, every other reader
                        // sees the new contents.
                        Constants.languageList.clear()
                        Constants.languageList.addAll(pojo.langData)
                        context.showLanguageList(Constants.languageList)
                    }
                }
            } catch (ee: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ee.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
                CustomToast.getInstance().setCustomToast(context, "Failed to load languages")
            }
        }
    }

    /**
     * Asks for categories of country "all" from offset "0", with the offset sent as a string.
     * Results are reported through mView rather than context, so nothing is shown while mView is
     * null. A NetworkException triggers showNoInternet on the main thread, and other exceptions
     * are only printed.
     */
    override fun loadCaptionCategories(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val rootObject = JsonObject()
                val detailsObject = JsonObject().apply {
                    addProperty("country", "all")
                }
                rootObject.add("details", detailsObject)
                rootObject.addProperty("offset", "0")
                val response =
                    CaptionPlusClient.getInstance(context).readCaptionCategories(rootObject)
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo != null && pojo.success) {
                        Constants.captionCategories.clear()
                        Constants.captionCategories.addAll(pojo.categoryData)
                        mView?.showCategories()
                    }
                }
            } catch (ee: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoInternet() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a body shaped like {"details":{"country":<from
     * Config>,"category":{"_id":categoryOid}}}. Both a null response and an unsuccessful one yield
     * an empty list, so the view is cleared in either case. Exceptions are only printed and leave
     * the view unchanged.
     */
    override fun loadSubcategories(context: CompleteContestActivity, categoryOid: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val rootObject = JsonObject()
                val detailsObject = JsonObject().apply {
                    addProperty("country", Config.getCountryName(context))
                }
                val categoryObject = JsonObject().apply {
                    addProperty("_id", categoryOid)
                }
                detailsObject.add("category", categoryObject)
                rootObject.add("details", detailsObject)
                val response =
                    CaptionPlusClient.getInstance(context).readCaptionSubcategories(rootObject)
                val pojo =
                    ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo != null && pojo.success) {
                        context.showSubcategories(pojo.subcategoryData)
                    } else {
                        context.showSubcategories(listOf())
                    }
                }
            } catch (ee: NetworkException) {
                ee.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The offset is sent as a string. When loadMore is false, the list is replaced through
     * showCaptions; when it is true, the page is appended through updateList. A null or
     * unsuccessful response calls noItemFound, even for a load-more page.
     */
    override fun loadCaptions(
        context: CompleteContestActivity,
        contestId: String,
        offset: Int,
        loadMore: Boolean
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val rootObject = JsonObject()
                val detailsObject = JsonObject().apply {
                    addProperty("contest", contestId)
                }
                rootObject.addProperty("offset", offset.toString())
                rootObject.add("details", detailsObject)
                rootObject.addProperty("contributed_by", "ugc")
                rootObject.addProperty("lang", "Hindi,English")
                // When planType equals "all", the ad-free endpoint is used. Any other stored value
                // goes to the standard endpoint.
                val response = if (Prefs.getString("planType").contentEquals("all")) {
                    CaptionPlusClient.getInstance(context).readContestCompleteCaption_AdFree(rootObject)
                } else CaptionPlusClient.getInstance(context).readContestCompleteCaption(rootObject)
                val captionPojo =
                    ResponseHandler(response).handleResponse(context)

                // Uses runOnUiThread rather than a Main-dispatcher launch, so the view callbacks
                // still run on the UI thread.
                context.runOnUiThread {
                    if (captionPojo != null && captionPojo.success) {
                        if (!loadMore) {
                            context.showCaptions(captionPojo.captionData)
                        } else {
                            context.updateList(captionPojo.captionData)
                        }
                    } else {
                        context.noItemFound()
                    }
                }
            } catch (ee: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ee.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when the response holds a non-empty terms list. A null response, or a null
     * or empty terms list, returns false. Nothing is caught here, so client exceptions reach the
     * calling coroutine.
     */
    override suspend fun checkProfanity(text: String, context: Context): Boolean {
        val response = AzureApiClient.getInstance(context).checkProfanity(text)
        val profanityCheckResponse = ResponseHandler(response).handleResponse(context)
        return if (profanityCheckResponse != null) {
            !profanityCheckResponse.terms.isNullOrEmpty()
        } else {
            false
        }
    }

    override fun submitContribution(
        context: CompleteContestActivity,
        contestId: String?,
        caption: String?,
        language: String,
        category: CaptionCategory,
        subcategory: SubcategoryData?,
        instaLink: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val rootObject = JsonObject()
                // The user row is read from the database inside the IO coroutine, so this lookup
                // does not run on the main thread. Its userGid and userDp fill the contributor
                // fields.
                val userDetailData: UserModel =
                    AppDataBase.getAppDatabase(context)
                        .captionDao().userDetails
                // A null or empty caption leaves the "caption" field out of the body entirely.
                if (caption != null && caption.isNotEmpty()) {
                    rootObject.addProperty("caption", caption)
                }
                rootObject.addProperty("category_oid", category._id)
                rootObject.addProperty("category_name", category.catName)
                rootObject.addProperty("country", Config.getCountryName(context))
                // Every "@" is removed before sending, so "@name" becomes "name".
                rootObject.addProperty("contributor_link", instaLink.replace("@", ""))
                rootObject.addProperty("contributor", userDetailData.userGid)
                rootObject.addProperty("contributor_identity", userDetailData.userDp)
                // contest_id is added only when contestId is non-null.
                contestId?.let { rootObject.addProperty("contest_id", it) }
                rootObject.addProperty("lang", language)
                rootObject.addProperty("status", "pending")
                // The subcategory fields and optype "Add" are included only when a subcategory was
                // chosen. Without one, the body carries the category alone.
                if (subcategory != null) {
                    rootObject.addProperty("sub_category_oid", subcategory.id)
                    rootObject.addProperty("sub_category_name", subcategory.subcatName)
                    rootObject.addProperty("optype", "Add")
                }
                val response =
                    CaptionPlusClient.getInstance(context).createCaptionCompletion(rootObject)
                val completeContest = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (completeContest != null && completeContest.success) {
                        context.onSuccessSubmission()
                        // After a successful submission, captions are reloaded from offset 0 with
                        // loadMore false, so the list is rebuilt rather than appended. When
                        // contestId is null, no reload happens.
                        contestId?.let { loadCaptions(context, it, 0, false) }
                    } else {
                        // The server's message is used when the response carries one; otherwise
                        // the fixed fallback text is shown.
                        context.onSubmissionFailed(completeContest?.message ?: "Something went wrong, please try again")
                    }
                }
            } catch (ee: NetworkException) {
                // Other exceptions are only printed, which leaves the activity without a success
                // or failure callback.
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoInternet() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Checks language, then category, then instaLink, then caption. It stops at the first failure,
     * shows a snackbar for it and returns false. A null caption passes, consistent with
     * submitContribution omitting a null caption from the body.
     */
    override fun validateInput(
        context: Activity,
        caption: String?,
        language: String?,
        category: CaptionCategory?,
        instaLink: String
    ): Boolean {
        if (language == null) {
            CustomSnackbar.make("Please select language", context)
            return false
        }
        if (category == null) {
            CustomSnackbar.make("Please select category", context)
            return false
        }
        // trim means a link made only of spaces also fails. This case opens the editable-profile
        // snackbar instead of a plain message.
        if (instaLink.trim().isEmpty()) {
            CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", context)
            return false
        }
        // Only an empty string fails this check. A caption of " " passes because isEmpty does not
        // trim.
        if (caption != null && caption.isEmpty()) {
            CustomSnackbar.make("Please enter some words", context)
            return false
        }
        return true
    }
}
