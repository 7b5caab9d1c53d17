/*
 * Presenter for the contents screen that adds nothing to the base implementation's behaviour.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class ContentsPresenter : BaseMvpPresenterImpl<ContentsContract.View>(),
        ContentsContract.Presenter {
}
