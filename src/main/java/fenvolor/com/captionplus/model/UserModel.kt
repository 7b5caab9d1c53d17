/*
 * Holds the full user record, used both as a Room table through @Entity and as a Gson target for
 * the annotated JSON keys.
 */
package fenvolor.com.captionplus.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity
class UserModel : Serializable {
    @SerializedName("user_score")
    var userScore: Long = 0

    @SerializedName("user_id")
    var userId: String = ""

    /**
     * The "_id" value is the Room primary key, so each stored row needs a distinct id.
     */
    @PrimaryKey
    @SerializedName("_id")
    var id: String = ""

    @SerializedName("user_email")
    var userEmail: String = ""

    @SerializedName("user_gid")
    var userGid: String = ""

    @SerializedName("user_fid")
    var userFid: String = ""

    @SerializedName("user_iid")
    var userIid: String = ""

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("user_dp")
    var userDp: String = ""

    @SerializedName("user_name_insta")
    var userNameInsta: String = ""

    @SerializedName("user_gender")
    var userGender: String = ""

    @SerializedName("user_lang")
    var userLang: List<Language> = emptyList()

    /**
     * Favourites and upvotes start as empty mutable lists, so entries can be added without a null
     * check.
     */
    @SerializedName("user_favourites")
    var userFavourites: ArrayList<Favourite> = arrayListOf()

    @SerializedName("user_UpVotes")
    var userUpVotes: ArrayList<Favourite> = arrayListOf()

    /**
     * These two fields have no annotation, so by default Gson matches them by their property
     * names.
     */
    var userDpHd: String = ""

    var biography: String = ""

}
