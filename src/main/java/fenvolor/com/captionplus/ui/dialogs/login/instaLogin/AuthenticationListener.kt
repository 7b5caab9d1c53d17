/*
 * Callback contract for passing on a received authentication code.
 */
package fenvolor.com.captionplus.ui.dialogs.login.instaLogin

interface AuthenticationListener {
    fun onCodeReceived(auth_token: String?)
}
