/*
 * Declares the grid screen's MVP pair: the view rebuilds its preview for a given size and grid,
 * and the presenter cuts a view into rotated tile bitmaps.
 */
package fenvolor.com.captionplus.ui.activity.gridConverter

import android.app.Activity
import android.graphics.Bitmap

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object GridConverterContract {
    interface View: BaseMvpView {
        fun showImageView(width: Int, height: Int, uri: String, gridRow: Int, gridCol: Int)
    }

    interface Presenter: BaseMvpPresenter<View> {
        fun generateGrids(activity: Activity, view: android.view.View, rows: Int, cols: Int, orientation: Float): java.util.ArrayList<Bitmap>
    }
}
