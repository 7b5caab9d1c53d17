/*
 * Stand-in for a device (run with the README's start command): starts the stand-in server, launches
 * the app's launcher SplashActivity under Robolectric with captionplus.server pointing at the
 * server, follows the screens the app opens (onboarding, language pick, the main screen and its
 * tabs), and prints what each shows. Not a test: surefire runs it only when named with -Dtest.
 */
package standin.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.onboarding.OnboardingActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.activity.splash.SplashActivity
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        println("stand-in server: " + StandInServer.start())
        PlayStore.install(app)
        try {
            var screen: Activity = launch(Intent(app, SplashActivity::class.java))
            while (true) {
                screen = when (screen) {
                    is OnboardingActivity -> {
                        until { Prefs.getBoolean("isLoggedIn") }
                        screen.findViewById<View>(R.id.start).performClick()
                        next() ?: break
                    }
                    is SelectLanguageActivity -> {
                        val grid = screen.findViewById<RecyclerView>(R.id.languageList)
                        until { (grid.adapter?.itemCount ?: 0) > 0 }
                        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
                        grid.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.langBg)?.performClick()
                        idle()
                        screen.findViewById<View>(R.id.start).performClick()
                        next() ?: break
                    }
                    is MainActivity -> {
                        val tabs = screen.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                        for (i in 0 until tabs.menu.size()) {
                            tabs.selectedItemId = tabs.menu.getItem(i).itemId
                            settle()
                            show(screen, "tab " + tabs.menu.getItem(i).title)
                        }
                        break
                    }
                    else -> next() ?: break
                }
            }
        } finally {
            StandInServer.stop()
        }
    }

    private fun launch(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        settle()
        show(activity, "")
        return activity
    }

    /** The next screen the app started, if any. */
    private fun next(): Activity? {
        var intent: Intent? = null
        until(5_000) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent?.let { launch(it) }
    }

    private fun show(activity: Activity, part: String) {
        println("== " + activity.javaClass.simpleName + (if (part.isEmpty()) "" else " ($part)"))
        texts(activity.window.decorView).distinct().forEach { println("   $it") }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app's background calls to the server finish. */
    private fun settle() = until(2_000) { false }

    /**
     * Unlike a device, whose main looper runs by itself, this loop drives Robolectric's paused
     * main looper by hand between checks. A condition that throws counts as false. On timeout the
     * loop returns without failing, so settle() always spends its full 2 seconds.
     */
    private fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
