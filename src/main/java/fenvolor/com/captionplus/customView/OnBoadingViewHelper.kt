/*
 * Screen geometry helpers that give a view's top-left position on screen, its centre point, and
 * the default display size, all in pixels.
 */
package fenvolor.com.captionplus.customView

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager

object OnBoadingViewHelper {

     fun getViewLocation(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val x = location[0]
        val y = location[1]

        return Point(x, y)
    }

     fun getViewCenterPoint(view: View): Point {
        val center = getViewLocation(view)

        // Integer halves: a view at (100, 200) sized 50 by 31 gives centre (125, 215).
        center.x += view.width / 2
        center.y += view.height / 2

        return center
    }

     fun getDisplaySize(context: Context): Point {
        val size = Point()

        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        wm.defaultDisplay.getSize(size)

        return size
    }
}
