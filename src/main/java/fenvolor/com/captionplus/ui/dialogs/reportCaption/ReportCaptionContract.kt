/*
 * Defines the report round trip: the presenter loads the report types and submits one for a
 * caption id, and it answers through the view's showReportCategories, onReportSuccess or
 * onReportFailed.
 */
package fenvolor.com.captionplus.ui.dialogs.reportCaption

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ReportCaptionContract {

    interface View : BaseMvpView{
        fun showReportCategories(reportTypes: List<String>)
        fun onReportSuccess()
        fun onReportFailed()
    }

    interface Presenter : BaseMvpPresenter<View>{
        fun loadReportTypes(context: Context)
        fun submitReport(context: Context, selectedType: String, captionOid: String)
    }

}
