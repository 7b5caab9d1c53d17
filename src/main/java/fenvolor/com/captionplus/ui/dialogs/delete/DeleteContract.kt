/*
 * Pairs a view that is told when a caption delete succeeds with a presenter that deletes a caption
 * by id and contributor.
 */
package fenvolor.com.captionplus.ui.dialogs.delete

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object DeleteContract {

    interface View: BaseMvpView {
        fun onCaptionDeleteSuccess()
    }

    interface Presenter: BaseMvpPresenter<View> {
        fun deleteCaption(context: Context, captionId: String, contributor: String)
    }

}
