/*
 * Presenter for the design-template sheet. All of its behavior comes from its base class.
 */
package fenvolor.com.captionplus.ui.dialogs.designTemplates

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class DesignTemplatesPresenter : BaseMvpPresenterImpl<DesignTemplatesContract.View>(), DesignTemplatesContract.Presenter {
}
