/*
 * A fragment offering Google or Facebook sign-in, configured by boolean flags that getInstance
 * stores in its arguments. For Google, a click launches the sign-in intent and onActivityResult
 * parses the result. It then hands the account to GoogleAuth with this fragment as the
 * UserAuthCallback and asks the presenter to subscribe the user to the newsletter. For Facebook,
 * one CallbackManager is shared between the FacebookAuth setup in onViewCreated and
 * onActivityResult, which feeds it every result. Both flows end in onSuccessAuthentication or
 * onAuthenticationFailure. Both hide the progress bar that the sign-in click showed; success also
 * stores the user, posts EventBus events and closes the screen.
 */
package fenvolor.com.captionplus.ui.dialogs.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.dialog_login.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.UserAuthCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FacebookAuth
import fenvolor.com.captionplus.firebase.GoogleAuth
import fenvolor.com.captionplus.model.AuthEvent
import fenvolor.com.captionplus.model.InAppLoginUpdateEvent
import fenvolor.com.captionplus.model.MainActivityUpdateEvent
import fenvolor.com.captionplus.model.ProfileUpdateEvent
import fenvolor.com.captionplus.model.RefreshLeaderBoardEvent
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.webView.WebViewerDialogFrgament

import org.greenrobot.eventbus.EventBus

