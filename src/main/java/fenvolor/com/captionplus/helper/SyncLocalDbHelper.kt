/*
 * Refreshes locally stored caption categories, hashtag categories or toolbox entries on a
 * background thread while keeping each item's click count, then signals the caller on the main
 * thread. doInBackground syncs the one list set in the first SyncLocalDbPojo and stores that
 * object's callback. onPostExecute then calls onDbSynced if a list was processed.
 */
package fenvolor.com.captionplus.helper

import android.os.AsyncTask
import fenvolor.com.captionplus.callbacks.SyncLocalDbCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.SyncLocalDbPojo
import fenvolor.com.captionplus.model.ToolboxPojo

class SyncLocalDbHelper: AsyncTask<SyncLocalDbPojo, String, Boolean>() {

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
     * field is initialized by the time it is read.
     */
    private lateinit var callback:SyncLocalDbCallback

    /**
     * Only params[0] is read. The lists are checked in the order caption categories, hashtag
     * categories, tools, and only the first non-null one is synced.
     */
    override fun doInBackground(vararg params: SyncLocalDbPojo?): Boolean {
        val context = params[0]?.context
        callback = params[0]?.callback!!

        if (params[0]?.captionCategories!=null){
            val db = AppDataBase.getAppDatabase(context).captionDao()
            val cat = params[0]?.captionCategories
            for (i in cat!!.indices){
                // The stored click count is read before the insert and written back after it, so
                // clicks recorded locally survive the incoming data.
                val click = db.getCaptionCategoryClick(cat[i].catId)
                db.insertCaptionCategories(cat[i])
                db.updateClicks(cat[i].catId, click)
            }
            return true
        }
        else if (params[0]?.hashtagCategories!=null){
            val db = AppDataBase.getAppDatabase(context).captionDao()
            val cat = params[0]?.hashtagCategories
            for (i in cat!!.indices){
                val click = db.getHashtagCategoryClick(cat[i].hashcatId)
                db.insertHashtagCategories(cat[i])
                db.updateHashtagClicks(cat[i].hashcatId, click)
            }
            return true
        }
        else if (params[0]?.tools!=null){
            val tools = params[0]?.tools
            for (i in tools!!.indices){
                // Stays 0 when no tool with this title is stored yet.
                var click = 0
                val db = AppDataBase.getAppDatabase(context).captionDao()
                val tool = db.getTool(tools[i].title)

                val db2 = AppDataBase.getAppDatabase(context).captionDao()
                tool?.let {
                    click = it.clicks
                }

                // Tools are looked up by title. The new row copies the incoming fields but carries
                // over the stored clicks.
                db2.insertTool(ToolboxPojo.Toolbox(tools[i].title, tools[i].bgColor1, tools[i].bgColor2, tools[i].icon, tools[i].isActive, click))
            }
            return true
        }

        // False when no list is set, so onDbSynced is not called.
        return false
    }


    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result!!) {
            callback.onDbSynced()
        }
    }

}
