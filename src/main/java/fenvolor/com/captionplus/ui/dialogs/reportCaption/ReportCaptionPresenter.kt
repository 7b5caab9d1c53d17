/*
 * Fetches report categories and submits caption reports for a dialog view, running each network
 * call on the IO dispatcher and passing results to the view on the main dispatcher. Categories are
 * cached in Constants.reportTypes after the first successful load, so later calls answer from
 * memory. Both methods launch in GlobalScope and return at once; the view hears back only through
 * mView, and a null mView drops the callback.
 */
package fenvolor.com.captionplus.ui.dialogs.reportCaption

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class ReportCaptionPresenter : BaseMvpPresenterImpl<ReportCaptionContract.View>(),
        ReportCaptionContract.Presenter {

    override fun loadReportTypes(context: Context) {

        // With an empty cache a request is started; otherwise the cached list goes straight to the
        // view on the calling thread.
        if(Constants.reportTypes.isEmpty()) {

            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val response = CaptionPlusClient.getInstance(context).reportTypes()
                    val reportTypes = ResponseHandler(response).handleResponse(context)
                    GlobalScope.launch(Dispatchers.Main) {
                        // A null or unsuccessful response leaves the view without any callback.
                        if (reportTypes != null && reportTypes.success) {
                            // Cache the categories so later dialogs skip the request
                            if (Constants.reportTypes.isEmpty()) {
                                Constants.reportTypes.addAll(reportTypes.types)
                            }
                            mView?.showReportCategories(reportTypes.types)
                        }
                    }
                } catch (e: NetworkException) {
                    // Only NetworkException reaches the view here; any other exception is just
                    // printed.
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showNoInternet()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        else {
            mView?.showReportCategories(Constants.reportTypes)
        }
    }

    override fun submitReport(context: Context, selectedType: String, captionOid: String) {

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = CaptionPlusClient.getInstance(context).reportCaption(captionOid, selectedType)
                val data = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // A null result and success set to false both count as a failed report.
                    if (data != null && data.success) {
                        mView?.onReportSuccess()
                    }
                    else {
                        mView?.onReportFailed()
                    }
                }
            } catch (e: NetworkException) {
                mView?.showNoInternet()
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Any error other than NetworkException is passed to the view as a failed report.
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.onReportFailed()
                }
            }
        }
    }
}
