/*
 * Checks the purchase tab and what the app does according to the user's plan, using
 * SignInAppTest's sign-in and launch helpers. calls and listCalls count the requests the server
 * received on a path. startChecked waits until the start-up plan check has written planTypeName to
 * the default shared preferences, so later counts and pref reads begin from a settled state. The
 * first test takes a purchase through the billing library's ProxyBillingActivity to a
 * PurchaseSheet and cancels it. The second sets the planType pref to compare the list endpoints
 * and the copy limit, and the third seeds a paid plan locally and expects the next launch to
 * revoke it.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import com.google.gson.Gson
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment.InAppPurchaseFragment
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.host.PurchaseSheet
import standin.server.StandInServer

/** The purchase tab and what follows the plan; the plan checks answer unpaid here. */
class PurchaseTest : SignInAppTest() {

    /**
     * Number of requests the server got on the given path, so check_plan_expiry counts calls to
     * /check_plan_expiry.
     */
    private fun calls(path: String) = StandInServer.requests.count { it.path == "/$path" }

    /** Calls for a category's caption list (the full-screen caption reads one caption by id). */
    private fun listCalls(path: String) = StandInServer.requests.count { it.path == "/$path" && it.body.contains("category_name") }

    /** Waits for the start's plan check to have written its answer. */
    private fun startChecked() = waitFor("the start's plan check") { PreferenceManager.getDefaultSharedPreferences(app).contains("planTypeName") }

    @Test
    fun thePurchaseTabListsTheStorePlansAndASubscriptionEndsUnpaid() {
        val main = signedInWithGoogle()
        startChecked()
        // Baseline count, so the wait below detects the extra plan check made after the purchase
        // tab opens.
        val checks = calls("check_plan_expiry")
        val root = tab<InAppPurchaseFragment>(main, R.id.menu_purchase).requireView()
        assertEquals(6, root.findViewById<RecyclerView>(R.id.rv_iap_featured_items).count())
        waitFor("the tab's plan check") { calls("check_plan_expiry") > checks }
        val plans = root.findViewById<RecyclerView>(R.id.rv_iap_subscriptions_list)
        // The plans are ready once both store products are listed and the progress container is
        // hidden.
        waitFor("the store's plans") { plans.count() == 2 && root.findViewById<View>(R.id.progressContainer).visibility == View.GONE }
        val rows = (0 until 2).map { plans.layOut().findViewHolderForAdapterPosition(it)!!.itemView }
        // Title, price and description of each row joined by |, with the spaces the views show
        // kept in place.
        assertEquals(listOf(" Monthly|₹99 |Billed Monthly", " Yearly|₹799 |Billed Yearly"), rows.map { row ->
            listOf(R.id.tv_subscription_product_title, R.id.tv_subscription_product_price, R.id.miniDes).joinToString("|") { row.findViewById<TextView>(it).text }
        })

        // Picks the monthly row and buys, which goes through ProxyBillingActivity to the
        // PurchaseSheet.
        rows[0].findViewById<View>(R.id.clicked_card).performClick()
        root.findViewById<View>(R.id.btn_buy).performClick()
        val proxy = follow(ProxyBillingActivity::class.java)
        val sheet = follow(PurchaseSheet::class.java)
        assertTrue(sheet.view<TextView>(android.R.id.text1).text.startsWith("Monthly Pro (Caption Plus)\n₹99 / P1M"))
        // button2 cancels the sheet, and its result is handed back to the proxy through
        // callOnActivityResult with the request code of the proxy's intent-sender request.
        sheet.view<View>(android.R.id.button2).performClick()
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).lastIntentSenderRequest.requestCode, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        idle()
        // After the cancel, the proxy finishes, no plan is stored and no create_user_purchase call
        // is made.
        assertTrue(proxy.isFinishing)
        assertEquals("", Prefs.getString("planType"))
        assertFalse(Prefs.getBoolean("isPlanPurchased"))
        assertEquals(0, calls("create_user_purchase"))
    }

    @Test
    fun theAdFreeEndpointAndTheCopyLimitFollowThePlan() {
        mainScreen()
        startChecked()
        val category = Gson().fromJson(StandInServer.rows("categories")[0], CaptionCategory::class.java)
        val list = Intent(app, CaptionActivity::class.java).putExtra("category", category)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // One copy past the free count, so on the unpaid plan a copy asks for a rewarded ad
        // instead.
        Prefs.putInt("captionCopyCount", Constants.COPY_REWARDED_AD_COUNT + 1)

        start(CaptionActivity::class.java, list)
        // listCalls skips the full-screen caption's read by id, so this counts only the list load.
        waitFor("the captions") { listCalls("read_caption") == 1 }
        var caption = start(FullScreenCaptionActivity::class.java, Intent(app, FullScreenCaptionActivity::class.java).putExtra("caption_id", "cap1001"))
        waitFor("the caption") { caption.view<TextView>(R.id.caption_desc).text.isNotEmpty() }
        caption.view<View>(R.id.copy_icon).performClick()
        idle()
        // The copy is blocked: one InfoDialog shows, the clipboard stays empty and the ad-free
        // endpoint has not been called.
        assertEquals(1, caption.supportFragmentManager.fragments.count { it is InfoDialog })
        assertFalse(clipboard.hasPrimaryClip())
        assertEquals(0, calls("read_caption_adfree"))

        // Paid, as a plan check that found the "all" plan leaves it.
        Prefs.putString("planType", "all")
        // The copy-ad flag is turned off as well, so the copy below should go straight through.
        Constants.SHOW_COPY_REWARDED_AD = false
        start(CaptionActivity::class.java, list)
        // With planType set to all, the list is loaded from read_caption_adfree instead.
        waitFor("the ad-free captions") { listCalls("read_caption_adfree") == 1 }
        caption = start(FullScreenCaptionActivity::class.java, Intent(app, FullScreenCaptionActivity::class.java).putExtra("caption_id", "cap1001"))
        waitFor("the caption") { caption.view<TextView>(R.id.caption_desc).text.isNotEmpty() }
        caption.view<View>(R.id.copy_icon).performClick()
        idle()
        assertTrue(caption.supportFragmentManager.fragments.none { it is InfoDialog })
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith("You are my today"))
        // The plain list endpoint is still at one call, so the paid load did not use it.
        assertEquals(1, listCalls("read_caption"))
    }

    @Test
    fun aPlanHeldOnTheDeviceIsRevokedWhenTheServerHasNone() {
        launchApp()
        registeredAnonymously()
        waitFor("the user stored locally") { dao.userDetails != null }
        // A registered user whose paid plan and disabled rewarded-ad flags are held only on the
        // device.
        Prefs.putString("planType", "all")
        Prefs.putBoolean("isPlanPurchased", true)
        Constants.SHOW_COPY_REWARDED_AD = false
        Constants.SHOW_POST_REWARDED_AD = false
        Constants.SHOW_STORY_REWARDED_AD = false

        // The relaunch runs the plan check, and the server has no plan for this user, so the check
        // must clear both plan prefs and turn the three ad flags back on.
        launchApp()
        // The flag the check turns back on last.
        waitFor("the plan check") { Constants.SHOW_POST_REWARDED_AD }
        assertFalse(Prefs.getBoolean("isPlanPurchased"))
        assertEquals("", Prefs.getString("planType"))
        assertTrue(Constants.SHOW_COPY_REWARDED_AD && Constants.SHOW_STORY_REWARDED_AD)
    }
}
