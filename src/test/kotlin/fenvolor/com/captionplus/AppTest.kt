package fenvolor.com.captionplus

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.splash.SplashActivity
import fenvolor.com.captionplus.utils.Prefs
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.host.PlayStore
import standin.server.StandInServer

/**
 * Base of the job tests: the app runs under Robolectric from its launcher (or from the Intent the
 * app itself sends) against the stand-in server, as a user's run of it does. Each test class runs
 * in a JVM of its own (surefire reuseForks=false), so the app's statics start fresh per class;
 * within a class the local database, sticky events and the server's data are reset per test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: RootApplication get() = RuntimeEnvironment.getApplication() as RootApplication

    @Before
    fun startServer() {
        StandInServer.start()
        StandInServer.reset()
        PlayStore.install(app)
        EventBus.getDefault().removeAllStickyEvents()
        // Built now on this test's application, so work left running by an earlier test in this JVM
        // cannot build it on that test's application.
        resetDatabase()
        AppDataBase.getAppDatabase(app)
    }

    /** The server runs on for the class's next test: a call still out when a test ends is answered, not cut. */
    @After
    fun closeDatabase() = resetDatabase()

    /** The database singleton belongs to one test's application; the next test builds its own. */
    private fun resetDatabase() =
        AppDataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { field ->
            (field.get(null) as AppDataBase?)?.close()
            field.set(null, null)
        }

    /** Runs what the main looper has queued. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds; background calls to the server finish meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (runCatching(condition).getOrDefault(false)) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    /** Starts the launcher as the system does. */
    fun launchApp(): SplashActivity = start(SplashActivity::class.java, Intent(app, SplashActivity::class.java))

    fun <A : Activity> start(type: Class<A>, intent: Intent): A =
            Robolectric.buildActivity(type, intent).setup().get()

    /** Waits for the app to start an activity of [type] and starts it with the app's Intent. */
    fun <A : Activity> follow(type: Class<A>, timeoutMs: Long = 30_000): A {
        var intent: Intent? = null
        waitFor("${type.simpleName} to be started", timeoutMs) {
            intent = shadowOf(app).nextStartedActivity
            while (intent != null && intent!!.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        return start(type, intent!!)
    }

    /** A returning user: registered anonymously with the server, the way onboarding leaves it. */
    fun registeredAnonymously(): RootApplication {
        val onboarding = follow(fenvolor.com.captionplus.ui.activity.onboarding.OnboardingActivity::class.java)
        waitFor("anonymous registration") { AppDataBase.getAppDatabase(app).captionDao().userDetails != null }
        onboarding.finish()
        return app
    }

    fun <V : View> Activity.view(id: Int): V = findViewById(id)

    fun RecyclerView.count() = adapter?.itemCount ?: 0

    /** Lays out and binds a RecyclerView's rows so they can be read and clicked. */
    fun RecyclerView.layOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return this
    }

    fun fragmentsOf(activity: FragmentActivity) = activity.supportFragmentManager.fragments

    fun assertStarted(type: Class<*>, intent: Intent?) = assertEquals(type.name, intent?.component?.className)
}
