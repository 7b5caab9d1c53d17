/*
 * The callbacks a presenter uses to send messages to its screen; getContext may return null.
 */
package fenvolor.com.captionplus.mvp

import android.app.Activity
import android.content.Context

interface BaseMvpView {

    fun showToast(message: String?)
    fun showError(error: String?)
    fun showSnackbar(activity: Activity, message: String?)
    fun getContext(): Context?
    fun showNoInternet()
}
