/*
 * Cuts a view into rows x cols tiles with Config.viewToRotatedBitmap, row by row from the top
 * left, and returns them in that order. A tile whose capture throws is skipped, so the list can be
 * shorter than rows * cols.
 */
package fenvolor.com.captionplus.ui.activity.gridConverter

import android.app.Activity
import android.graphics.Bitmap

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config

class GridConverterPresenter : BaseMvpPresenterImpl<GridConverterContract.View>(),
    GridConverterContract.Presenter {

    override fun generateGrids(
        activity: Activity,
        view: android.view.View,
        rows: Int,
        cols: Int,
        orientation: Float
    ): ArrayList<Bitmap> {
        val bitmapList = ArrayList<Bitmap>()
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                try {
                    val bitmap = Config.viewToRotatedBitmap(
                        view,
                        j * (view.width / cols),
                        i * (view.height / rows),
                        view.width / cols,
                        view.height / rows,
                        orientation
                    )!!
                    bitmapList.add(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return bitmapList
    }
}
