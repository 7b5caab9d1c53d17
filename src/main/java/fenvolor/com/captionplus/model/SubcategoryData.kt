/*
 * Holds subcategory fields read by Gson, with each value set to an empty string unless the JSON
 * supplies it.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SubcategoryData : Serializable {
    @SerializedName("_id")
    var id: String = ""

    @SerializedName("category_name")
    var categoryName: String = ""

    @SerializedName("subcat_name")
    var subcatName: String = ""
}
