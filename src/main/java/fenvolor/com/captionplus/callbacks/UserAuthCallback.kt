/*
 * Authentication outcome: the user's model on success, or failure.
 */
package fenvolor.com.captionplus.callbacks

import fenvolor.com.captionplus.model.UserModel

interface UserAuthCallback {
    fun onSuccessAuthentication(userModel: UserModel)
    fun onAuthenticationFailure()
}
