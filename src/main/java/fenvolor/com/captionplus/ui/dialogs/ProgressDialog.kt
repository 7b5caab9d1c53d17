package fenvolor.com.captionplus.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import fenvolor.com.captionplus.R

/**
 * A spinner over the screen while a request runs. Config.showDialogFragment adds it over the
 * content, where its clickable backdrop keeps taps from the screen below; it is removed by tag
 * with Config.dismissFragment.
 */
class ProgressDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }
}
