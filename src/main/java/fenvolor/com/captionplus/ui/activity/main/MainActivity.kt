/*
 * Runs the app's main screen: a five-page pager driven by a bottom navigation bar, a side drawer
 * and a toolbar menu. The pages appear only when the presenter calls showDefaultFragment;
 * otherwise it shows the retry view through showNoInternet. onCreate sets up the SDKs, the
 * listeners and the drawer's login state. onLoggedIn and onLoggedOut switch the drawer header, the
 * auth item and the profile tab icon between the stored user and the app defaults. Other screens
 * drive this one through sticky EventBus events, which are received only between onStart and
 * onStop and are removed once handled.
 */
package fenvolor.com.captionplus.ui.activity.main

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.DynamicLinkHandler
import fenvolor.com.captionplus.firebase.FacebookAuth
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.firebase.GoogleAuth
import fenvolor.com.captionplus.firebase.NotificationHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.InAppUpdateHelper
import fenvolor.com.captionplus.model.AppRateEvent
import fenvolor.com.captionplus.model.ChangePageEvent
import fenvolor.com.captionplus.model.FragmentEvent
import fenvolor.com.captionplus.model.MainActivityUpdateEvent
import fenvolor.com.captionplus.model.ProfileUpdateEvent
import fenvolor.com.captionplus.model.SuggestionImageClickedToBuySubscription
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.contests.ContestActivity
import fenvolor.com.captionplus.ui.activity.game.GameActivity
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment.InAppPurchaseFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.ContentsFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.feed.FeedFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.toolbox.ToolboxFragment
import fenvolor.com.captionplus.ui.activity.notification.NotificationActivity
import fenvolor.com.captionplus.ui.activity.search.SearchActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.activity.settings.SettingsActivity
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.ui.dialogs.logout.LogoutDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.CustomDialogs
import fenvolor.com.captionplus.utils.GlideApp
import fenvolor.com.captionplus.utils.InAppReviewApiClass
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper
import fenvolor.com.captionplus.utils.webView.WebViewerDialogFrgament
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the MVP view for MainPresenter and is its own listener for both navigation menus and for
 * the retry, terms and privacy clicks, so a single onNavigationItemSelected handles bottom tabs
 * and drawer entries alike.
 */
