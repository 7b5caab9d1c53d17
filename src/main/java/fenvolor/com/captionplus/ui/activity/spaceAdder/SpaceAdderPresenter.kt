/*
 * Binds the space adder contract to the base presenter without adding any behavior.
 */
package fenvolor.com.captionplus.ui.activity.spaceAdder

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class SpaceAdderPresenter :
    BaseMvpPresenterImpl<SpaceAdderContract.View>(),SpaceAdderContract.Presenter {
    }
