package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.utils.Prefs
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.robolectric.shadows.ShadowPopupMenu
import standin.server.StandInServer

/** Helpers for the caption list and caption screens. */
abstract class CaptionScreens : AppTest() {

    companion object {
        const val ASHA = "60d4e5f6a7b8c9d0e1f2a301"
        const val ROHAN = "60d4e5f6a7b8c9d0e1f2a302"
    }

    /**
     * The event bus is a static shared by the tests of a class: screens an earlier test left open
     * would still take its (sticky) events, so they are let go after each test.
     */
    @After
    fun unregisterScreens() {
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.toList().forEach { bus.unregister(it) }
    }

    /** A returning user registered anonymously by onboarding. */
    fun anonymousUser() {
        launchApp()
        registeredAnonymously()
        // Onboarding stores the login method and the user just after the login flag.
        waitFor("the anonymous user stored") {
            Prefs.getString("loginMethod") == "loginAnonymous" && AppDataBase.getAppDatabase(app).captionDao().userDetails != null
        }
    }

    /**
     * A seeded user signed in the way GoogleAuth and LoginDialog leave it: the login flags and the
     * server's token in Prefs, the server's user record in the local database.
     */
    fun signedInAs(userOid: String) {
        Prefs.putString("user_token", StandInServer.rows("tokens").first { it["user_oid"].asString == userOid }["token"].asString)
        val body = JsonObject().apply { add("details", JsonObject().apply { addProperty("user_id", userOid) }); addProperty("offset", "0") }
        val user = runBlocking { CaptionPlusClient.getInstance(app).readUser(body) }.body()!!.details[0]
        Prefs.putBoolean("isLoggedIn", true)
        Prefs.putString("loginMethod", "loginGoogle")
        AppDataBase.getAppDatabase(app).captionDao().clearUserDetails()
        AppDataBase.getAppDatabase(app).captionDao().insertUser(user)
    }

    /** The category as the server serves it. */
    fun category(name: String): CaptionCategory =
        Gson().fromJson(StandInServer.rows("categories").first { it["cat_name"].asString == name }, CaptionCategory::class.java)

    /** Opens a category's caption list with the Intent the category grid sends, and waits for its first page. */
    fun openCategory(name: String, waitForRows: Boolean = true): CaptionActivity {
        val activity = start(CaptionActivity::class.java, Intent(app, CaptionActivity::class.java).putExtra("category", category(name)))
        if (waitForRows) waitFor("the $name captions") { activity.captionList().count() > 0 }
        return activity
    }

    fun CaptionActivity.captionList(): RecyclerView = view(R.id.captionRecycler)

    /** The row that shows [caption] (plain or image-text card), scrolled into view and laid out. */
    fun RecyclerView.row(caption: String): View {
        for (i in 0 until count()) {
            scrollToPosition(i)
            layOut()
            val row = findViewHolderForAdapterPosition(i)?.itemView ?: continue
            val text = listOf(R.id.caption_desc, R.id.img_txt_caption_desc, R.id.text_img_caption_desc)
                .firstNotNullOfOrNull { row.findViewById<TextView?>(it) }
            if (text?.text?.toString() == caption) return row
        }
        throw AssertionError("no row shows \"$caption\"")
    }

    fun RecyclerView.texts(): List<String> = (0 until count()).mapNotNull { i ->
        scrollToPosition(i)
        layOut()
        findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView?>(R.id.caption_desc)?.text?.toString()
    }

    fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The popup menu the last tap opened. */
    fun popup(): PopupMenu = ShadowPopupMenu.getLatestPopupMenu() ?: throw AssertionError("no popup menu shown")

    fun PopupMenu.choose(id: Int) {
        org.robolectric.Shadows.shadowOf(this).onMenuItemClickListener.onMenuItemClick(menu.findItem(id))
        idle()
    }

    fun PopupMenu.shows(id: Int) = menu.findItem(id).isVisible

    inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull()

    fun caption(id: String) = StandInServer.captions.first { it["caption_id"].asString == id }

    fun captionText(id: String) = caption(id)["caption"].asString
}
