/*
 * Binds the slider presenter contract to the shared base MVP implementation without adding
 * members.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.slider

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class SliderPresenter : BaseMvpPresenterImpl<SliderContract.View>(), SliderContract.Presenter
