/*
 * Drives MainActivity for a returning user through returningLaunch and the AppTest helpers. It
 * covers the contents tab's inner pages, the categories grid and trending tools loaded from the
 * server, and the banner slider. It also covers the bottom tabs, the toolbar menu, the drawer
 * items, the back-press sequence with its exit sheet and rating prompt, and an offline start with
 * retry. Lists are read only after waitFor sees the server data, and taps are checked through the
 * next Intent that Robolectric records as started. The @After hook clears state kept beyond the
 * test: it unregisters every EventBus subscriber and nulls the client's static service field.
 */
package fenvolor.com.captionplus.ui.activity.main

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contests.ContestActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.ContentsFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.CaptionCategoryFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.slider.SliderFragment
import fenvolor.com.captionplus.ui.activity.search.SearchActivity
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.webView.WebViewerDialogFrgament
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** The main screen of a returning user: contents tab, banner slider, drawer and exit, tabs, menu, offline start. */
class MainScreenTest : AppTest() {

    /**
     * This test's screens are never stopped and the HTTP client keeps the context of the test that built it
     * (so its network check would read that test's connectivity): both go, so the next test starts clean.
     */
    @After
    fun dropThisTestsScreensAndClient() {
        val bus = EventBus.getDefault()
        // EventBus keeps its subscribers in the private typesBySubscriber map, and its keys are
        // copied to a list before unregistering, since unregistering changes that map.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        // set with a null target works here because the static mApiService field is being cleared.
        CaptionPlusClient::class.java.getDeclaredField("mApiService").apply { isAccessible = true }.set(null, null)
    }

    /**
     * instantiateItem returns the contents tab's ContentsFragment, and its child fragment manager
     * is polled until a CaptionCategoryFragment with a view exists.
     */
    private fun captionsPage(main: MainActivity): CaptionCategoryFragment {
        val contents = pagesOf(main).adapter!!.instantiateItem(main.pages, 0) as ContentsFragment
        var page: CaptionCategoryFragment? = null
        waitFor("the captions page") {
            page = contents.childFragmentManager.fragments.filterIsInstance<CaptionCategoryFragment>().firstOrNull()
            page?.view != null
        }
        return page!!
    }

    @Test
    fun contentsTabShowsTheServersCategoriesAndTheTrendingTools() {
        val main = returningLaunch()
        val contents = pagesOf(main).adapter!!.instantiateItem(main.pages, 0) as ContentsFragment
        val inner = contents.requireView().findViewById<ViewPager>(R.id.viewpager).adapter!!
        assertEquals(listOf("Captions", "Suggestions", "Hashtags"), (0 until inner.count).map { inner.getPageTitle(it) })

        val captions = captionsPage(main)
        val grid = captions.requireView().findViewById<RecyclerView>(R.id.caption_category_recycler)
        val approved = StandInServer.rows("categories").filter { it["cat_status"].asString == "approved" }
        // The grid must hold one more item than there are approved categories on the server.
        waitFor("the categories from the server") { grid.count() == approved.size + 1 }
        val tools = captions.requireView().findViewById<RecyclerView>(R.id.trending_tools)
        // More than one item, so at least one tool is shown besides the final tile.
        waitFor("the trending tools") { tools.count() > 1 }

        // A category tap opens its captions and is counted, so the next load puts it first.
        grid.layOut()
        // The last grid row is tapped; afterwards it must be the first category that Room returns.
        val last = grid.findViewHolderForAdapterPosition(grid.count() - 1)!!
        val name = last.itemView.findViewById<TextView>(R.id.caption_categoryName).text.toString()
        last.itemView.findViewById<View>(R.id.background).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertStarted(CaptionActivity::class.java, opened)
        // capitalize brings catName to the form the grid shows for both comparisons.
        assertEquals(name, (opened.getSerializableExtra("category") as CaptionCategory).catName.capitalize())
        assertEquals(name, AppDataBase.getAppDatabase(app).captionDao().loadCaptionCategories("approved")[0].catName.capitalize())

        // The last tool tile is "View all": it switches to the toolbox tab.
        tools.layOut()
        val viewAll = tools.findViewHolderForAdapterPosition(tools.count() - 1)!!.itemView
        assertEquals("View all", viewAll.findViewById<TextView>(R.id.toolboxTitle).text.toString())
        viewAll.findViewById<View>(R.id.toolboxBg).performClick()
        idle()
        // Page index 1 is the one the toolbox tab selects.
        assertEquals(1, main.pages.currentItem)
    }

    @Test
    fun bannerSliderShowsTheServersBannersAndATapOpensWhatItsTodoNames() {
        val main = returningLaunch()
        val captions = captionsPage(main)
        val slider = captions.requireView().findViewById<ViewPager>(R.id.viewPager)
        val banners = StandInServer.rows("banners").sortedBy { it["featured_index"].asInt }
        // The slider is ready when it has one page per banner, taken in featured_index order.
        waitFor("the banners") { slider.adapter?.count == banners.size }
        assertEquals(View.VISIBLE, captions.requireView().findViewById<View>(R.id.sliderLayout).visibility)
        waitFor("the categories the first banner names") {
            captions.requireView().findViewById<RecyclerView>(R.id.caption_category_recycler).count() > 1
        }
        fun tap(page: Int): Intent {
            val fragment = slider.adapter!!.instantiateItem(slider, page) as SliderFragment
            fragment.requireView().findViewById<View>(R.id.slider).performClick()
            return shadowOf(app).nextStartedActivity
        }

        assertEquals("openCaptionCategory", banners[0]["todo"].asString)
        val category = tap(0)
        assertStarted(CaptionActivity::class.java, category)
        // For openCaptionCategory, the banner's target is the id of the category passed in the
        // category extra.
        assertEquals(banners[0]["target"].asString, (category.getSerializableExtra("category") as CaptionCategory).catId)

        assertEquals("openSpecificContest", banners[1]["todo"].asString)
        val contest = tap(1)
        assertStarted(ContestDetailsActivity::class.java, contest)
        // For openSpecificContest, the banner's target is passed as the contest_id extra to
        // ContestDetailsActivity.
        assertEquals(banners[1]["target"].asString, contest.getStringExtra("contest_id"))
    }

