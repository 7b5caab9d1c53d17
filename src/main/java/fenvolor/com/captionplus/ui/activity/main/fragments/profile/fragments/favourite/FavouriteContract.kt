/*
 * Pairs a favourites view, which renders a mutable list of Favourite items, with a presenter whose
 * load call takes a Context.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.content.Context

import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FavouriteContract {
  interface View: BaseMvpView{
    fun showFavourites(captions: MutableList<Favourite>)
  }
  interface Presenter: BaseMvpPresenter<View> {
    fun loadFavourites(context: Context)
  }
}
