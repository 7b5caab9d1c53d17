/*
 * Declares the language screen's view callbacks (show languages, show an empty state, move on) and
 * its presenter calls (load languages, send add or remove updates as id strings).
 */
package fenvolor.com.captionplus.ui.activity.selectLanguage

import android.content.Context
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SelectLanguageContract{
    interface View: BaseMvpView{
        fun showLanguages()
        fun noItemFound()
        fun moveToMainActivity()
    }

    interface Presenter: BaseMvpPresenter<View>{
        fun loadLanguages(context: Context)
        fun updateLanguage(context: SelectLanguageActivity, preferredlang:String, optype:String)
    }
}
