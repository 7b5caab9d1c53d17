package fenvolor.com.captionplus.ui.activity.main

import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.UserModel

/** A user registered on an earlier run: the first launch's onboarding has stored the account. */
fun AppTest.registeredUser(): UserModel {
    launchApp()
    registeredAnonymously()
    return AppDataBase.getAppDatabase(app).captionDao().userDetails
}

/** The launcher started again by that user, and the main screen it opens. */
fun AppTest.returningLaunch(): MainActivity {
    registeredUser()
    launchApp()
    return follow(MainActivity::class.java)
}

val MainActivity.pages: ViewPager get() = findViewById(R.id.mainViewPager)

/** Waits for the main screen's five pages (built once the banner call has answered). */
fun AppTest.pagesOf(main: MainActivity): ViewPager {
    waitFor("the main screen's pages") { main.pages.adapter?.count == 5 }
    return main.pages
}
