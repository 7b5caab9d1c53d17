package fenvolor.com.captionplus.data.local

import androidx.room.Dao
import fenvolor.com.captionplus.model.UserModel

/**
 * CaptionDao as the database hands it out. Callers also read the stored user as the property
 * userDetails, which an interface cannot declare beside getUserDetails() under the same JVM name.
 */
@Dao
abstract class CaptionDaoAccess : CaptionDao {
    val userDetails: UserModel
        @JvmName("userDetails") get() = getUserDetails()
}
