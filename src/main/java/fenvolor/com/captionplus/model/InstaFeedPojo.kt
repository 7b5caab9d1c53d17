/*
 * Gson reads a media feed response into a list of media items plus paging cursors. Each item
 * doubles as a Room row in the InstaFeed table.
 */
package fenvolor.com.captionplus.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

data class InstaFeedPojo(
    @SerializedName("data")
    val `data`: List<Data>,
    @SerializedName("paging")
    val paging: Paging
) {
    /**
     * Rows are keyed by mediaUrl, stored in column caption_url, so two items with the same URL
     * share one key.
     */
    @Entity(tableName = "InstaFeed")
    data class Data(
        @SerializedName("id")
        val id: String,
        @SerializedName("media_type")
        val mediaType: String,
        @PrimaryKey
        @ColumnInfo(name = "caption_url")
        @SerializedName("media_url")
        val mediaUrl: String,
        @SerializedName("timestamp")
        val timestamp: String,
        @SerializedName("username")
        val username: String
    )

    data class Paging(
        @SerializedName("cursors")
        val cursors: Cursors
    ) {
        /**
         * Paging cursor strings, read from the after and before keys.
         */
        data class Cursors(
            @SerializedName("after")
            val after: String,
            @SerializedName("before")
            val before: String
        )
    }
}
