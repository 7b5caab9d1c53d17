/*
 * Carries a Language together with a free-form operation type string.
 */
package fenvolor.com.captionplus.model

data class LanguageEvent(
    val lang: Language,
    val optype:String
)