class LoginDialog : BaseMvpFragment<LoginContract.View, LoginPresenter>(), View.OnClickListener,
    LoginContract.View, UserAuthCallback {

    /**
     * Shows the tool layout holding the cancel button when true; read from arguments in
     * onViewCreated.
     */
    private var cancelEnable = false

    override var presenter: LoginPresenter = LoginPresenter()
    /**
     * After a successful login, true finishes the whole activity and false only pops this fragment
     * off the back stack.
     */
    private var isFinish = false
    /**
     * When true, a successful login also posts a sticky RefreshLeaderBoardEvent.
     */
    private var isRefreshLeaderBoard = false

    /**
     * Created once per fragment instance. It is registered with FacebookAuth in onViewCreated, and
     * every activity result is passed to it so Facebook login results reach their callback.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Without arguments all three flags stay false and the tool layout keeps its visibility
        // from the layout file. Bundle.getBoolean returns false for absent keys, so the
        // single-flag getInstance leaves isFinish and isRefreshLeaderBoard false.
        arguments?.let{
            isFinish = it.getBoolean("isFinish")
            isRefreshLeaderBoard = it.getBoolean("isRefreshLeaderBoard")
            cancelEnable = it.getBoolean("cancelEnable")
            if (cancelEnable){
                view.findViewById<RelativeLayout>(R.id.tool_layout).visibility = View.VISIBLE
            }else{
                view.findViewById<RelativeLayout>(R.id.tool_layout).visibility = View.GONE
            }
        }


        FacebookAuth.startFacebookAuth(
            callbackManager, fbLogin, this,this,
            requireContext()
        )

        signinGoogle.setOnClickListener(this)
        signinFacebook.setOnClickListener(this)
        cancel.setOnClickListener(this)
        trmOfUse.setOnClickListener(this)
        privacyPolicy.setOnClickListener(this)

    }

    companion object {
        val TAG = "LoginDialog"
        /**
         * Both overloads accept an optional cancelEnable. A call with one or no argument, such as
         * getInstance(true), resolves to the second overload, because this one needs both isFinish
         * and isRefreshLeaderBoard.
         */
        fun getInstance(
            isFinish: Boolean,
            isRefreshLeaderBoard: Boolean,
            cancelEnable: Boolean = false
        ): LoginDialog {
            val loginDialog = LoginDialog()
            val bundle = Bundle()
            bundle.putBoolean("isFinish", isFinish)
            bundle.putBoolean("isRefreshLeaderBoard", isRefreshLeaderBoard)
            bundle.putBoolean("cancelEnable", cancelEnable)
            loginDialog.arguments = bundle
            return loginDialog
        }

        fun getInstance(
            cancelEnable: Boolean = false
        ): LoginDialog {
            val loginDialog = LoginDialog()
            val bundle = Bundle()
            bundle.putBoolean("cancelEnable", cancelEnable)
            loginDialog.arguments = bundle
            return loginDialog
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.signinGoogle -> {
                if (FirebaseAuth.getInstance().currentUser != null) {
                    GoogleAuth.logout(requireActivity())
                }
                // The progress bar stays visible until onActivityResult hides it on a failed
                // result, or until an authentication callback hides it.
                progress_bar.visibility = View.VISIBLE
                val signInIntent = GoogleAuth.getGoogleSignInClient(requireActivity()).signInIntent
                startActivityForResult(signInIntent, GoogleAuth.RC_SIGN_IN_GOOGLE)

            }
            R.id.fbLogin -> {
                LoginManager.getInstance()
                    .logInWithReadPermissions(this, listOf("public_profile"))
            }

            R.id.cancel -> {
                // Pops synchronously, so this fragment is removed before the click handler
                // returns.
                requireFragmentManager().popBackStackImmediate()
            }

            R.id.trmOfUse -> {
                Config.showDialogFullscreenWithParentLayoutId(requireActivity(),WebViewerDialogFrgament("https://site.example/terms"))
            }

            R.id.privacyPolicy -> {
                Config.showDialogFullscreenWithParentLayoutId(requireActivity(),WebViewerDialogFrgament("https://site.example/privacy"))
            }

            R.id.signinFacebook -> {
                // Forward to the Facebook LoginButton, which runs the login registered in onViewCreated
                progress_bar.visibility = View.VISIBLE
                fbLogin.performClick()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs before the request-code check, so Facebook results are dispatched whatever their
        // code; only Google results are handled below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleAuth.RC_SIGN_IN_GOOGLE) {
            val signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A null result or a failed one, including the user backing out of the picker, ends
            // the flow here with a toast.
            if (signInResult != null && signInResult.isSuccess()) {
                val account = signInResult.getSignInAccount()
                GoogleAuth.startAuthentication(account!!, this, requireContext());
                // The newsletter subscription starts right after authentication begins, without
                // waiting for its callback. Any exception is printed and ignored, so it cannot
                // interrupt the login.
                try {
                    var presenter: LoginPresenter = presenter
                    presenter.subscribeNewsLetter(
                        requireContext(),
                        account.email,
                        account.displayName
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                progress_bar.visibility = View.GONE
                showToast("Login Cancelled")
            }
        }
    }


    override fun onSuccessAuthentication(userModel: UserModel) {
        try {
            // The UI work is posted with runOnUiThread because the callback may not arrive on the
            // main thread. The outer try prints the IllegalStateException that requireActivity
            // throws when the fragment is no longer attached.
            requireActivity().runOnUiThread {
                progress_bar.visibility = View.GONE
                // Stored user details are cleared first, so the inserted model replaces what was
                // saved before.
                AppDataBase.getAppDatabase(context).captionDao().clearUserDetails()
                AppDataBase.getAppDatabase(context).captionDao().insertUser(userModel)
                showToast("Login successful")
                // AuthEvent is posted normally, so only subscribers already registered receive it.
                // The sticky events are also kept for subscribers that register later.
                EventBus.getDefault().post(AuthEvent(true))
                EventBus.getDefault().postSticky(MainActivityUpdateEvent(true))
                EventBus.getDefault().postSticky(ProfileUpdateEvent(true))
                EventBus.getDefault().postSticky(InAppLoginUpdateEvent(true))
                if (isRefreshLeaderBoard){
                    EventBus.getDefault().postSticky(RefreshLeaderBoardEvent(true))
                }
                if (isFinish) {
                    requireActivity().finish()
                } else {
                    requireFragmentManager().popBackStackImmediate()
                }
                // The plan-expiry check runs after the screen has been closed; any exception it
                // raises is printed rather than propagated.
                try {
                    var presenter: LoginPresenter = presenter
                    presenter.checkPlanExpiry(requireContext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A failure only hides the progress bar and leaves the dialog open so the user can try again.
     */
    override fun onAuthenticationFailure() {
        try {
            requireActivity().runOnUiThread {
                progress_bar.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
