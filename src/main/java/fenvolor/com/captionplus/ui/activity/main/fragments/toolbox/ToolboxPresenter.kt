/*
 * loadTools syncs the static tool list into the local database, then reads it back for the view.
 * openBrowser launches a link with fade animations.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SyncLocalDbCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.SyncLocalDbHelper
import fenvolor.com.captionplus.model.SyncLocalDbPojo
import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class ToolboxPresenter :BaseMvpPresenterImpl<ToolboxContract.View>(),ToolboxContract.Presenter {

    override fun openBrowser(activity: Activity, url: String) {

        // Any exception here, such as no app handling the link, is printed and swallowed, so the
        // tap has no visible effect.
        try{
            val link = Uri.parse(url)

            activity.startActivity(Intent(Intent.ACTION_VIEW, link))
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        }catch (e:Exception){

            e.printStackTrace()
        }
    }

    override fun loadTools(context: Context) {

        // The view receives the rows read back from the database after the sync, not
        // ToolboxPojo.getTools() directly. If the view has detached by then, mView is null and
        // nothing is shown.
        SyncLocalDbHelper().execute(SyncLocalDbPojo(null, null, ToolboxPojo.getTools(), object : SyncLocalDbCallback{
            override fun onDbSynced() {
                mView?.showListData(AppDataBase.getAppDatabase(context).captionDao().loadToolbox())
            }
        }, context))

    }

}
