/*
 * Base dialog fragment that attaches its presenter in onViewCreated and detaches it in onDestroy.
 * Toasts use the fragment's context, so they throw while the fragment is detached, and snackbars
 * are drawn on the activity that is passed in.
 */
package fenvolor.com.captionplus.mvp

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment

import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast

abstract class BaseMvpDialogFragment<V : BaseMvpView, T : BaseMvpPresenter<in V>> : DialogFragment(), BaseMvpView {

    protected abstract var presenter: T


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here rather than in onCreate means the presenter only gets the view once the
        // dialog's layout is built.
        presenter.attachView(this as V)
    }


    override fun showError(error: String?) {
        TODO("not implemented")
    }

    override fun showToast(message: String?) {
        // Both context and message must be non-null, or !! throws.
        CustomToast.getInstance().setCustomToast(context!!, message!!)
    }

    override fun showSnackbar(activity: Activity, message: String?) {
        CustomSnackbar.make(message!!, activity)
    }

    override fun showNoInternet() {
        CustomToast.getInstance().setCustomToast(context!!, "No internet connection")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view reference survives onDestroyView and is cleared only here.
        presenter.detachView()
    }


}
