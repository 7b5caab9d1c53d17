/*
 * Pins NumberFormatter.formatNumber's output under Robolectric. Counts under 1000 print unchanged.
 * Larger ones are divided down to K, M or B with one decimal that is cut, not rounded, and a zero
 * decimal is dropped.
 */
package fenvolor.com.captionplus.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NumberFormatterTest {

    @Test
    fun countsBelowAThousandStayAsTheyAre() {
        assertEquals("0", NumberFormatter.formatNumber(0))
        assertEquals("999", NumberFormatter.formatNumber(999))
    }

    @Test
    fun largerCountsGetOneCutDecimalAndASuffix() {
        assertEquals("1K", NumberFormatter.formatNumber(1000))
        assertEquals("1.2K", NumberFormatter.formatNumber(1250))
        // 999,999 gives 999.9K, not 1000K or 1M: cutting the decimal keeps it below the next
        // suffix.
        assertEquals("999.9K", NumberFormatter.formatNumber(999_999))
        assertEquals("3.4M", NumberFormatter.formatNumber(3_400_000))
        assertEquals("2B", NumberFormatter.formatNumber(2_000_000_000))
    }
}
