/*
 * Tests copying from a caption card. The clipboard gets the text plus a credit line, a local copy
 * count rises, and the server records the copy and notifies the author. Past the free-copy limit
 * from Remote Config, copying shows a "Limit exhausted" prompt. The prompt's video button, with no
 * ad filling, ends in the reward dialog and resets the count. Its remove-ads button opens the
 * purchase screen without granting a plan.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment.InAppPurchaseFragment
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragmentInActivity.InAppFragmentWithInActivity
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import standin.server.StandInServer
import standin.server.jobj

/** Copying a caption and its free-copy limit; removing ads from the limit's prompt. */
class CopyCaptionTest : CaptionScreens() {

    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * Null when the clipboard is empty or its first item has no text.
     */
    private val clip get() = clipboard.primaryClip?.getItemAt(0)?.text?.toString()

    /** Copies until the free copies are used up (the app's remote config sets the limit). */
    private fun View.useUpFreeCopies() {
        // The limit is read only after SHOW_COPY_REWARDED_AD turns on, so it holds the fetched
        // value.
        waitFor("remote config") { Constants.SHOW_COPY_REWARDED_AD }
        // Taps one more time than the limit: a limit of 5 means 6 copies and a count of 6. The tap
        // after that is blocked and leaves the count at 6.
        repeat(Constants.COPY_REWARDED_AD_COUNT + 1) { tap(R.id.copy_icon) }
        // Puts a marker on the clipboard, so a blocked copy shows up as the marker still being
        // there.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "before"))
    }

    @Test
    fun copyPutsTheCaptionAndItsAuthorOnTheClipboard() {
        anonymousUser()
        val text = captionText("cap1003")
        openCategory("Love").captionList().row(text).tap(R.id.copy_icon)
        // The credit line is CC plus the author's handle, after a blank line.
        assertEquals("$text\n\nCC @asha.writes", clip)
        assertEquals(1, Prefs.getInt("captionCopyCount", 0))
        waitFor("the copy counted on the server") { caption("cap1003")["copies"].asLong == 34L }
        waitFor("the author notified") {
            StandInServer.rows("notifications").any { it["todo"].asString == "openCopied" && it["caption_id"].asString == "cap1003" }
        }
    }

    @Test
    fun usedUpFreeCopiesAskForAVideoWhoseNoFillUnlocksThem() {
        anonymousUser()
        val screen = openCategory("Love")
        val row = screen.captionList().row(captionText("cap1001"))
        row.useUpFreeCopies()

        row.tap(R.id.copy_icon)
        val prompt = screen.shown<InfoDialog>()!!
        assertEquals("Limit exhausted", prompt.requireView().findViewById<TextView>(R.id.infoTitle).text.toString())
        assertEquals("before", clip)
        assertEquals(Constants.COPY_REWARDED_AD_COUNT + 1, Prefs.getInt("captionCopyCount", 0))

        prompt.requireView().findViewById<View>(R.id.bt_go).performClick()
        waitFor("the reward") { screen.shown<RewardDialog>() != null }
        // Reaching the reward dialog resets captionCopyCount to zero, so the next copy goes
        // through.
        assertEquals(0, Prefs.getInt("captionCopyCount", 0))
        row.tap(R.id.copy_icon)
        // cap1001's author handle is captionplusapp, so the credit line uses it.
        assertEquals(captionText("cap1001") + "\n\nCC @captionplusapp", clip)
    }

    @Test
    fun removeAdsOpensThePurchaseScreenAndThePlanStaysUnpaid() {
        // Adds an AdCard row to the Love list. The test expects to find it at position 0.
        StandInServer.edit { it.insert("captions", jobj("caption" to "AdCard", "card_type" to "AdCard", "category_name" to "Love", "status" to "approved")) }
        anonymousUser()
        val screen = openCategory("Love")
        // No ad fills here, so the ad card stays hidden and offers no button of its own.
        val adRow = screen.captionList().apply { scrollToPosition(0); layOut() }.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, adRow.findViewById<View>(R.id.adCard).visibility)

        val row = screen.captionList().row(captionText("cap1001"))
        row.useUpFreeCopies()
        row.tap(R.id.copy_icon)
        screen.shown<InfoDialog>()!!.requireView().findViewById<View>(R.id.removeAdsBtn).performClick()
        val purchase = follow(InAppFragmentWithInActivity::class.java)
        waitFor("the plans") { purchase.shown<InAppPurchaseFragment>()?.view?.findViewById<RecyclerView>(R.id.rv_iap_subscriptions_list)?.count() == 2 }

        // Reloads the list after the purchase screen, to confirm nothing was unlocked by visiting
        // it.
        screen.onRefresh()
        waitFor("the list again") { screen.captionList().count() > 0 }
        assertNotEquals("all", Prefs.getString("planType"))
        // The last caption request goes to the plain /read_caption path rather than another path
        // starting with it.
        assertEquals("/read_caption", StandInServer.requests.last { it.path.startsWith("/read_caption") }.path)
        screen.captionList().row(captionText("cap1001")).tap(R.id.copy_icon)
        // With the limit still reached, copying again shows the prompt and leaves the marker on
        // the clipboard.
        assertNotNull(screen.shown<InfoDialog>())
        assertEquals("before", clip)
    }
}
