/*
 * Declares the view and presenter roles for the toolbox screen: the presenter loads tools and
 * opens links, and hands the list back to the view through showListData.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

import android.app.Activity
import android.content.Context

import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ToolboxContract {


    interface View : BaseMvpView {


        fun showListData(tools: List<ToolboxPojo.Toolbox>)

    }

    interface Presenter : BaseMvpPresenter<View> {

        fun openBrowser(activity: Activity,url:String)

        fun loadTools(context: Context)

    }

}
