/*
 * Base fragment that binds its presenter to itself as the view in onViewCreated and unbinds it in
 * onDestroy. Unlike the dialog bases, showError here displays the error text as a toast. Every
 * toast helper reads context, so it throws while the fragment is detached.
 */
package fenvolor.com.captionplus.mvp

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast

abstract class BaseMvpFragment<V: BaseMvpView, T: BaseMvpPresenter<in V>>: Fragment(), BaseMvpView {

    protected abstract var presenter: T


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this as V)
    }


     override fun showError(error: String?) {
        // A null error or a missing context throws through !!.
        CustomToast.getInstance().setCustomToast(context!!, error!!)
    }

     override fun showToast(message: String?) {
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
        // Runs after super.onDestroy, so the presenter keeps the view until the fragment itself is
        // destroyed.
        presenter.detachView()
    }



}
