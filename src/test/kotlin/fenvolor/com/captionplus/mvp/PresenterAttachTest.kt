package fenvolor.com.captionplus.mvp

import fenvolor.com.captionplus.ui.activity.splash.SplashActivity
import fenvolor.com.captionplus.ui.activity.splash.SplashPresenter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A normal launch calls only the one-argument onCreate. The launcher screen never attaches its
 * presenter by hand, so its presenter has a view only if BaseMvpActivity attaches it there.
 */
@RunWith(RobolectricTestRunner::class)
class PresenterAttachTest {

    @Test
    fun launchedScreenAttachesItsPresenterAndDetachesOnDestroy() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
        val activity = controller.get()
        // The screen keeps its presenter protected, as its base declares it.
        val presenter = SplashActivity::class.java.getDeclaredMethod("getPresenter")
            .apply { isAccessible = true }.invoke(activity) as SplashPresenter

        assertSame(activity, presenter.mView)

        controller.destroy()
        assertFalse(presenter.isViewAttached())
    }
}
