/*
 * Looks up the app's two bundled Gotham font resources by id and passes on
 * ResourcesCompat.getFont's nullable Typeface.
 */
package fenvolor.com.captionplus.utils

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import fenvolor.com.captionplus.R

object TypefaceUtil {
    fun getGothamMedium(context: Context): Typeface? = ResourcesCompat.getFont(context, R.font.gotham_medium)

    fun getGothamRoundedBook(context: Context): Typeface? = ResourcesCompat.getFont(context, R.font.gotham_rounded_book)
}
