package fenvolor.com.captionplus.utils

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Shows counts compactly: 999 stays "999", 1250 becomes "1.2K" and 3400000 "3.4M". The digit after
 * the point is cut, not rounded, so a count is never shown above its value.
 */
object NumberFormatter {
    private val suffixes = arrayOf("K", "M", "B", "T")

    fun formatNumber(number: Long): String {
        if (number < 1000) return number.toString()
        var value = number.toDouble()
        var index = -1
        while (value >= 1000 && index < suffixes.size - 1) {
            value /= 1000
            index++
        }
        val format = DecimalFormat("#.#")
        format.roundingMode = RoundingMode.DOWN
        return format.format(value) + suffixes[index]
    }
}
