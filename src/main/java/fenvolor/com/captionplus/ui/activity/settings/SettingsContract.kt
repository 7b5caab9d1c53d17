/*
 * Defines the settings contract. The view only updates its newsletter label from a subscription
 * flag. The presenter handles account deletion, anonymous registration, and newsletter subscribe
 * and unsubscribe requests made with an email and a name.
 */
package fenvolor.com.captionplus.ui.activity.settings

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SettingsContract {

    interface View : BaseMvpView {

        fun handleNewsLetterTextState(isSubscribed : Boolean)
    }

    interface Presenter : BaseMvpPresenter<View> {

         fun deleteAccount(context: SettingsActivity)
         fun registerAnonymously(activity: SettingsActivity)
         fun unSubscribeNewsLetter(context: Context, email: String, name : String)
         fun subscribeNewsLetter(context: Context, email: String, name : String)
    }
}