class MainActivity() : BaseMvpActivity<MainContract.View, MainPresenter>(),MainContract.View,NavigationView.OnNavigationItemSelectedListener
    ,BottomNavigationView.OnNavigationItemSelectedListener,View.OnClickListener {
    // Created together with the activity and attached in onCreate; every page load, retry and rate
    // check goes through it.
    override var presenter: MainPresenter = MainPresenter()
    // Assigned only in showDefaultFragment; nothing in this class reads it afterwards, since the
    // pager keeps its own reference.
    private lateinit var adapter: ViewPagerAdapter
    // Filled from a string resource in onCreate and used as the text before the store link when
    // sharing from the drawer.
    private var shareBody:String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The guard keeps the view from being attached twice if the presenter is already bound.
        if (!presenter.isViewAttached()){
            presenter.attachView(this)
        }

        ToolbarHelper.setToolbar(this,"CaptionPlus")
        // The pager is not built here; it waits for the presenter to call back with
        // showDefaultFragment or showNoInternet.
        presenter.loadBannerData(this)
        DynamicLinkHandler.handle(this)
        NotificationHandler.handle(this)
        // The also block runs as soon as loadAd returns, whatever it returns. Any stored login
        // method other than "loginAnonymous" fills the drawer from the stored user. Anonymous
        // users instead have the auth item hidden.
        InterstitialAdHelper.loadAd(this).also {
            if(Prefs.getString("loginMethod")!="loginAnonymous") {
                onLoggedIn()
            }else nav_view.menu.findItem(R.id.nav_auth).isVisible=false
        }
        shareBody=resources.getString(R.string.shareMessage)


        // Only the values "admob" and "fan" start an ad SDK; any other value starts neither.
        when(Constants.ADS_FROM) {
            "admob" -> {  MobileAds.initialize(this)}
            "fan" -> {AudienceNetworkAds.initialize(this)}
        }

       // The force-update flag picks the update mode: immediate when set, flexible otherwise.
       InAppUpdateHelper().checkUpdate(this,if (Constants.isForceUpdateAvailable) { InAppUpdateHelper.IMMEDIATE_REQ_CODE }else InAppUpdateHelper.FLEXIBLE_REQ_CODE)
        // The completion listener is empty, so the outcome of the topic subscription is not acted
        // on.
        FirebaseMessaging.getInstance().subscribeToTopic("TestCaptionV2")
            .addOnCompleteListener { }

        bottom_navigation.setOnNavigationItemSelectedListener(this)
        // Clearing the tint draws the icons in their own colors, so the round profile photo set in
        // onLoggedIn is shown as loaded and not recolored.
        bottom_navigation.itemIconTintList = null
        nav_view.setNavigationItemSelectedListener(this)
        // The version label is set from the package info; if the package lookup throws, the error
        // is only printed and the label keeps its layout text.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
             findViewById<TextView>(R.id.version)!!.text = "app version $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The pulsing purchase highlight runs only when the launching intent asks for it, and even
        // then only once (see animatePurchaseIcon).
        if (intent.getBooleanExtra("showHighLight", false)) animatePurchaseIcon()
        trmOfUse.setOnClickListener(this)
        privacyPolicy.setOnClickListener(this)
    }

    // The contest animation is posted 200 ms later inside animateContestIcon, which gives the
    // inflated action view time to exist before it is looked up.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        animateContestIcon()
        return true
    }

    // Only the contest item reports the event as consumed; home and search also act but fall
    // through to return false.
    override fun onOptionsItemSelected(item: MenuItem):Boolean {
        when(item.getItemId()){
            android.R.id.home ->try{
                FirebaseAnalyticsHelper.logEvent("Hamburger(side_tray)","Hamburger(side_tray)","Icons",this)
                drawer_layout.openDrawer(GravityCompat.START)}catch (ex:Exception){ex.printStackTrace()}
            R.id.menu_search -> startActivity(Intent(this, SearchActivity::class.java ))
            R.id.menu_contest ->{
                FirebaseAnalyticsHelper.logEvent("contest","contest","Icons",this)
                startActivity(Intent(this, ContestActivity::class.java)); return true
            }
        }
        return false
    }

    // The insertion order fixes the page indexes: 0 contents, 1 toolbox, 2 purchase, 3 feed, 4
    // profile. These numbers are hard-coded in onNavigationItemSelected, onBackPressed and the
    // event handlers, so reordering the pages means updating all of them.
    override fun showDefaultFragment(){
        progress.visibility=View.GONE
          adapter = ViewPagerAdapter(supportFragmentManager)
          adapter.addFragment(ContentsFragment(), "contentFragment")
          adapter.addFragment(ToolboxFragment(), "toolboxFragment")
          adapter.addFragment(InAppPurchaseFragment.newInstance(false), "inAppPurchaseFragment")
          adapter.addFragment(FeedFragment(), "feedFragment")
          adapter.addFragment(ProfileFragment(), "profileFragment")
         mainViewPager.setAdapter(adapter)
         // An offscreen limit of 4 keeps all five pages alive: from page 0, pages 1 to 4 all lie
         // within the limit, so switching tabs never recreates a fragment.
         mainViewPager.setOffscreenPageLimit(4)

                // The "openMyCaptions" extra jumps straight to page 4, the profile page.
                if (intent.getStringExtra("Todo") == "openMyCaptions") {
                    mainViewPager.currentItem = 4
                }

    }

   // Reads the stored user and switches the drawer's auth item to log out. It then shows the
   // user's picture and name in the header. The same picture is also loaded as a circular bitmap
   // for the profile tab. Any exception thrown while reading the user or updating the views goes
   // to the catch block below.
   override fun onLoggedIn(){
        try {

            val userDetails=AppDataBase.getAppDatabase(this).captionDao().getUserDetails()

            nav_view.menu.findItem(R.id.nav_auth).isVisible = true
            nav_view.menu.findItem(R.id.nav_auth).setTitle(resources.getString(R.string.log_out))
            nav_view.menu.findItem(R.id.nav_auth).icon = ContextCompat.getDrawable(this,R.drawable.ic_logout)

            ImageLoadingHelper.loadRound(nav_view.getHeaderView(0).findViewById<ImageView>(R.id.drawer_image),userDetails.userDp,this)
            nav_view.getHeaderView(0).findViewById<TextView>(R.id.drawer_title).text = userDetails.userName

                // Glide loads in the background; the profile tab icon changes only when
                // onResourceReady runs, after this method has returned.
                GlideApp.with(this)
                    .asBitmap()
                    .centerCrop()
                    .load(AppDataBase.getAppDatabase(this).captionDao().getUserDetails().userDp)
                    .into(object:SimpleTarget<Bitmap>(){
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Center-cropping first gives a square bitmap, so the circular
                            // drawable shows a full circle instead of an oval.
                            val drawable = RoundedBitmapDrawableFactory.create(resources,resource).apply {
                                isCircular = true
                            }
                            bottom_navigation.menu.findItem(R.id.menu_profile).icon = drawable
                        }
                    })

        } catch (e: Exception) {
            // On failure the drawer closes. A non-anonymous user is logged out entirely, and an
            // anonymous user is offered the login dialog.
            drawer_layout.closeDrawer(GravityCompat.START)
            if(Prefs.getString("loginMethod")!="loginAnonymous") {
                FirebaseAnalyticsHelper.logEvent("Logout","Logout","SideTray",this)
                logout()
            } else {
                FirebaseAnalyticsHelper.logEvent("Login","Login","SideTray",this)
                Config.showFragment(supportFragmentManager, LoginDialog(),LoginDialog.TAG)
            }

            e.printStackTrace()
        }
    }

   // Restores the signed-out defaults: the auth item is hidden, the header shows the app icon and
   // name, and the profile tab gets its inactive icon back.
   override fun   onLoggedOut() {
        nav_view.menu.findItem(R.id.nav_auth).isVisible = false
        nav_view.getHeaderView(0).findViewById<ImageView>(R.id.drawer_image).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.caption_icon_round))
        nav_view.getHeaderView(0).findViewById<TextView>(R.id.drawer_title).text = resources.getString(R.string.app_name)

        val drawable=ContextCompat.getDrawable(this,R.drawable.ic_profile_inactive)
        bottom_navigation.menu.findItem(R.id.menu_profile).icon = drawable


    }

    // Bottom tabs return true so the bar marks them as selected. Drawer entries fall through to
    // return false, so they are never left checked. The purchase tab is the only one that switches
    // autoMagic to the active purchase image; every other tab sets it back to the inactive one.
    override fun onNavigationItemSelected(menu: MenuItem): Boolean {
        when (menu.itemId) {
            R.id.menu_feed ->{
                autoMagic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_inactive_purchase))
                mainViewPager.currentItem = 3
                FirebaseAnalyticsHelper.logEvent("Feed","Feed","Icons",this)
                ToolbarHelper.setToolbar(this,"Feed",false)
                return true
                }
            R.id.menu_content -> {
                autoMagic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_inactive_purchase))
                mainViewPager.currentItem = 0
                FirebaseAnalyticsHelper.logEvent("Contents","Contents","Icons",this)
                ToolbarHelper.setToolbar(this,"CaptionPlus",false)
                return true
            }
            R.id.menu_toolbox -> {
                autoMagic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_inactive_purchase))
                mainViewPager.currentItem = 1
                FirebaseAnalyticsHelper.logEvent("Toolbox","Toolbox","Icons",this)
                ToolbarHelper.setToolbar(this,"Toolbox",false)
                return true
            }
            R.id.menu_purchase ->{
                autoMagic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_active_purchase))
                mainViewPager.currentItem = 2
                FirebaseAnalyticsHelper.logEvent("Purchase","Purchase","Icons",this)
                ToolbarHelper.setToolbar(this,"",false)
                return true
            }
            R.id.menu_profile ->{
                autoMagic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_inactive_purchase))
                mainViewPager.currentItem=4
                ToolbarHelper.setToolbar(this,"Profile",false)
                return true
            }
            R.id.nav_share ->{
                val i = Intent()
                i.setAction(Intent.ACTION_SEND)
                // The shared text is shareBody, then the store link, then two newlines.
                i.putExtra(Intent.EXTRA_TEXT, shareBody+"https://play.google.com/store/apps/details?id=fenvolor.com.captionplus"+"\n\n")
                i.setType("text/plain")
                startActivity(i)
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_rate ->  {
                // isRated is stored before the store opens, whether or not the user actually
                // leaves a rating.
                Prefs.putBoolean("isRated",true)
                FirebaseAnalyticsHelper.logEvent("rate_app", "rate_app","SideTray",this)
                Config.openPlaystore(this)
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_auth -> {
                drawer_layout.closeDrawer(GravityCompat.START)
                // The dialog shown depends on the login method: a signed-in user gets the logout
                // confirmation and an anonymous user gets the login dialog.
                if(Prefs.getString("loginMethod")!="loginAnonymous") {
                    FirebaseAnalyticsHelper.logEvent("Logout","Logout","SideTray",this)
                    Config.showFragment(supportFragmentManager, LogoutDialog(),"logoutFragment")} else {
                    FirebaseAnalyticsHelper.logEvent("Login","Login","SideTray",this)
                    Config.showFragment(supportFragmentManager, LoginDialog(),LoginDialog.TAG)}
            }
            R.id.nav_game ->{
                FirebaseAnalyticsHelper.logEvent("more_apps","more_apps","SideTray",this)
                startActivity(Intent(this,GameActivity::class.java))
                drawer_layout.closeDrawer(GravityCompat.START) }
            R.id.nav_notification -> { startActivity(Intent(this, NotificationActivity::class.java)); drawer_layout.closeDrawer(GravityCompat.START) }
            R.id.nav_settings -> { startActivity(Intent(this, SettingsActivity::class.java)); drawer_layout.closeDrawer(GravityCompat.START) }
            // This entry only closes the drawer; it opens nothing.
            R.id.nav_iap-> drawer_layout.closeDrawer(GravityCompat.START)
            R.id.nav_language-> {
                FirebaseAnalyticsHelper.logEvent("st_language","st_language","SideTray",this)
                startActivity(Intent(this, SelectLanguageActivity::class.java)); drawer_layout.closeDrawer(GravityCompat.START) }
        }
        return false
    }

    // Offline, loadBannerData lands here instead of showDefaultFragment, and so does a failed
    // registerAnonymously: the retry view covers the pages, and Try again registers again if logged out.
    override fun showNoInternet() { noInternetLayout.visibility=View.VISIBLE }

    // Try again hides the retry view and reloads the banner data. When the user is not logged in,
    // it also repeats anonymous registration.
    override fun onClick(v: View?) {
        when(v?.id){
        R.id.tryAgain->{
            noInternetLayout.visibility=View.GONE
            presenter.loadBannerData(this)
            if (!Prefs.getBoolean("isLoggedIn")) presenter.registerAnonymously(this)
        }
            R.id.trmOfUse->{
                // The drawer close is wrapped in try so that a failure there still lets the page
                // open.
                try{drawer_layout.closeDrawer(GravityCompat.START)}catch(ex:Exception){ex.printStackTrace()}
                Config.showDialogFullscreenWithParentLayoutId(this,  WebViewerDialogFrgament("https://www.app-site.example/terms"))
        }
            R.id.privacyPolicy->{
                try{drawer_layout.closeDrawer(GravityCompat.START)}catch(ex:Exception){ex.printStackTrace()}
                Config.showDialogFullscreenWithParentLayoutId(this,  WebViewerDialogFrgament("https://www.app-site.example/privacy"))
        }
    }
    }

    // Back is handled in priority order: open drawer, then the fragment back stack, then a pager
    // away from page 0, then the rate prompt, then the exit sheet. For example, on the Feed page
    // with the drawer shut and an empty back stack, the first back returns to page 0 and the
    // second shows either the rate prompt or the exit sheet.
    override fun onBackPressed() {
        when {
            drawer_layout.isDrawerOpen(GravityCompat.START) -> drawer_layout.closeDrawer(GravityCompat.START,true)
            // These entries come from onFragmentEvent, which adds each fragment over the content
            // view with a back stack name.
            supportFragmentManager.backStackEntryCount>0 -> supportFragmentManager.popBackStackImmediate()
            mainViewPager.currentItem!=0 ->{
                mainViewPager.currentItem=0
                bottom_navigation.getMenu().findItem(R.id.menu_content).setChecked(true)
                ToolbarHelper.setToolbar(this,"Content",false)
            }
            // checkForRateApp is asked each time this branch is reached; when it answers false,
            // the exit sheet shows instead.
            presenter.checkForRateApp() -> InAppReviewApiClass.showRateApp(this)
            else -> try {
            CustomDialogs.showExitAppBottomSheetDialog(this)
        } catch (ex: Exception) { ex.printStackTrace() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Sticky events posted while the activity was stopped are delivered here on registering
        // again, so no event is lost between onStop and onStart.
        EventBus.getDefault().register(this)

    }
    override fun onStop() {
        super.onStop()
        // Unregistering in onStop pairs with onStart, so the activity never receives events while
        // it is not visible.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAuthChangeEvent( event: MainActivityUpdateEvent) {
        // removeStickyEvent returns the removed event or null. Acting only on a non-null result
        // means that the same event, already handled live, is not acted on again, and it will not
        // replay at the next onStart.
        if(null!=EventBus.getDefault().removeStickyEvent(MainActivityUpdateEvent::class.java)) {
            if (event.isLogin) onLoggedIn() else onLoggedOut()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun oAppRateEvent( event: AppRateEvent) {
        if(null!=EventBus.getDefault().removeStickyEvent(AppRateEvent::class.java)) {
           // A snackbar appears only when the event reports the app as rated; its action opens an
           // email draft with a fixed subject.
           if(event.isRated) CustomSnackbar.dynamicSnackbar("Would you like to share your app experience with us?",this,"Email") { Config.composeEmail(this, arrayOf("contact@app-site.example"), "CaptionPlus - query") }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPageChangeEvent(event: ChangePageEvent) {
       if( null != EventBus.getDefault().removeStickyEvent(ChangePageEvent::class.java)){
        if(event.changePage) {
            mainViewPager.currentItem=1
            // Setting selectedItemId fires this activity's bottom-bar listener, which moves to
            // page 1 again and also updates the toolbar title.
            bottom_navigation.selectedItemId=R.id.menu_toolbox
        }
       }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSuggestionImageClickedToBuySubscription(event: SuggestionImageClickedToBuySubscription) {
        // This handler ignores the result of the removal, so unlike the handlers around it, it
        // acts on every delivery.
        EventBus.getDefault().removeStickyEvent(SuggestionImageClickedToBuySubscription::class.java)
        mainViewPager.currentItem=2
        bottom_navigation.selectedItemId=R.id.menu_purchase
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFragmentEvent(event:FragmentEvent) {
        if(null!= EventBus.getDefault().removeStickyEvent(FragmentEvent::class.java)) {
            // popBackStack only queues a pop, so the loop queues one pop per entry ahead of the
            // add below. For example, with two entries the loop runs twice and both pops are
            // queued before the new fragment's transaction.
            if(event.clearBackStack){
                if(supportFragmentManager.backStackEntryCount>0) {
                    for(i in 0 until supportFragmentManager.backStackEntryCount){
                        supportFragmentManager.popBackStack()
                    }
                }
            }
            // The fragment is placed over the whole content view, not inside the pager, and is put
            // on the back stack so that onBackPressed can remove it.
            supportFragmentManager.beginTransaction()
                 .add(android.R.id.content, event.fragment)
                 .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                 .addToBackStack(event.name)
                 .commit()


        }
    }

    // Works only when online; offline it shows a toast and changes nothing. The provider is chosen
    // from the stored login method before Prefs.clear wipes that value. Afterwards the local
    // tables are cleared, an anonymous account is registered, the drawer is reset and a sticky
    // ProfileUpdateEvent(false) tells the profile page.
    fun logout() {
        if (Config.checkInternetConnection(this)) {
            when (Prefs.getString("loginMethod")) {
                "loginGoogle" -> GoogleAuth.logout(this)
                "loginFacebook" -> FacebookAuth.logout()
            }

            // Clearing the preferences also resets proFeatureHighlighted and isRated, so the
            // purchase highlight and the rate flow can occur again.
            Prefs.clear()
            AppDataBase.getAppDatabase(this).captionDao().clearSearchHistory()
            AppDataBase.getAppDatabase(this).captionDao().clearUserDetails()
            AppDataBase.getAppDatabase(this).captionDao().deleteAllNotification()
            // Registration runs through the presenter; if it fails, showNoInternet brings up the
            // retry view, as the comment above that method describes.
            presenter.registerAnonymously(this)
            onLoggedOut()
            EventBus.getDefault().postSticky(ProfileUpdateEvent(false))
        } else{
            CustomToast.getInstance().setCustomToast(this,"No Internet")
        }
    }

    // The flag is saved right away, not after the animation plays, so the highlight is tried once
    // per stored preferences. The icon shrinks to 90% and back, 500 ms each way, repeating without
    // end. The 200 ms delay lets the bottom-bar item view exist before it is looked up.
    private fun animatePurchaseIcon() {
        if (!Prefs.getBoolean("proFeatureHighlighted")) {
            val handle= Handler(Looper.getMainLooper())
            handle.postDelayed({try{
                val scaleX = ObjectAnimator.ofFloat(findViewById<View>(R.id.menu_purchase), "scaleX", 0.9f).apply {
                    duration =500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                }
                val scaleY = ObjectAnimator.ofFloat(findViewById<View>(R.id.menu_purchase), "scaleY", 0.9f).apply {
                    duration = 500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                }
                scaleX.start()
                scaleY.start()
            }catch(e:Exception){e.printStackTrace()}},200)
            Prefs.putBoolean("proFeatureHighlighted",true)
        }
    }

    // Rocks the contest icon through 0, 20, 0, -20 and back to 0 degrees in 500 ms. A repeatCount
    // of 10 gives 11 runs, about 5.5 seconds in all. Any exception, for example from the item view
    // not being found, is only printed.
    private fun animateContestIcon(){
        val handle= Handler(Looper.getMainLooper())
        handle.postDelayed({try{
            ObjectAnimator.ofFloat(findViewById<View>(R.id.menu_contest), "rotation",0f,20f,0f,-20f,0f).apply {
                repeatCount=10
                duration = 500
                start()
            }
        }catch(ex:Exception){ex.printStackTrace()}},200)
    }
}
