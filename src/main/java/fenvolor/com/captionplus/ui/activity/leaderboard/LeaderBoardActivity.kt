/*
 * Shows a paged leaderboard of users and, for users not logged in anonymously, their own score and
 * rank. The activity attaches itself to LeaderBoardPresenter and asks for offset 0; results come
 * back through the contract callbacks, where showUsers builds the list, updateUserList appends to
 * it and noDataFound handles an empty reply. offset, noMoreData and the refresh spinner are shared
 * state: the scroll listener asks for a page only while no load shows the spinner. A sticky
 * RefreshLeaderBoardEvent received while started reloads only the user's own score and rank, not
 * the list.
 */
package fenvolor.com.captionplus.ui.activity.leaderboard

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.android.synthetic.main.activity_leaderboard.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.RefreshLeaderBoardEvent
import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.userInfo.UserInfoActivity
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeaderBoardActivity : BaseMvpActivity<LeaderBoardContract.View, LeaderBoardPresenter>(),
    LeaderBoardContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    override var presenter: LeaderBoardPresenter = LeaderBoardPresenter()
    /**
     * Same list object the adapter is built with in showUsers, so rows appended here reach the
     * adapter once it is notified.
     */
    private val userList = arrayListOf<UserLeaderBoardModel>()
    /**
     * Goes up by one for each extra page asked for, so it counts pages, not items; onRefresh and
     * noDataFound reset it to 0.
     */
    private var offset = 0
    /**
     * Set when an empty reply arrives after rows are already shown; it blocks the scroll listener
     * until onRefresh clears it.
     */
    private var noMoreData = false
    /**
     * Set only in showCurrentUserScore when a stored user exists, at the same time the userScoreBg
     * click listener is attached, so onClick reads it only after it is set.
     */
    private lateinit var currentUser: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
        // The view must be attached before the load calls below, as their results come back
        // through it.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }

        // Anonymous logins get the login prompt in place of the score row and ask for neither
        // score nor rank.
        if (Prefs.getString("loginMethod") != "loginAnonymous") {
            presenter.loadCurrentUserScore(this)
            presenter.loadRank(this)
        } else {
            loginPrompt.visibility = View.VISIBLE
            userScoreBg.visibility = View.GONE
            loginPrompt.background = Config.createGenderBg(this)
            loginPrompt.setOnClickListener(this)
        }

        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.colorPrimary))

        // Turned on by hand because the refresh listener runs only on a user swipe; the spinner
        // also stands for a load that is still in flight.
        refreshLayout.isRefreshing = true
        presenter.loadAllUsers(this, offset,false)
    }

    /**
     * Fills the row from the user stored in the local database, not from the arguments; with no
     * stored user the row is shown empty and gets no click listener.
     */
    override fun showCurrentUserScore(user: UserLeaderBoardModel, rank: Long) {
        loginPrompt.visibility = View.GONE
        userScoreBg.visibility = View.VISIBLE
        userScoreBg.background = Config.createGenderBg(this)
        val dbUser = AppDataBase.getAppDatabase(this).captionDao().getUserDetails()


        if (dbUser != null) {
            ImageLoadingHelper.loadRound(userDp,dbUser.userDp,this)
            userName.text = dbUser.userName
            score.text = NumberFormatter.formatNumber(dbUser.userScore)
            currentUser = dbUser
            userScoreBg.setOnClickListener(this)
            Log.d("userScoreBg",dbUser.userName)
        }

    }

    override fun showUserRank(rankNum: Long) {
        // A rankNum of 0 or less shows "NA". Otherwise the server's 1-based rank is shown as is.
        userRank.text  = if (rankNum>0) NumberFormatter.formatNumber(rankNum) else "NA"
        userRank.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f)
    }

    /**
     * A new layout manager and adapter are set on each call, always over the same userList.
     */
    override fun showUsers(users: List<UserLeaderBoardModel>) {
        refreshLayout.isRefreshing = false
        userList.addAll(users)
        noItem.visibility = View.GONE
        toppers.layoutManager = LinearLayoutManager(this)
        toppers.adapter = LeaderBoardAdapter(this, userList)

        // Load the next page once the list is scrolled to the bottom
        toppers.clearOnScrollListeners()
        // Listeners are cleared just above so that repeated showUsers calls do not stack
        // listeners, each of which would ask for the next page.
        toppers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) false means the bottom is reached. For example, with
                // offset 0 shown, reaching the bottom asks for offset 1 with loadMore true.
                if (!recyclerView.canScrollVertically(1) && !refreshLayout.isRefreshing == true && !noMoreData) {

                    offset += 1
                    refreshLayout.isRefreshing = true
                    presenter.loadAllUsers(this@LeaderBoardActivity, offset, true)
                }
            }
        })

    }

    /**
     * Notifies only the new range: with 20 rows before and 10 new, userList.size is 30, so
     * positions 20 to 29 are inserted.
     */
    override fun updateUserList(users: List<UserLeaderBoardModel>) {
        refreshLayout.isRefreshing = false
        userList.addAll(users)
        (toppers.adapter)?.notifyItemRangeInserted(userList.size - users.size, users.size)
    }

    /**
     * An empty first load shows noItem, and an empty later page only sets noMoreData; either way
     * the spinner stops and offset goes back to 0.
     */
    override fun noDataFound() {
        if (userList.isEmpty()) {
            noItem.visibility = View.VISIBLE
        } else {
            noMoreData = true
        }
        offset = 0
        refreshLayout.isRefreshing = false
    }

    /**
     * Clears rows and paging state, then makes the same request as onCreate, offset 0 with
     * loadMore false.
     */
    override fun onRefresh() {
        userList.clear()
        toppers.adapter?.notifyDataSetChanged()
        refreshLayout.isRefreshing = true
        noMoreData = false
        offset = 0
        presenter.loadAllUsers(this, offset, false)
    }

    /**
     * Handles the two views this activity gives this listener: loginPrompt opens LoginDialog, and
     * userScoreBg opens UserInfoActivity with currentUser.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.loginPrompt) {
            Config.showFragment(supportFragmentManager, LoginDialog.getInstance(false,true), LoginDialog.TAG)
        } else if (v.id == R.id.userScoreBg) {

            val intent = Intent(this, UserInfoActivity::class.java)


            intent.putExtra("user", currentUser)
            intent.putExtra("use_leaderBoard_model", true)
            // The avatar and name are paired with transition names from resources; the started
            // activity needs views with the same names for them to animate.
            val imgPair = Pair.create(
                userDp as View ,
                resources.getString(R.string.image_transition))
            val titlePair = Pair.create(
                userName as View ,
                resources.getString(R.string.title_transition))
            // Scene transitions need API 21, so older devices start the activity without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                val options = ActivityOptions.makeSceneTransitionAnimation(this, imgPair, titlePair)
                startActivity(intent, options.toBundle())
            } else {
                startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started; a sticky event posted while stopped is delivered on the
        // next register.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshLeaderBoard(event: RefreshLeaderBoardEvent) {
        // Removing the sticky event first makes it run once; if it was already removed the call
        // returns null and nothing reloads, and isRefresh false also does nothing.
        if (EventBus.getDefault().removeStickyEvent(RefreshLeaderBoardEvent::class.java) != null && event.isRefresh) {
            presenter.loadCurrentUserScore(this)
            presenter.loadRank(this)
        }
    }
}
