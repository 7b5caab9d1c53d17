package fenvolor.com.captionplus.utils

/**
 * Prefs keys for what registration returns about the user.
 */
object KeysHelper {
    const val showPrivacyDialog = "showPrivacyDialog"
    const val fancyNameInitial = "fancyNameInitial"
    const val fancyNameSecond = "fancyNameSecond"
}
