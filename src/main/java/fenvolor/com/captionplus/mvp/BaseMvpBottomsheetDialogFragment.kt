/*
 * Base bottom sheet that attaches its presenter in onViewCreated, once a view exists, and detaches
 * it in onDestroy. The toast helpers need the fragment's context, so they throw when called while
 * the fragment is not attached to a host.
 */
package fenvolor.com.captionplus.mvp

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast

abstract class BaseMvpBottomsheetDialogFragment<V: BaseMvpView, T: BaseMvpPresenter<in V>>: BottomSheetDialogFragment(), BaseMvpView {

    protected abstract var presenter: T


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this as V)
    }


    override fun showError(error: String?) {

    }

     override fun showToast(message: String?) {
        // context!! requires an attached fragment; a null message also throws.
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
        // Detaching in onDestroy rather than onDestroyView keeps the presenter bound to this
        // fragment across a view teardown.
        presenter.detachView()
    }



}
