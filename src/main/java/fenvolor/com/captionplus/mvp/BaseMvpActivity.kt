/*
 * Base activity that makes itself the MVP view of its presenter and supplies shared feedback
 * helpers. onCreate attaches the presenter right after super.onCreate, and onDestroy detaches it,
 * so a subclass must have presenter ready before super.onCreate runs. Toasts and snackbars go
 * through CustomToast and CustomSnackbar.
 */
package fenvolor.com.captionplus.mvp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast

abstract class BaseMvpActivity<V : BaseMvpView, T : BaseMvpPresenter<in V>>: AppCompatActivity(), BaseMvpView {

    protected abstract var presenter: T


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast relies on the subclass implementing V.
        presenter.attachView(this as V)
    }

    // Hides the soft keyboard whenever the user touches the screen
    override fun onUserInteraction() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The focused view's window token selects the window whose keyboard is hidden; flag 0
            // asks for no extra hide options.
            inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun showToast(message: String?) {
        // message!! throws if a null message is passed.
        CustomToast.getInstance().setCustomToast(this, message!!)
    }

    override fun showError(error: String?) {

    }

    override fun showSnackbar(activity: Activity, message: String?) {
        CustomSnackbar.make(message!!, activity)
    }

    override fun showNoInternet() {
        CustomToast.getInstance().setCustomToast(this, "No internet connection")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's reference lets it stop pointing at the destroyed activity.
        presenter.detachView()
    }





}
