/*
 * Covers Google and Facebook login from the places that open LoginDialog: the profile tab, the buy
 * button, a caption's favourite icon, and a caption list's upvote and completion card. A
 * successful login is checked on StandInServer's users, tokens and newsletter rows, on Prefs, and
 * on what the gated screen does next. A cancelled or offline login must leave loginMethod at
 * loginAnonymous. profileLogin waits until the profile's loginFragment has a view, offline turns
 * the default network off just for the given steps, and tokenOwner maps the stored user_token to
 * its user id.
 */
package fenvolor.com.captionplus.ui.dialogs.login

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.gson.Gson
import com.google.android.material.navigation.NavigationView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment.InAppPurchaseFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Logging in with Google or Facebook from the gates that open the login dialog. */
class LoginTest : SignInAppTest() {

    /** The login screen the profile tab shows an anonymous user. */
    private fun profileLogin(main: MainActivity): LoginDialog {
        val profile = tab<ProfileFragment>(main, R.id.menu_profile)
        // The profile adds the login screen as a child fragment tagged loginFragment. Waiting for
        // its view keeps clicks from coming before it exists.
        waitFor("the login screen") { profile.childFragmentManager.findFragmentByTag("loginFragment")?.view != null }
        return profile.childFragmentManager.findFragmentByTag("loginFragment") as LoginDialog
    }

    /** Runs [steps] with the device's network switched off. */
    private fun offline(steps: () -> Unit) {
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        network.setDefaultNetworkActive(false)
        // finally turns the network back on even when a wait inside steps throws.
        try { steps() } finally { network.setDefaultNetworkActive(true) }
    }

    /**
     * Throws unless exactly one token row holds the stored token.
     */
    private fun tokenOwner() = StandInServer.rows("tokens").single { it["token"].asString == Prefs.getString("user_token") }["user_oid"].asString

    @Test
    fun googleLoginFromTheProfileTabUpgradesTheAccountAndShowsIt() {
        val main = mainScreen()
        // The anonymous user's id is kept because a Google login upgrades that same server row.
        val anonymous = dao.userDetails
        val profile = tab<ProfileFragment>(main, R.id.menu_profile)
        waitFor("the login screen") { profile.childFragmentManager.findFragmentByTag("loginFragment")?.view != null }

        signInWithGoogle(main, profile.childFragmentManager.findFragmentByTag("loginFragment") as LoginDialog)
        val shown = { profile.requireView().findViewById<TextView>(R.id.userName).text.toString() }
        // The profile showing the account's name marks the upgrade as finished.
        waitFor("the profile to show the account") { shown() == "Local User" }

        val stored = StandInServer.users.single { it["_id"].asString == anonymous.id }
        assertEquals("Google", stored["user_type"].asString)
        assertEquals(dao.userDetails.userGid, stored["user_gid"].asString)
        // The stored token still belongs to the anonymous id, because the account was upgraded in
        // place.
        assertEquals(anonymous.id, tokenOwner())
        assertEquals("loginGoogle", Prefs.getString("loginMethod"))
        // The upgrade also sends an update_user request carrying user_lang.
        assertTrue(StandInServer.requests.any { it.path == "/update_user" && it.body.contains("user_lang") })
        waitFor("the newsletter subscription") { StandInServer.rows("newsletter").any { it["email"].asString == "local.user@example.invalid" && it["subscribed"].asBoolean } }
        // The plan check after login is keyed on the account's email, form-encoded, so the @
        // appears as %40.
        waitFor("the plan check for the account") { StandInServer.requests.any { it.path == "/check_plan_expiry" && it.body.contains("local.user%40example.invalid") } }
        // The server holds no plan for this user, so planType stays empty.
        assertEquals("", Prefs.getString("planType"))
        val drawer = main.view<NavigationView>(R.id.nav_view)
        assertEquals("Local User", drawer.getHeaderView(0).findViewById<TextView>(R.id.drawer_title).text)
        // The drawer's nav_auth item must be visible once the user is signed in.
        assertTrue(drawer.menu.findItem(R.id.nav_auth).isVisible)
    }

    @Test
    fun facebookLoginFromThePurchaseGateStoresItsTokenAndGoesBackToBuying() {
        val main = mainScreen()
        // Kept to show that the Facebook login replaces the anonymous token instead of keeping it.
        val anonymousToken = Prefs.getString("user_token")
        val purchase = tab<InAppPurchaseFragment>(main, R.id.menu_purchase)
        val plans = purchase.requireView().findViewById<RecyclerView>(R.id.rv_iap_subscriptions_list)
        // Two subscription plans are expected, and the first one is selected before buying.
        waitFor("the plans") { plans.count() == 2 }
        plans.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clicked_card).performClick()
        purchase.requireView().findViewById<View>(R.id.btn_buy).performClick()
        idle()
        // An anonymous buyer gets the login dialog instead of the billing flow.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<LoginDialog>().single()

        dialog.requireView().findViewById<View>(R.id.signinFacebook).performClick()
        // The ?. calls let the wait tolerate a missing user, or one without a Facebook id, while
        // the login is still running.
        waitFor("the Facebook sign-in") { dao.userDetails?.userFid?.isNotEmpty() == true }

