/*
 * Shows styled Material snackbars anchored to an activity's content view. Each entry point builds
 * a snackbar with its own message, duration and action, then passes it through configSnackbar
 * before calling show. configSnackbar is the shared styling step: margins, rounded background,
 * elevation, text colours, line spacing and the action font. Actions either dismiss the snackbar,
 * run a caller's listener, finish an in-app update, open the profile editor fragment, open
 * hardware keyboard settings, or start the follower captions screen.
 */
package fenvolor.com.captionplus.customView

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.followers.captionFollowers.FollowerCaptionActivity
import fenvolor.com.captionplus.ui.dialogs.editProfile.EditProfileFragment
import fenvolor.com.captionplus.utils.Config

object CustomSnackbar {


     /**
      * Long-duration snackbar whose Ok action only closes it.
      */
     fun make(message: String, activity: Activity) {
         val snack = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
         snack.setAction("Ok") {
             snack.dismiss()
         }
         configSnackbar(activity,snack)
         snack.show()
     }

    /**
     * Action text and behaviour come from the caller, the listener receives the snackbar's own
     * view, and the snackbar shows for LENGTH_LONG.
     */
    fun dynamicSnackbar(
        message: String,
        activity: Activity,
        actionTxt: String,
        callback: View.OnClickListener
    ) {
        val snack =
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        snack.setAction(actionTxt) {
            callback.onClick(snack.view)
        }
        configSnackbar(activity,snack)
        snack.show()
    }
    /**
     * Same as dynamicSnackbar but with LENGTH_INDEFINITE, so it stays until the action is tapped
     * or it is dismissed some other way.
     */
    fun dynamicRewardedSnackbar(
        message: String,
        activity: Activity,
        actionTxt: String,
        callback: View.OnClickListener
    ) {
        val snack =
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
        snack.setAction(actionTxt) {
            callback.onClick(snack.view)
        }
        configSnackbar(activity,snack)
        snack.show()
    }



    fun makeUpdateSnackbar(activity: Activity,appUpdateManager:AppUpdateManager) {
        // Runs on the main dispatcher, so it can be called from any thread; the snackbar stays
        // until RESTART is tapped or it is dismissed.
        GlobalScope.launch(Dispatchers.Main) {
        val snack = Snackbar.make(activity.findViewById(android.R.id.content), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
        snack.setAction("RESTART") {
            // Asks Play Core to finish installing the already downloaded update.
            appUpdateManager.completeUpdate()
        }
            configSnackbar(activity,snack)

        snack.show()
    }}

    /**
     * Public, so any Snackbar can get the same look; every builder here calls it before show.
     */
    fun configSnackbar(context: Context, snack: Snackbar) {
        addMargins(snack)
        setRoundBordersBg(context, snack)
        ViewCompat.setElevation(snack.view, 6f)
        val textView =
            snack.view.findViewById(R.id.snackbar_text) as TextView
        val actionTextView =
            snack.view.findViewById(R.id.snackbar_action) as TextView
        textView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.white
            )
        )
        // Adds 5dp of extra line spacing, converted to pixels for this display, with multiplier 1
        // so only the fixed extra applies.
        textView.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5F,
                context.resources.displayMetrics
            ), 1F
        )
        actionTextView.setTextColor(
            ContextCompat.getColor(
                context,
               R.color.colorPrimary
            )
        )
        actionTextView.typeface = ResourcesCompat.getFont(context, R.font.gotham)

    }

    private fun addMargins(snack: Snackbar) {
        // The cast assumes the snackbar view's params are margin-aware; the margins are 12 pixels
        // on each side and are not density-scaled.
        val params = snack.view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(12, 12, 12, 12)
        snack.view.layoutParams = params
    }


    private fun setRoundBordersBg(context: Context, snackbar: Snackbar) {
        val snackbarView: View = snackbar.view
        snackbarView.background = ContextCompat.getDrawable(context, R.drawable.bg_snackbar)
    }
    /**
     * Tapping ADD opens EditProfileFragment through Config.showFragment; the activity must be a
     * FragmentActivity, or the cast throws on tap.
     */
    fun  openEditableProfile(message: String, activity: Activity) {
        val snack =
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
        snack.setAction("ADD") {
            snack.dismiss()
            val fragment = EditProfileFragment()
            Config.showFragment((activity as FragmentActivity).supportFragmentManager,fragment,EditProfileFragment.TAG)
        }
        configSnackbar(activity,snack)
        snack.show()
    }
    fun  openKeypadSetting(message: String, activity: Activity) {
        val snack =
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
        snack.setAction("Click here") {
            snack.dismiss()
            // Hardware keyboard settings are only opened from Android N up; below that, the tap
            // just dismisses the snackbar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.startActivityForResult(Intent("android.settings.HARD_KEYBOARD_SETTINGS"), 0)
            }
        }
        configSnackbar(activity,snack)
        snack.show()
    }

    fun openFollowingProfilesToViewTheirContribution(
        name: String, id: String,
        activity: Activity
    ) {
        val snack = Snackbar.make(
            activity.findViewById(android.R.id.content),
            "You are now following $name. Click to view their contributions", Snackbar.LENGTH_INDEFINITE
        )
        snack.setAction("Click") {
            snack.dismiss()
            val mIntent = Intent(activity, FollowerCaptionActivity::class.java)
            // The followed account id travels under the extra key followed_oid.
            mIntent.putExtra("followed_oid", id)
            activity.startActivity(mIntent)
        }
        configSnackbar(activity,snack)

        snack.show()

    }

}
