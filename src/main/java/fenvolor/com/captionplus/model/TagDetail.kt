/*
 * Gson fills these five fields from the _id, tag_id, tag_category_name, tag_subcategory_name and
 * tags JSON keys; every field is declared non-null.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class TagDetail(
    @SerializedName("_id")
    val id: String,
    @SerializedName("tag_id")
    val tagId: String,
    @SerializedName("tag_category_name")
    val tagCategoryName: String,
    @SerializedName("tag_subcategory_name")
    val tagSubcategoryName: String,
    @SerializedName("tags")
    val tags: List<String>
)
