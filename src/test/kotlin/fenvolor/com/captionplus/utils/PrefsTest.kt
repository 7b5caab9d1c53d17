/*
 * Checks the Prefs wrapper after building it as the app's root application does. Unset keys read
 * as the type's default or as the one passed in. Put values read back with their types until
 * clear() removes them. With the default shared preferences chosen, the values land in the file
 * PreferenceManager hands out. The @Before build runs ahead of each test, so every test reads
 * Prefs as that builder set it up.
 */
package fenvolor.com.captionplus.utils

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrefsTest {

    @Before
    fun buildAsRootApplicationDoes() {
        // The last test relies on setUseDefaultSharedPreference(true): the values are expected in
        // the default preference file, not in a file named by setPrefsName.
        Prefs.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName("fenvolor.com.captionplus")
                .setUseDefaultSharedPreference(true)
                .build()
    }

    @Test
    fun unsetKeysReadAsTheDefaults() {
        assertEquals("", Prefs.getString("user_token"))
        assertEquals(0, Prefs.getInt("rateCount"))
        // A passed default is returned only while the key is unset: 7 here, against 0 without it.
        assertEquals(7, Prefs.getInt("rateCount", 7))
        assertFalse(Prefs.getBoolean("onAttach"))
        assertTrue(Prefs.getBoolean("contestCaptionSubmitted", true))
    }

    @Test
    fun valuesReadBackWithTheirTypesUntilCleared() {
        Prefs.putString("planType", "all")
        // Reads, then writes, as a counter's increment does: from the unset 0 the stored value
        // becomes 1.
        Prefs.putInt("rateCount", Prefs.getInt("rateCount", 0) + 1)
        Prefs.putBoolean("isLoggedIn", true)

        assertEquals("all", Prefs.getString("planType"))
        assertEquals(1, Prefs.getInt("rateCount", 0))
        assertTrue(Prefs.getBoolean("isLoggedIn", false))

        // After clearing, each key reads as unset again: "" for the string, and the passed
        // defaults for the int and the boolean.
        Prefs.clear()

        assertEquals("", Prefs.getString("planType"))
        assertEquals(0, Prefs.getInt("rateCount", 0))
        assertFalse(Prefs.getBoolean("isLoggedIn", false))
    }

    @Test
    fun theDefaultPreferenceFileHoldsTheValues() {
        Prefs.putString("loginMethod", "loginGoogle")

        val defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertEquals("loginGoogle", defaults.getString("loginMethod", null))
    }
}
