package fenvolor.com.captionplus.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionScoreData
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.model.InstaFeedPojo
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.model.SearchHistoryModel
import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.model.UserModel

/**
 * The app's one local database. Screens read it while binding views on the UI thread, so main
 * thread queries are allowed.
 */
@Database(
    entities = [UserModel::class, SearchHistoryModel::class, CaptionScoreData::class, InstaFeedPojo.Data::class,
        HashtagCategory::class, CaptionCategory::class, ToolboxPojo.Toolbox::class, NotificationModel::class],
    version = 1
)
@TypeConverters(LanguageConverter::class, FavouriteConverter::class)
abstract class AppDataBase : RoomDatabase() {

    abstract fun captionDao(): CaptionDaoAccess

    /**
     * Runs block as one transaction and returns once it is written, so no reader sees it half
     * done.
     */
    fun requestBlockingWrite(block: () -> Unit) = runInTransaction(Runnable { block() })

    /**
     * Called as AppDataBase.getAppDatabase(context). Being the companion object itself, it can
     * also be imported by that name and called as getAppDatabase(context).
     */
    companion object getAppDatabase {
        @Volatile
        private var instance: AppDataBase? = null

        /**
         * One instance per process, built on first use from the application context. Callers
         * pass a fragment's or task's nullable context; it must be set on that first call.
         */
        operator fun invoke(context: Context?): AppDataBase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context!!.applicationContext, AppDataBase::class.java, "caption_plus_db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }

        fun getInstance(context: Context): AppDataBase = invoke(context)
    }
}
