/*
 * Defines the Room entity for the notification table, whose mutable fields start as false, empty
 * strings, or the creation time.
 */
package fenvolor.com.captionplus.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notification")
class NotificationModel {

    var read: Boolean = false
    /**
     * The key defaults to the current epoch milliseconds, so two rows created in the same
     * millisecond share a key.
     */
    @PrimaryKey
    var createdAt: Long = System.currentTimeMillis()
    var notiImageUrl: String = ""
    var target: String = ""
    var browserCondition: String = ""
    var title: String = ""
    var message: String = ""
    var todo: String = ""
    var date: String = ""
}
