/*
 * Shows the contests screen in three sections that ContestPresenter fills one after another.
 * onCreate attaches this view and asks for running contests, showRunningContest then requests past
 * contests, and showPastContests requests the captioner leaderboard, so each section loads only
 * after the previous callback has run. Running contests go in a ViewPager that a Timer held in
 * sliderTimer advances, and the leaderboard shows shimmer placeholders until captioners arrive.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_contest.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.contests.runningContest.RunningContestAdapter
import fenvolor.com.captionplus.ui.activity.leaderboard.LeaderBoardActivity
import fenvolor.com.captionplus.utils.ToolbarHelper

class ContestActivity : BaseMvpActivity<ContestContract.View, ContestPresenter>(), ContestContract.View, View.OnClickListener {

    override var presenter = ContestPresenter()

    /**
     * Kept so that a repeated showRunningContest call and onDestroy can cancel the slider timer.
     */
    private var sliderTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contest)
        ToolbarHelper.setToolbar(this,"Contests",true)
        if(!presenter.isViewAttached())
            presenter.attachView(this)
        presenter.loadRunningContests(this)
    }

    override fun showRunningContest(contests: MutableList<Contest>) {
        if(contests.isNotEmpty()){
            slider.visibility  = View.VISIBLE
            noRunningContest.visibility = View.GONE
            // The Runnable below captures currentPage and changes it on each tick, so it is the
            // slider's only page counter.
            var currentPage = 0
            viewPager.adapter = RunningContestAdapter(supportFragmentManager, contests)
            tabLayout.setupWithViewPager(viewPager, true)
            viewPager.currentItem = currentPage
            viewPager.pageMargin = 10
            viewPager.setPadding(40, 0, 40, 0)
            if(contests.size > 1){
                // Auto-advance the running contests slider
                val handler = Handler()
                val update = Runnable {
                    // The counter walks every page and wraps back to 0 once it passes the last one.
                    if (currentPage == contests.size) currentPage = 0
                    viewPager.setCurrentItem(currentPage++, true)
                }
                // Cancelling any earlier timer keeps a second call from leaving two timers
                // advancing the same ViewPager.
                sliderTimer?.cancel()
                val swipeTimer = Timer()
                sliderTimer = swipeTimer
                // TimerTask.run executes on the Timer's own thread, so it only posts update to the
                // Handler made on the calling thread, where the ViewPager is changed. The first
                // tick comes after 3000 ms, then one every 4000 ms.
                swipeTimer.schedule(object : TimerTask() {
                    override fun run() {
                        handler.post(update)
                    }
                }, 3000, 4000)
            }
        }else{
            noRunningContest.visibility = View.VISIBLE
        }
        presenter.loadPastContests(this)
    }

    override fun showPastContests(contests: MutableList<Contest>) {
        if(contests.isNotEmpty()){
            noPreviousContestLabel.visibility = View.VISIBLE
            pastContests.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            pastContests.adapter = PastContestAdapter(contests, this)
        }else{
            noPreviousContestLabel.visibility = View.GONE
        }
        presenter.loadCaptioners(this)
        // The shimmers are stopped in showCaptioners, but only for a non-empty list; with an empty
        // list that method hides leaderboardLayout instead.
        shimmer_view_container.startShimmer()
        shimmer_view_container1.startShimmer()
        shimmer_view_container2.startShimmer()
    }

    override fun showCaptioners(captioners: List<UserLeaderBoardModel>) {
        if(captioners.isNotEmpty()){
            shimmer_view_container.stopShimmer()
            shimmer_view_container1.stopShimmer()
            shimmer_view_container2.stopShimmer()
            shimmer_view_container.visibility = View.GONE
            shimmer_view_container_ll.visibility = View.GONE
            leaderboard.visibility = View.VISIBLE
            leaderboardLayout.visibility = View.VISIBLE
            leaderboardLabel.setOnClickListener(this)
            leaderboard.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            leaderboard.adapter = CaptionerAdapter(captioners, this)
        }else{
            leaderboardLayout.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if(v!!.id == R.id.leaderboardLabel){
            startActivity(Intent(this, LeaderBoardActivity::class.java))
        }
    }


    /**
     * Cancelling here stops the Timer thread from posting page changes after the activity is gone.
     */
    override fun onDestroy() {
        sliderTimer?.cancel()
        sliderTimer = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_contest_leaderboard,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menu_leaderboard){
            startActivity(Intent(this, LeaderBoardActivity::class.java))
        }
        // The super result is returned even for menu_leaderboard, so other items still reach the
        // base class.
        return super.onOptionsItemSelected(item)
    }
}
