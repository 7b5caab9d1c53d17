/*
 * Keeps per-caption interaction counters in a Room table named after the class, one row per
 * inserted object.
 */
package fenvolor.com.captionplus.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class CaptionScoreData {
    /**
     * Left at 0, Room treats the key as unset and assigns a generated id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var captionId: String = ""
    var Altered:Int=0
    /**
     * ColumnInfo gives these columns an is prefix in SQL, while captionId and Altered keep their
     * property names.
     */
    @ColumnInfo(name = "isWhatsapped")
    var whatsapped:Int=0
    @ColumnInfo(name = "isCopied")
    var copied:Int=0
    @ColumnInfo(name = "isShared")
    var shared:Int=0
    @ColumnInfo(name = "isDownVoted")
    var downVote:Int=0
    @ColumnInfo(name = "isUpVoted")
    var upVote:Int=0
    @ColumnInfo(name = "isProfileVisited")
    var profileVisited:Int=0
    @ColumnInfo(name = "isBookmarked")
    var bookmarked:Int=0
    @ColumnInfo(name = "isUnBookmarked")
    var unBookmarked:Int =0
}
