/*
 * Checks that LanguageConverter turns a list of Language into its stored form and back into an
 * equal list whose elements are Language objects.
 */
package fenvolor.com.captionplus.data.local

import android.app.Application
import android.os.Build
import fenvolor.com.captionplus.model.Language
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageConverterTest {

    @Test
    fun userLanguagesSurviveTheColumnRoundTrip() {
        // The test fails first if the runner's SDK level is not 35.
        assertEquals(35, Build.VERSION.SDK_INT)
        val languages = listOf(
                Language("l1", "en", "English", "text", "approved", "en.png", "#112233"),
                Language("l2", "hi", "Hindi", "text", "approved", "hi.png", "#445566"))
        val converter = LanguageConverter()

        val back = converter.jsonToLanguage(converter.fromLanguageToJson(languages))

        assertEquals(languages, back)
        // Equality alone would not show the element class, so it is checked separately.
        assertEquals(Language::class.java, back[1].javaClass)
    }
}
