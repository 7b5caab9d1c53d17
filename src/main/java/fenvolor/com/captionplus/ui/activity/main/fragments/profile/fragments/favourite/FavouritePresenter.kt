/*
 * Reads the stored user's favourites from the local database on the calling thread and passes them
 * to the attached view. With no view attached, nothing is shown, and any exception is only logged.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.content.Context

import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class FavouritePresenter : BaseMvpPresenterImpl<FavouriteContract.View>(), FavouriteContract.Presenter {
    override fun loadFavourites(context: Context) {
        try {
            mView?.showFavourites(AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