        // Unlike the Google upgrade, the server row is found by its Facebook id, and the token
        // must belong to that row's id.
        val stored = StandInServer.users.single { it["user_fid"].asString == dao.userDetails.userFid }
        assertEquals("Facebook", stored["user_type"].asString)
        assertTrue(Prefs.getString("user_token") != anonymousToken)
        assertEquals(stored["_id"].asString, tokenOwner())
        assertEquals("loginFacebook", Prefs.getString("loginMethod"))
        follow(ProxyBillingActivity::class.java) // the buy button pressed again: the chosen plan's billing flow
        // After login the dialog is gone and no purchase is recorded, since only the billing flow
        // has been started.
        assertTrue(main.supportFragmentManager.fragments.none { it is LoginDialog })
        assertTrue(StandInServer.requests.none { it.path == "/create_user_purchase" })
    }

    @Test
    fun anonymousGatesOpenTheLoginDialogAndTheGatedJobOpensAfterLogin() {
        val main = mainScreen()
        val profile = tab<ProfileFragment>(main, R.id.menu_profile)
        waitFor("the profile's login screen") { profile.childFragmentManager.findFragmentByTag("loginFragment")?.view != null }

        // A caption screen opened directly; its favourite icon is the gate.
        val caption = start(FullScreenCaptionActivity::class.java, Intent(app, FullScreenCaptionActivity::class.java).putExtra("caption_id", "cap1001"))
        waitFor("the caption") { caption.view<TextView>(R.id.caption_desc).text.isNotEmpty() }
        caption.view<View>(R.id.favorite_icon).performClick()
        idle()
        val dialog = caption.supportFragmentManager.fragments.filterIsInstance<LoginDialog>().single()
        // The gate opens the dialog before any user update is sent.
        assertTrue(StandInServer.requests.none { it.path == "/update_user" })

        // Signs in from the caption screen's own dialog, then taps favourite again. The server
        // user's favourites must then hold the caption's server id.
        signInWithGoogle(caption, dialog)
        waitFor("the dialog to close") { caption.supportFragmentManager.fragments.none { it is LoginDialog } }
        caption.view<View>(R.id.favorite_icon).performClick()
        waitFor("the favourite on the server") {
            StandInServer.users.single { it["_id"].asString == dao.userDetails.id }["user_favourites"].asJsonArray.any { it.asString == "60e5f6a7b8c9d0e1f2a3b401" }
        }
    }

    @Test
    fun theUpvoteAndCompletionCardGatesOpenTheLoginDialogForAnAnonymousUser() {
        mainScreen()
        // The Love category is read from the server's categories rows and converted to
        // CaptionCategory with Gson, which is the form passed in the category extra.
        val love = Gson().fromJson(StandInServer.rows("categories").single { it["cat_name"].asString == "Love" }, CaptionCategory::class.java)
        val captions = start(CaptionActivity::class.java, Intent(app, CaptionActivity::class.java).putExtra("category", love))
        val list = captions.view<RecyclerView>(R.id.captionRecycler)
        waitFor("the captions") { list.count() > 0 }
        // The rows are captured once, and both the upvote and the completion card are looked up in
        // this list.
        val rows = list.layOut().let { (0 until it.count()).map { i -> it.findViewHolderForAdapterPosition(i)!!.itemView } }
        // Uses the first row that has an upvote control. The completion card is the single row
        // that has a submit button.
        rows.first { it.findViewById<View>(R.id.upvote_ll) != null }.findViewById<View>(R.id.upvote_ll).performClick()
        idle()
        assertEquals(1, captions.supportFragmentManager.fragments.count { it is LoginDialog })
        // Pops the first dialog so the second gate's dialog is seen on its own.
        captions.supportFragmentManager.popBackStackImmediate()

        val card = rows.single { it.findViewById<View>(R.id.submitBtn) != null }
        card.findViewById<EditText>(R.id.completeContestCaption).setText("Life is too short to wait.")
        card.findViewById<View>(R.id.submitBtn).performClick()
        waitFor("the login dialog") { captions.supportFragmentManager.fragments.any { it is LoginDialog } }
        // No completion request is sent while the user is anonymous.
        assertTrue(StandInServer.requests.none { it.path == "/create_usercaption_completion" })
    }

    @Test
    fun aCancelledGoogleSignInLeavesTheUserAnonymous() {
        val main = mainScreen()
        val dialog = profileLogin(main)
        dialog.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        // The Google button starts an activity for result, and answering it with RESULT_CANCELED
        // plays the user backing out.
        val request = shadowOf(main).nextStartedActivityForResult

        shadowOf(main).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null)
        waitFor("the cancel toast") { lastToast() == "Login Cancelled" }

        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.progress_bar).visibility)
        // No register_user request carrying a Google id was sent.
        assertFalse(StandInServer.requests.any { it.path == "/register_user" && it.body.contains("user_gid") })
    }

    @Test
    fun aFacebookSignInOfflineEndsItsProgressAndLeavesTheUserAnonymous() {
        val main = mainScreen()
        val dialog = profileLogin(main)

        offline {
            dialog.requireView().findViewById<View>(R.id.signinFacebook).performClick()
            // The wait stays inside offline so the network is still off when the attempt fails.
            waitFor("the progress to end") { dialog.requireView().findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        }
        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
    }

    @Test
    fun aGoogleSignInOfflineEndsItsProgressAndLeavesTheUserAnonymous() {
        val main = mainScreen()
        val dialog = profileLogin(main)
        dialog.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // Builds the Google sign-in activity from the requested intent, so its own result code and
        // data can be fed back while offline.
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).setup().get()

        offline {
            shadowOf(main).receiveResult(request.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
            waitFor("the progress to end") { dialog.requireView().findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        }
        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
    }
}
