/*
 * Adds nothing to the base MVP presenter implementation.
 */
package fenvolor.com.captionplus.ui.dialogs.info

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class InfoPresenter : BaseMvpPresenterImpl<InfoContract.View>(),InfoContract.Presenter
