/*
 * Declares the Room queries run against the app's local SQLite tables: one user row, search
 * history, per-caption interaction flags, cached feed items, caption and hashtag categories,
 * notifications and tools. Room generates the implementation, and each method is a plain blocking
 * call, so Room rejects calls made on the main thread unless the database builder allows them.
 * Per-caption flags follow an order: insertCaptionScore creates the row, the update* setters write
 * 1 into a flag, and the check* queries read it back. Category and tool rows carry a clicks
 * counter that the update methods raise and the load methods sort by, highest first.
 */
package fenvolor.com.captionplus.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionScoreData
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.model.InstaFeedPojo
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.model.SearchHistoryModel
import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.model.UserModel

@Dao
interface CaptionDao {
    /**
     * Maps the user table to one UserModel. If there are several rows, Room takes the first, so
     * calling clearUserDetails before insertUser keeps a single row.
     */
    @Query("Select * from UserModel")
    fun getUserDetails(): UserModel

    @Query("Select * from SearchModel")
    fun getSearchHistory(): List<SearchHistoryModel>

    /**
     * Each check* query reads one flag column from the row whose captionId matches. With no
     * matching row Room returns 0, so 0 means either the flag is unset or the caption was never
     * stored. SQL LIKE in SQLite ignores ASCII case and treats % and _ in the argument as
     * wildcards.
     */
    @Query("Select isBookmarked from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsBookmarked(captionId: String): Int

    @Query("Select isUnBookmarked from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsUnBookmarked(captionId: String): Int

    @Query("Select isUpVoted from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsUpVoted(captionId: String): Int

    @Query("Select isDownVoted from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsDownVoted(captionId: String): Int

    @Query("Select isProfileVisited from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsProfileVisited(captionId: String): Int

    @Query("Select isWhatsapped from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsWhatsapped(captionId: String): Int

    @Query("Select isShared from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsShared(captionId: String): Int

    @Query("Select isCopied from CaptionScoreData WHERE captionId LIKE :captionId")
    fun checkIsCopied(captionId: String): Int

    /**
     * Reads the whole score row, with every flag at once, using the same LIKE match as the check*
     * queries.
     */
    @Query("Select * from CaptionScoreData WHERE captionId LIKE :captionId")
    fun getCaptionFromId(captionId: String): CaptionScoreData

    /**
     * REPLACE deletes any row that clashes on a primary or unique key and then inserts the new
     * one. The returned Long is the SQLite rowid of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserModel):Long

    /**
     * Takes any number of rows in one call. A row whose key already exists is replaced in full,
     * including flags passed as 0. This must run before the update* setters, which change nothing
     * when the row is absent.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCaptionScore(vararg captionScroreData: CaptionScoreData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInstaFeed(feedElement: InstaFeedPojo.Data)

    /**
     * REPLACE writes the passed object's clicks value over the stored one. updateHashtagClicks can
     * set a count explicitly afterwards.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHashtagCategories(hashtagCategory: HashtagCategory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCaptionCategories(captionCategory: CaptionCategory)

    /**
     * Returns the highest id first.
     */
    @Query("Select * from InstaFeed ORDER BY id desc")
    fun loadInstaFeed(): List<InstaFeedPojo.Data>

    /**
     * Stores any number of notifications in one call. Clashing keys are replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(vararg notification: NotificationModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSearches(searchHistory: SearchHistoryModel)

    /**
     * There is no ORDER BY, so SQLite promises no row order.
     */
    @Query("Select * from notification")
    fun loadAllNotifications(): List<NotificationModel>

    @Query("Select * from HashtragCategory WHERE catId LIKE :catId")
    fun getHashtagCategoryClick(catId: String):Int

    @Query("Select * from CaptionCategory WHERE catId LIKE :catId")
    fun getCaptionCategoryClick(catId: String):Int

    /**
     * Filters tag_status with LIKE and sorts by clicks, highest first, so categories raised by
     * updateClickCount rise to the top. Ties have no defined order.
     */
    @Query("Select * from CaptionCategory WHERE tag_status LIKE :catStatus order by clicks desc")
    fun loadCaptionCategories(catStatus: String):List<CaptionCategory>

    @Query("Select * from HashtragCategory WHERE tag_status LIKE :hashtagStatus order by clicks desc")
    fun loadHashtagCategories(hashtagStatus: String):List<HashtagCategory>

    @Query("Select * from Tools")
    fun loadToolbox():List<ToolboxPojo.Toolbox>

    /**
     * Room binds the Boolean as 1 or 0. Only rows whose category matches caption-tools
     * (case-insensitive under LIKE) qualify, most-clicked first.
     */
    @Query("Select * from Tools WHERE isActive LIKE :isActive AND category LIKE 'caption-tools' order by clicks desc")
    fun loadTrendingTools(isActive: Boolean):List<ToolboxPojo.Toolbox>

    /**
     * Returns null when no title matches, and the first matching row when several do.
     */
    @Query("Select * from Tools WHERE title LIKE  :title")
    fun getTool(title: String): ToolboxPojo.Toolbox?

    @Query("DELETE FROM notification WHERE createdAt LIKE :createdAt")
    fun deleteNotification(createdAt: Long)

    /**
     * Empties the notification table.
     */
    @Query("Delete from notification")
    fun deleteAllNotification()

    /**
     * Removes every cached feed row whose caption_url matches the pattern.
     */
    @Query("DELETE FROM InstaFeed WHERE caption_url LIKE :url")
    fun deleteFeed(url: String)

    @Query("Delete from InstaFeed")
    fun deleteAllLocalFeed()

    /**
     * Adds one inside a single SQL statement, with no read in Kotlin first. For example, clicks 4
     * becomes 5. An unknown id changes no row.
     */
    @Query("UPDATE CaptionCategory SET clicks = clicks+1 WHERE catId LIKE :id")
    fun updateClickCount(id: String)

    @Query("UPDATE HashtragCategory SET clicks = clicks+1 WHERE catId LIKE :id")
    fun updateHashtagClickCount(id: String)

    /**
     * Each update* flag setter only writes 1. Within this DAO a flag returns to 0 only when
     * insertCaptionScore replaces the row.
     */
    @Query("UPDATE CaptionScoreData SET isCopied = 1 WHERE captionId LIKE :id")
    fun updateIsCopied(id: String)

    @Query("UPDATE CaptionScoreData SET isBookmarked = 1 WHERE captionId LIKE :id")
    fun updateIsBookmarked(id: String)

    @Query("UPDATE CaptionScoreData SET isWhatsapped = 1 WHERE captionId LIKE :id")
    fun updateIsWhatsapped(id: String)

    @Query("UPDATE CaptionScoreData SET isShared = 1 WHERE captionId LIKE :id")
    fun updateIsShared(id: String)

    @Query("UPDATE CaptionScoreData SET isDownVoted = 1 WHERE captionId LIKE :id")
    fun updateIsDownVoted(id: String)

    @Query("UPDATE CaptionScoreData SET isUpVoted = 1 WHERE captionId LIKE :id")
    fun updateIsUpVoted(id: String)

    @Query("UPDATE CaptionScoreData SET isUnBookmarked = 1 WHERE captionId LIKE :id")
    fun updateIsUnBookmarked(id: String)

    @Query("UPDATE CaptionScoreData SET isProfileVisited = 1 WHERE captionId LIKE :id")
    fun updateIsProfileVisited(id: String)

    /**
     * Increments in SQL like updateClickCount, keyed by tool title.
     */
    @Query("UPDATE Tools SET clicks = clicks+1 WHERE title LIKE :title")
    fun updateToolClicks(title: String)

    /**
     * Sets clicks to an absolute value, unlike updateClickCount, which adds one. For example,
     * count 12 stores 12 whatever was there before.
     */
    @Query("UPDATE CaptionCategory SET clicks = :count WHERE catId LIKE :catId")
    fun updateClicks(catId: String, count: Int)

    @Query("UPDATE HashtragCategory SET clicks = :count WHERE catId LIKE :catId")
    fun updateHashtagClicks(catId: String, count: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTool(tool: ToolboxPojo.Toolbox)

    /**
     * Empties the user table. getUserDetails then has no row to map until insertUser runs again.
     */
    @Query("DELETE FROM UserModel")
    fun clearUserDetails()

    @Query("DELETE FROM SearchModel")
    fun clearSearchHistory()

}
