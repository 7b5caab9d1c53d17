/*
 * Gson reads a language record whose JSON keys, such as lang_default_img_app, differ from the
 * property names; every field is a mutable String.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java object serialization.
 */
data class Language (
    @SerializedName("_id")
    var _id: String,
    @SerializedName("lang_id")
    var langId: String,
    @SerializedName("lang_name")
    var langName: String,
    @SerializedName("lang_type")
    var langType: String,
    @SerializedName("lang_status")
    var langStatus: String,
    @SerializedName("lang_default_img_app")
    var defaultImgApp: String,
    @SerializedName("lang_default_theme_color")
    var themeColor: String
        ): Serializable
