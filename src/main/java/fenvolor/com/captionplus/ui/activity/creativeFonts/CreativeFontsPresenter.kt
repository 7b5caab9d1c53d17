/*
 * A presenter with no members beyond BaseMvpPresenterImpl, which the activity creates directly.
 */
package fenvolor.com.captionplus.ui.activity.creativeFonts

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class CreativeFontsPresenter : BaseMvpPresenterImpl<CreativeFontsContract.View>(),CreativeFontsContract.Presenter
