/*
 * Loads one contest for the details screen and shares a contest as a link. Loading shows a
 * progress dialog, then runs the request on the IO dispatcher. It passes a successful result to
 * the view on the UI thread. It then dismisses the dialog on the main dispatcher after any outcome
 * of the request. Sharing asks Firebase Dynamic Links for a short link and always ends in an
 * ACTION_SEND intent, with the link on success and without it on failure.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.firebase.DynamicLinkCreator
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.ContestPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.ui.dialogs.ProgressDialog
import fenvolor.com.captionplus.utils.Config

class ContestDetailsPresenter : BaseMvpPresenterImpl<ContestDetailsContract.View>(),
    ContestDetailsContract.Presenter {

    override fun loadContestById(fragmentActivity: FragmentActivity, contestId: String) {
        try {

            // The dialog is shown under the tag "progressDialog", and the dismissal below looks it
            // up by the same tag, so both strings must match.
            Config.showDialogFragment(fragmentActivity, ProgressDialog(), "progressDialog")
            GlobalScope.launch(Dispatchers.IO) {
                try {
                // The request body nests the id under "details", for example
                // {"details":{"contest_id":"42"}}.
                val jsonObject = JsonObject()
                val details = JsonObject()
                details.addProperty("contest_id", contestId)
                jsonObject.add("details", details)
                val response = CaptionPlusClient.getInstance(fragmentActivity)!!.readContest(jsonObject)
                val contestPojo: ContestPojo?
                    = ResponseHandler(response!!).handleResponse(fragmentActivity)
                // The view is updated only on the UI thread. A null pojo or a false success flag
                // leaves the view unchanged and shows no message.
                fragmentActivity.runOnUiThread {
                    if (contestPojo != null && contestPojo.success)
                        mView?.showLoadedContest(contestPojo.contestData)
                }
                } catch (exp: NetworkException) {
                    fragmentActivity.runOnUiThread {
                        CustomToast.getInstance().setCustomToast(fragmentActivity, exp.localizedMessage)
                    }
                } catch (exp: Exception) {
                    exp.printStackTrace()
                }

                // This sits after the try/catch, so the dialog is dismissed whichever branch ran.
                // Main is used because fragment transactions need the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    Config.dismissFragment(fragmentActivity, "progressDialog")
                }
            }
        } catch (exp: NetworkException) {
            CustomToast.getInstance().setCustomToast(fragmentActivity, exp.localizedMessage)

        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    override fun shareContest(context: Context, contest: Contest) {

        // The toast appears at once because the short link is built asynchronously and the share
        // intent only starts later, in a listener.
        mView?.showToast("Sharing...")
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(
            (Uri.parse(
                DynamicLinkCreator().buildDynamicLinkForContest(
                    contest.contestId,
                    contest.contestImgApp
                )
            ))
        ).buildShortDynamicLink().addOnSuccessListener {
                // On success the shortened link is appended to the share text.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Show your writing skills to 3 million + readers NOW with this contest -\n${contest.contestName} on CaptionPlus app and stand a chance to get featured. Here’s the link to participate -\n\n${it.shortLink}"
                )
                intent.type = "text/plain"
                context.startActivity(intent)
            }.addOnFailureListener {
                // If the short link cannot be built, the same text is shared without a link, so
                // sharing still goes ahead.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Show your writing skills to 3 million + readers NOW with this contest -\n${contest.contestName} on CaptionPlus app and stand a chance to get featured."
                )
                intent.type = "text/plain"
                context.startActivity(intent)

            }
    }
}
