/*
 * Holds a Gson-parsed response: a success flag plus the language list.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key details fills the property langData.
 */
data class LanguagePojo(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("details")
    val langData: List<Language>
)
