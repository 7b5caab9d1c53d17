/*
 * Shows a bottom sheet that only inflates the dialog_updates layout, with NewUpdatesPresenter as
 * its presenter, and adds no listeners or state.
 */
package fenvolor.com.captionplus.ui.dialogs.newUpdates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpBottomsheetDialogFragment

class NewUpdatesDialog : BaseMvpBottomsheetDialogFragment<NewUpdatesContract.View, NewUpdatesPresenter>(), NewUpdatesContract.View {

    override var presenter = NewUpdatesPresenter()

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so that
        // R.style.BottomSheetDialog takes effect.
        setStyle(STYLE_NORMAL,R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_updates, container, false)
    }


}
