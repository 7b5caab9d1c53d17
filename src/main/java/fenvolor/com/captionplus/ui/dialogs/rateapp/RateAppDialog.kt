/*
 * Runs a two-step rating prompt as a plain fragment. The user first picks a star rating: a rating
 * of 4 or more swaps in the store prompt, while a lower one posts a sticky AppRateEvent and
 * closes. Every exit pops the fragment manager's back stack, so the fragment must be shown as a
 * back-stack entry. Button choices write isRated or rateCount through Prefs, and opening the store
 * is left to RateAppPresenter.
 */
package fenvolor.com.captionplus.ui.dialogs.rateapp

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.AppRateEvent
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus

class RateAppDialog : BaseMvpFragment<RateAppContract.View, RateAppPresenter>(), RateAppContract.View, View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    override var presenter = RateAppPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rate_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.close).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.playstore).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.not_now).setOnClickListener(this)
        requireView().findViewById<RatingBar>(R.id.rating).onRatingBarChangeListener = this

    }


    override fun onClick(v: View?) {
        when(v!!.id){
            // Marks isRated before leaving; activity!! throws if the fragment is detached.
            R.id.playstore -> { Prefs.putBoolean("isRated", true)
                presenter.openPlaystore(activity!!)
                requireFragmentManager().popBackStackImmediate()
            }

            // Both dismiss paths reset rateCount to 0 and leave isRated untouched.
            R.id.not_now,R.id.close  -> { Prefs.putInt("rateCount", 0)
                                        requireFragmentManager().popBackStackImmediate() }
        }
    }

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // Example: 3.5 stars posts the event and closes at once, while 4.0 keeps the fragment and
        // swaps the layouts.
        if (rating< 4){
            EventBus.getDefault().postSticky(AppRateEvent(true))
            this.requireFragmentManager().popBackStackImmediate()
        }else{
            // The 200 ms delay leaves the chosen stars visible briefly before psLayout replaces
            // rateLayout; requireView() throws if the view is gone by then.
            Handler().postDelayed({
                requireView().findViewById<LinearLayout>(R.id.psLayout).visibility = android.view.View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility = android.view.View.GONE
            }, 200)
        }
    }

}
