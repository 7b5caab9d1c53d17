/*
 * Gson maps the JSON "imageUrl" key onto the single imageUrl property.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class FileUpload(
    @SerializedName("imageUrl")
    val imageUrl : String
)
