/*
 * Describes a caption category that Gson fills from JSON and Room stores as a table row. The JSON
 * keys are set per field, and most columns take the property name.
 */
package fenvolor.com.captionplus.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity
class CaptionCategory : Serializable {

    @ColumnInfo(name = "clicks")
    @SerializedName("click_count")
    var clickCount: Int = 0

    @SerializedName("default_img_app")
    var defaultImgApp: String = ""

    @SerializedName("_id")
    var _id: String = ""

    @SerializedName("cat_contributor")
    var catContributor: String = ""

    @SerializedName("cat_contributor_link")
    var catContributorLink: String = ""

    @SerializedName("cat_contributor_name")
    var catContributorName: String = ""

    /**
     * Rows are keyed by cat_id, so two categories sharing a catId map to the same stored row.
     */
    @PrimaryKey
    @SerializedName("cat_id")
    var catId: String = ""

    @SerializedName("cat_name")
    var catName: String = ""

    /**
     * Column name differs from the JSON key. The all-initialised properties give Gson a
     * no-argument constructor, so a category lacking cat_status keeps "approved".
     */
    @ColumnInfo(name = "tag_status")
    @SerializedName("cat_status")
    var catStatus: String = "approved"

    @SerializedName("cat_type")
    var catType: String = ""
}
