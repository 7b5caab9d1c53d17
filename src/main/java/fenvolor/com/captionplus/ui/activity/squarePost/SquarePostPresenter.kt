/*
 * Ties the square-post view to the base presenter, adding no behaviour.
 */
package fenvolor.com.captionplus.ui.activity.squarePost

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class SquarePostPresenter : BaseMvpPresenterImpl<SquarePostContract.View>(), SquarePostContract.Presenter
