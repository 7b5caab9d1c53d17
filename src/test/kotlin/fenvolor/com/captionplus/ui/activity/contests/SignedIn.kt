package fenvolor.com.captionplus.ui.activity.contests

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.utils.Prefs
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer
import standin.server.jobj

/** Seeded users of the stand-in server (stubs/server/seed.json). */
const val ASHA = "60d4e5f6a7b8c9d0e1f2a301"
const val ROHAN = "60d4e5f6a7b8c9d0e1f2a302"
const val MEERA = "60d4e5f6a7b8c9d0e1f2a303"

/**
 * A returning user signed in with Google as the seeded user [userOid], left the way the app's own
 * login leaves it (GoogleAuth: isLoggedIn, loginMethod, the server's token; LoginDialog: the
 * server's user stored as the local user).
 */
fun AppTest.signedInAs(userOid: String) {
    launchApp()
    registeredAnonymously()
    waitFor("the anonymous user stored locally") { AppDataBase.getAppDatabase(app).captionDao().userDetails != null }
    Prefs.putBoolean("isLoggedIn", true)
    Prefs.putString("loginMethod", "loginGoogle")
    Prefs.putString("user_token", StandInServer.rows("tokens").first { it["user_oid"].asString == userOid }["token"].asString)
    val user = runBlocking {
        CaptionPlusClient.getInstance(app).readUser(jobj("details" to jobj("user_id" to userOid), "offset" to "0"))
    }.body()!!.details[0]
    AppDataBase.getAppDatabase(app).captionDao().clearUserDetails()
    AppDataBase.getAppDatabase(app).captionDao().insertUser(user)
}

/** The profile tab, as the signed-in user opens it from the launcher's main screen. */
fun AppTest.openProfileTab(): ProfileFragment {
    launchApp()
    val main = follow(MainActivity::class.java)
    waitFor("the tabs") { main.supportFragmentManager.fragments.any { it is ProfileFragment } }
    main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_profile
    idle()
    return main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
}

/** Every text shown in the activity's window, snackbars included. */
fun Activity.shownTexts(): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return out
}

/** The requests the app made to [path] of the backend. */
fun requestsTo(path: String) = StandInServer.requests.filter { it.path == "/$path" }

/** Like [AppTest.follow], but keeps the controller, so a test can pause and resume the screen as the system does. */
fun <A : Activity> AppTest.followController(type: Class<A>): ActivityController<A> {
    var intent: Intent? = null
    waitFor("${type.simpleName} to be started") {
        intent = shadowOf(app).nextStartedActivity
        while (intent != null && intent!!.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
        intent != null
    }
    return Robolectric.buildActivity(type, intent).setup()
}

/** The last activity the app started since the previous look (earlier ones are passed over). */
fun AppTest.lastStarted(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull()

/** The texts of view [id] in each row of [list], each row bound by the list's own adapter (also for horizontal lists). */
fun rowTexts(list: RecyclerView, id: Int): List<String> {
    @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map { pos ->
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        holder.itemView.findViewById<TextView>(id).text.toString()
    }
}

/**
 * Unregisters every screen still subscribed to the app's event bus, so a later test's one-shot
 * sticky events (removed by the first subscriber that takes them) reach that test's own screens.
 */
fun forgetSubscribers() {
    val bus = EventBus.getDefault()
    val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
    subscribers.keys.toList().forEach { bus.unregister(it) }
}
