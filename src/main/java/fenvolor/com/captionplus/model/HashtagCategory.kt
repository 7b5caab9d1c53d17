/*
 * Holds one hashtag category that serves both as a Gson-parsed JSON record and as a Room entity.
 * The class is Serializable, so whole objects can be passed as Java-serialized data.
 */
package fenvolor.com.captionplus.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Room uses this table name exactly as written, so changing it points the entity at a different
 * table.
 */
@Entity(tableName = "HashtragCategory")
class HashtagCategory : Serializable {
    @ColumnInfo(name = "clicks")
    @SerializedName("click_count")
    var clickCount = 0

    @SerializedName("_id")
    var _id = ""

    @SerializedName("hashcat_contributor")
    var hashcatContributor = ""

    @SerializedName("hashcat_contributor_link")
    var hashcatContributorLink = ""

    @SerializedName("hashcat_contributor_name")
    var hashcatContributorName = ""

    /**
     * Objects built in code count as approved until JSON or a stored row overrides this default.
     */
    @ColumnInfo(name = "tag_status")
    @SerializedName("hashcat_status")
    var hashtagStatus = "approved"

    @SerializedName("hashcat_description")
    var hashcatDescription = ""

    /**
     * Rows are keyed by category id, so two objects with the same id map to one row.
     */
    @PrimaryKey
    @ColumnInfo(name = "catId")
    @SerializedName("hashcat_id")
    var hashcatId = ""

    @SerializedName("hashcat_name")
    var hashcatName = ""

    @SerializedName("hashdefault_img")
    var hashdefaultImg = ""
}
