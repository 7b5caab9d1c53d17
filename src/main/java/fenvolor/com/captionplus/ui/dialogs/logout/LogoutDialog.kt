/*
 * Shows a logout confirmation as a fragment on the back stack and, once the user confirms,
 * replaces the current session with a new anonymous one. The logout tap signs out of the stored
 * provider, wipes preferences and local tables, and hands off to LogoutPresenter. The presenter
 * answers on the main thread through onRegisterSuccess or onRegisterFailed.
 */
package fenvolor.com.captionplus.ui.dialogs.logout

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FacebookAuth
import fenvolor.com.captionplus.firebase.GoogleAuth
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class LogoutDialog:BaseMvpFragment<LogoutContract.View,LogoutPresenter>(),LogoutContract.View,View.OnClickListener {

    override var presenter = LogoutPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_logout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.logout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.outsideLayout).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener(this)
    }

    /**
     * The outside area and the cancel button both dismiss the dialog by popping it off the back
     * stack, and any other id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.outsideLayout -> requireFragmentManager().popBackStackImmediate()
            R.id.cancel-> requireFragmentManager().popBackStackImmediate()
            R.id.logout->logout()
        }
    }

    private fun logout(){

        // Logout only goes ahead online, because the session is replaced by a server registration;
        // offline the dialog closes with a toast.
        if (Config.checkInternetConnection(requireContext())) {
            requireView().findViewById<CardView>(R.id.logoutCard).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.logoutProgress).visibility = View.VISIBLE

            // The provider must be read before Prefs.clear below wipes loginMethod; any other
            // value, such as loginAnonymous, needs no provider sign-out.
            when(Prefs.getString("loginMethod")){
                "loginGoogle"->GoogleAuth.logout(requireActivity())
                "loginFacebook" -> FacebookAuth.logout()
            }

            // Clearing happens before registration starts, so the token and login flags the
            // presenter saves on success are not wiped afterwards.
            Prefs.clear()

            AppDataBase.getAppDatabase(context).captionDao().clearSearchHistory()
            AppDataBase.getAppDatabase(context).captionDao().clearUserDetails()
            AppDataBase.getAppDatabase(context).captionDao().deleteAllNotification()

            presenter.registerAnonymously(requireActivity())

            // The ad flags are set back to true for the fresh session as soon as registration is
            // requested, before it completes.
            Constants.SHOW_INTERISTITIAL_AD = true
            Constants.SHOW_COPY_REWARDED_AD = true
            Constants.SHOW_STORY_REWARDED_AD = true
            Constants.SHOW_POST_REWARDED_AD = true
        }else{
            requireFragmentManager().popBackStackImmediate()
            CustomToast.getInstance().setCustomToast(requireContext(),"No Internet")
        }
    }

    override fun onRegisterSuccess() {
        // finishAffinity closes every activity in this task, so MainActivity starts as the only
        // screen on the new session.
        val goToMain = Intent(activity,MainActivity::class.java)
        activity?.finishAffinity()
        activity?.startActivity(goToMain)
    }

    override fun onRegisterFailed(message: String) {
        // The confirm card comes back, so the user can try the logout again.
        requireView().findViewById<CardView>(R.id.logoutCard).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.logoutProgress).visibility = View.GONE
        CustomToast.getInstance().setCustomToast(requireContext(), message)
    }
}
