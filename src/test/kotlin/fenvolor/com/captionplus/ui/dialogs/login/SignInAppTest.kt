package fenvolor.com.captionplus.ui.dialogs.login

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.utils.Prefs
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** Steps shared by the account, purchase and settings job tests: the main screen and a sign-in. */
abstract class SignInAppTest : AppTest() {

    val dao get() = AppDataBase.getAppDatabase(app).captionDao()

    /**
     * A finished test's screens are never stopped, so they stay registered on the EventBus and
     * would take the next test's events (the sticky login events are taken once): drop them.
     */
    @After
    fun dropSubscribers() {
        for (name in listOf("subscriptionsByEventType", "typesBySubscriber")) {
            (EventBus::class.java.getDeclaredField(name).apply { isAccessible = true }.get(EventBus.getDefault()) as MutableMap<*, *>).clear()
        }
    }

    /** A returning anonymous user starts the app and reaches the main screen's tabs. */
    fun mainScreen(): MainActivity {
        val main = returningLaunch()
        waitFor("the main tabs") { main.view<ViewPager>(R.id.mainViewPager).adapter != null }
        return main
    }

    /** Taps a bottom tab and returns the page's fragment once it is shown. */
    inline fun <reified F : Fragment> tab(main: MainActivity, item: Int): F {
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        var page: F? = null
        waitFor("the ${F::class.java.simpleName} page") {
            main.layOutAll()
            page = fragmentsOf(main).filterIsInstance<F>().firstOrNull { it.isResumed }
            page != null
        }
        return page!!
    }

    fun Activity.layOutAll() {
        val decor = window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** Taps Google on a shown login dialog and returns the sign-in screen's answer as the system does. */
    fun signInWithGoogle(host: FragmentActivity, dialog: LoginDialog) {
        dialog.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        val request = shadowOf(host).nextStartedActivityForResult
        assertStarted(SignInHubActivity::class.java, request?.intent)
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).setup().get()
        idle()
        shadowOf(host).receiveResult(request.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        waitFor("the Google sign-in") { dao.userDetails?.userGid?.isNotEmpty() == true }
    }

    /** The user signs in with Google from the profile tab's login screen. */
    fun signedInWithGoogle(): MainActivity {
        val main = mainScreen()
        val profile = tab<ProfileFragment>(main, R.id.menu_profile)
        waitFor("the profile's login screen") { profile.childFragmentManager.findFragmentByTag("loginFragment")?.view != null }
        signInWithGoogle(main, profile.childFragmentManager.findFragmentByTag("loginFragment") as LoginDialog)
        waitFor("the login to settle") { Prefs.getBoolean("newsletter") && Prefs.getString("loginMethod") == "loginGoogle" }
        return main
    }

    /** The next activity the app started of [type] (any other starts before it are passed over). */
    fun startedNext(type: Class<*>): android.content.Intent {
        var intent = shadowOf(app).nextStartedActivity
        while (intent != null && intent.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
        assertStarted(type, intent)
        return intent
    }

    /** Passes over the starts so far, so the next start read is the next one made. */
    fun drainStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.my_custom_toast)?.text?.toString()
}