    @Test
    fun bottomTabsSwitchPagesAndTheMenuOpensSearchAndContests() {
        val main = returningLaunch()
        val pages = pagesOf(main)
        val tabs = main.view<BottomNavigationView>(R.id.bottom_navigation)
        // Each bottom tab is paired with the page it must select, and the contents tab comes last
        // to bring the pager back to page 0.
        for ((tab, page) in listOf(R.id.menu_toolbox to 1, R.id.menu_purchase to 2, R.id.menu_feed to 3, R.id.menu_profile to 4, R.id.menu_content to 0)) {
            tabs.selectedItemId = tab
            idle()
            assertEquals(page, pages.currentItem)
        }

        val menu = main.view<Toolbar>(R.id.toolbar).menu
        // performIdentifierAction runs the toolbar item's action as a tap would.
        menu.performIdentifierAction(R.id.menu_search, 0)
        assertStarted(SearchActivity::class.java, shadowOf(app).nextStartedActivity)
        menu.performIdentifierAction(R.id.menu_contest, 0)
        assertStarted(ContestActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun drawerSharesRatesShowsTermsAndBackClosesDrawerThenPagesThenShowsTheExitSheet() {
        val main = returningLaunch()
        val pages = pagesOf(main)
        val drawer = main.view<DrawerLayout>(R.id.drawer_layout)
        val nav = main.view<NavigationView>(R.id.nav_view)
        val items = nav.menu
        assertEquals("app version 4.5.0", nav.findViewById<TextView>(R.id.version).text.toString())

        items.performIdentifierAction(R.id.nav_share, 0)
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text is the shareMessage string followed by the store link and two newlines.
        assertEquals(main.getString(R.string.shareMessage) + "https://play.google.com/store/apps/details?id=fenvolor.com.captionplus\n\n",
            share.getStringExtra(Intent.EXTRA_TEXT))
        items.performIdentifierAction(R.id.nav_rate, 0)
        val rate = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("https://play.google.com/store/apps/details?id=fenvolor.com.captionplus", rate.dataString)
        // Following the rate link also sets isRated.
        assertTrue(Prefs.getBoolean("isRated"))

        // Terms open in the container Config names by number.
        nav.findViewById<View>(R.id.trmOfUse).performClick()
        idle()
        // The literal must equal this resource id, so the lookups by number below read the same
        // container.
        assertEquals(2131362152, R.id.fragment_container_root)
        val terms = main.supportFragmentManager.findFragmentById(2131362152) as WebViewerDialogFrgament
        assertEquals("https://www.app-site.example/terms", shadowOf(terms.requireView().findViewById<WebView>(R.id.webViewer)).lastLoadedUrl)
        // Back removes the terms fragment from the container.
        main.onBackPressed()
        idle()
        assertNull(main.supportFragmentManager.findFragmentById(2131362152))

        // The toolbar's menu button opens the drawer. A tab switch gives the toolbar a new action bar whose
        // button answers once its menu is built on the next frame. The drawer slides over frames;
        // Robolectric draws none, so each frame's computeScroll is run here.
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_feed
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
        // After the tab switch, the toolbar must have exactly one ImageButton child, which single
        // checks before tapping it.
        val toolbar = main.view<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        waitFor("the drawer to open") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        main.onBackPressed()
        waitFor("the drawer to close") { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        // Back first closes the drawer and leaves the feed page selected.
        assertEquals(3, pages.currentItem)
        // The next back returns from page 3 to page 0 without a dialog, and only the back after
        // that, on page 0, shows the exit sheet.
        main.onBackPressed()
        assertEquals(0, pages.currentItem)
        assertNull(ShadowDialog.getLatestDialog())
        main.onBackPressed()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // The sheet's exit button finishes the activity.
        sheet.findViewById<View>(R.id.exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun everyFifthBackOnTheFirstPageAsksForARatingInsteadOfTheExitSheet() {
        val main = returningLaunch()
        pagesOf(main)
        // With rateCount at 4, the next back on the first page shows no exit sheet and resets the
        // count to 0, and the back after that shows the sheet.
        Prefs.putInt("rateCount", 4)
        main.onBackPressed()
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, Prefs.getInt("rateCount"))
        main.onBackPressed()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun offlineStartShowsTheRetryViewAndTryAgainLoadsThePages() {
        // The online network info is saved, then both the default-network flag and the active
        // network info are cleared, so the app starts offline.
        registeredUser()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setDefaultNetworkActive(false)
        network.setActiveNetworkInfo(null)
        launchApp()
        val main = follow(MainActivity::class.java)
        val retry = main.view<View>(R.id.noInternetLayout)
        waitFor("the retry view") { retry.visibility == View.VISIBLE }
        // Offline, the pager is left without an adapter.
        assertNull(main.pages.adapter)

        network.setActiveNetworkInfo(online)
        network.setDefaultNetworkActive(true)
        main.view<View>(R.id.tryAgain).performClick()
        // tryAgain hides the retry view at once, and pagesOf then has to find the pages loaded.
        assertEquals(View.GONE, retry.visibility)
        pagesOf(main)
    }
}
