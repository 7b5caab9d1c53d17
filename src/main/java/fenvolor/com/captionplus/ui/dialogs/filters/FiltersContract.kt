/*
 * Defines the MVP pair for the filters dialog: the presenter is asked to load languages, and the
 * view receives them as a list.
 */
package fenvolor.com.captionplus.ui.dialogs.filters

import android.content.Context
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FiltersContract {

    interface View : BaseMvpView {
        fun showLanguages(language: List<Language>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadLanguages(context: Context)
    }

}
