/*
 * Builds the settings screen, whose rows depend on the stored login method: anonymous sessions
 * hide logout, account deletion and the newsletter row, while signed-in sessions show them. One
 * onClick routes every wired row by view id. Actions that need the network check connectivity
 * first and show a toast when offline. Anonymous sessions that reach account branches get the
 * login dialog instead. Account deletion and newsletter changes go to the presenter, which reports
 * the newsletter state back through handleNewsLetterTextState. The activity stays registered on
 * the default EventBus only between onStart and onStop.
 */
package fenvolor.com.captionplus.ui.activity.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.gms.auth.api.Auth

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.firebase.GoogleAuth
import fenvolor.com.captionplus.model.AuthEvent
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.dialogs.ProgressDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.ui.dialogs.logout.LogoutDialog
import fenvolor.com.captionplus.ui.dialogs.newUpdates.NewUpdatesDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper
import fenvolor.com.captionplus.utils.TypefaceUtil
import fenvolor.com.captionplus.utils.webView.WebViewerDialogFrgament

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsActivity : BaseMvpActivity<SettingsContract.View, SettingsPresenter>(), SettingsContract.View, View.OnClickListener {

    /**
     * A new presenter is created with each activity instance. onCreate attaches this view only
     * when the presenter reports that no view is attached.
     */
    override var presenter: SettingsPresenter = SettingsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        if (!presenter.isViewAttached())
            presenter.attachView(this)

        ToolbarHelper.setToolbar(this, "Settings", true)

        // Any stored login method other than "loginAnonymous" counts as signed in and shows the
        // account rows.
        if (Prefs.getString("loginMethod") != "loginAnonymous"){
            findViewById<AppCompatTextView>(R.id.logout).text = resources.getString(R.string.log_out)
            findViewById<AppCompatTextView>(R.id.deleteActBtn).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).visibility = View.VISIBLE
        }else{
            findViewById<AppCompatTextView>(R.id.logout).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.deleteActBtn).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).visibility = View.GONE
        }


        // Sets the newsletter label. Signed-in subscribers keep the layout's text, and everyone
        // else gets the subscribe label. For anonymous sessions the row stays hidden from the
        // branch above, so the new label is not seen. Preference errors are only printed, so the
        // screen still finishes setting up.
        try {
            if(Prefs.getString("loginMethod") != "loginAnonymous" && Prefs.getBoolean("newsletter")){
                findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).visibility = View.VISIBLE
            }else{
                findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).text = "Subscribe news letter"
            }

        }catch (e: Exception){
            e.printStackTrace()
        }


        findViewById<AppCompatTextView>(R.id.appVersion).text = resources.getString(R.string.app_name) + " v4.5.0"

        // Per-app notification settings exist only from Android O, so the notification row is
        // shown and wired only there. On older versions it gets no click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            findViewById<LinearLayout>(R.id.notifLayout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.notification).setOnClickListener(this)
        }

        // All of these rows share this activity as their click listener, so onClick needs a branch
        // for each id wired here.
        findViewById<AppCompatTextView>(R.id.disclaimer).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.privacy).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.rate).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.logout).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.clear_search).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.language).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.whatsNew).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.deleteActBtn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).setOnClickListener(this)


    }

    override fun onClick(v: View?) {
        // The view may be null. A null view or an id with no branch does nothing.
        when (v?.id) {

            R.id.language ->{
                startActivity(Intent(this, SelectLanguageActivity::class.java))
            }

            R.id.notification -> {

                // Checks the API level again so this branch never starts the notification settings
                // intent below Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Opens the system notification settings for this app's package. The flag
                    // starts that screen in a new task.
                    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                           .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                           .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

                    startActivity(intent)

                }
            }

            R.id.disclaimer -> {

                Config.showDialogFullscreen(this, WebViewerDialogFrgament("https://site.example/terms"))

            }

            R.id.privacy -> {

                Config.showDialogFullscreen(this, WebViewerDialogFrgament("https://site.example/privacy"))

            }

            R.id.rate -> {

                Config.openPlaystore(this)

            }

            R.id.logout -> {

                // Online, signed-in sessions get the logout confirmation and anonymous ones get
                // the login dialog. Offline, only a toast is shown.
                if (Config.checkInternetConnection(this))
                   if (Prefs.getString("loginMethod") != "loginAnonymous")
                      Config.showFragment(supportFragmentManager, LogoutDialog(), "logoutFragment")
                   else
                      Config.showFragment(supportFragmentManager, LoginDialog.getInstance(true, false), LoginDialog.TAG)
                else
                  CustomToast.getInstance().setCustomToast(this, "No internet connection")
            }

            R.id.unSubscribeNewsBtn ->{
                try {

                    if (Config.checkInternetConnection(this)){

                        // There are three outcomes. Signed-in subscribers confirm unsubscribing in
                        // a dialog. Signed-in non-subscribers are subscribed at once with the
                        // locally stored email and name. Anonymous sessions are asked to log in.
                        if(Prefs.getString("loginMethod") != "loginAnonymous" && Prefs.getBoolean("newsletter")){
                            showUnSubscribeNewsLetterDialog(this)
                        }else{
                            if(Prefs.getString("loginMethod") != "loginAnonymous"){

                                // Reads the stored user details on the click thread. Any exception
                                // from this lookup or from the presenter call is caught below and
                                // only printed.
                                val userDetails = AppDataBase.getAppDatabase(this).captionDao().getUserDetails()
                                presenter.subscribeNewsLetter(this, userDetails.userEmail, userDetails.userName)

                            }else{
                                Config.showFragment(supportFragmentManager, LoginDialog.getInstance(true, false), LoginDialog.TAG)
                            }
                        }

                    }else{
                        CustomToast.getInstance().setCustomToast(this, "No internet connection")
                    }


                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            R.id.deleteActBtn -> {

                // Uses the same gating as logout: only online, signed-in sessions reach the delete
                // confirmation.
                if (Config.checkInternetConnection(this))
                   if (Prefs.getString("loginMethod") != "loginAnonymous")
                      showAccountDeleteDialog(this)
                   else
                     Config.showFragment(supportFragmentManager, LoginDialog.getInstance(true, false), LoginDialog.TAG)
                else
                 CustomToast.getInstance().setCustomToast(this, "No internet connection")

            }

            R.id.clear_search -> {

                // Clears the stored search history on the main thread before the toast confirms
                // it.
                val captionDao = AppDataBase.getAppDatabase(this).captionDao()
                captionDao.clearSearchHistory()

                showToast("Local searches cleared")
            }

            R.id.whatsNew -> {

                NewUpdatesDialog().show(supportFragmentManager, "")


                // Records the "whats_new" event through the analytics helper after the dialog is
                // shown.
                FirebaseAnalyticsHelper.logEvent("whats_new", "whats_new", "SideTray", this)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the sign-in request code. A successful result shows the progress dialog
        // tagged "progressDialog". A null or failed result dismisses any fragment with that tag.
        if (requestCode == GoogleAuth.RC_SIGN_IN_GOOGLE ) {

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null && result.isSuccess) {

                Config.showDialogFragment(this, ProgressDialog(), "progressDialog")
                result.signInAccount

            } else {
                Config.dismissFragment(this, "progressDialog")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the subscriber below gets events only while the
        // activity is started. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, and only while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AuthEvent) {

    }

    override fun handleNewsLetterTextState(isSubscribed: Boolean) {
        // runOnUiThread lets the presenter call this from any thread. true sets the unsubscribe
        // label, and false sets the subscribe label.
        runOnUiThread {
            if (isSubscribed){
                findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).text = "Unsubscribe news letter"
            }else{
                findViewById<AppCompatTextView>(R.id.unSubscribeNewsBtn).text = "Subscribe news letter"
            }
        }
    }

    /**
     * Shows a custom confirmation dialog. Confirming asks the presenter to delete the account and
     * then dismisses the dialog, while cancelling only dismisses. Any failure while inflating or
     * finding views is printed, and then no dialog appears.
     */
    private fun showAccountDeleteDialog(context: SettingsActivity){
        try {

            val dialogBuilder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.alertbox_custom_delete_account_layout, null)
            dialogBuilder.setView(dialogView)

            val positiveBtn = dialogView.findViewById(R.id.dialog_positive_btn) as TextView
            val negativeBtn = dialogView.findViewById(R.id.dialog_neutral_btn) as TextView
            val textView = dialogView.findViewById(R.id.dialog_tv) as TextView

            textView.typeface = TypefaceUtil.getGothamMedium(context)
            negativeBtn.typeface = TypefaceUtil.getGothamRoundedBook(context)
            positiveBtn.typeface = TypefaceUtil.getGothamRoundedBook(context)

            // The dialog is created before the listeners are set, so each listener can dismiss it
            // by reference.
            val b = dialogBuilder.create()

            positiveBtn.setOnClickListener(View.OnClickListener {
                presenter.deleteAccount(context)
                b.dismiss()
            })

            negativeBtn.setOnClickListener(View.OnClickListener {
                b.dismiss()
            })

            b.show()

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Works like the delete dialog, except that confirming reads the stored user details and asks
     * the presenter to unsubscribe.
     */
    private fun showUnSubscribeNewsLetterDialog(context: SettingsActivity){
        try {

            val dialogBuilder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.alertbox_custom_unsubscribe_news_letter_layout, null)
            dialogBuilder.setView(dialogView)

            val positiveBtn = dialogView.findViewById(R.id.dialog_positive_btn) as TextView
            val negativeBtn = dialogView.findViewById(R.id.dialog_neutral_btn) as TextView
            val textView = dialogView.findViewById(R.id.dialog_tv) as TextView

            textView.typeface = TypefaceUtil.getGothamMedium(context)
            negativeBtn.typeface = TypefaceUtil.getGothamRoundedBook(context)
            positiveBtn.typeface = TypefaceUtil.getGothamRoundedBook(context)

            val b = dialogBuilder.create()

            positiveBtn.setOnClickListener(View.OnClickListener {
                // The dialog is dismissed even when the lookup or the presenter call throws,
                // because the exception is caught here.
                try {
                    val userDetails = AppDataBase.getAppDatabase(this).captionDao().getUserDetails()
                    presenter.unSubscribeNewsLetter(this, userDetails.userEmail, userDetails.userName)
                }catch (e: Exception){
                    e.printStackTrace()
                }

                b.dismiss()
            })

            negativeBtn.setOnClickListener(View.OnClickListener {
                b.dismiss()
            })


            b.show()

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
