/*
 * Shows the signed-in user's profile header, follow counts and a two-tab pager, or a login screen
 * in a child frame when the stored login method is "loginAnonymous". onViewCreated picks the
 * branch. Later switches come from a sticky ProfileUpdateEvent or from the shared
 * Constants.isProfileUpdated flag in onResume. showUserDetails reads the user row from the local
 * database, binds it and asks ProfilePresenter for both counts, which come back through
 * showFollowers and showFollowing.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import kotlinx.android.synthetic.main.fragment_profile.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.ProfileUpdateEvent
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.followers.FollowingActivity
import fenvolor.com.captionplus.ui.dialogs.editProfile.EditProfileFragment
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment :BaseMvpFragment<ProfileContract.View,ProfilePresenter>(),ProfileContract.View,View.OnClickListener {
    override var presenter: ProfilePresenter=ProfilePresenter()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any stored value other than "loginAnonymous" is treated as signed in.
        if(Prefs.getString("loginMethod") != "loginAnonymous")
        {
            //if user has login show user details.
            showUserDetails()
        }
        else{
            //if user has not login show login fragment.
            showLoginScreen()
        }
        initComponent(view)
    }

    override fun showLoginScreen() {
        //add login fragment.
        val loginFragment = LoginDialog()
        // The login screen goes into loginFrame under the tag "loginFragment" and onto the child
        // back stack, so showUserDetails and onResume can remove it by popping.
        val transaction = childFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.replace(R.id.loginFrame, loginFragment, "loginFragment").addToBackStack(null)
            .commit()

        // Without a signed-in user no counts are loaded, so the spinners and the small avatar row
        // are hidden.
        progress_bar_following.visibility=View.GONE
        progress_bar_follower.visibility=View.GONE
        small_circle_dp_ll.visibility=View.GONE
    }

    override fun showUserDetails() {
        //remove login fragment.
        val loginFragment = childFragmentManager.findFragmentByTag("loginFragment")
        // Pops once if the login fragment is found, then once more inside try; an exception from
        // that second pop is printed and does not stop the details from showing.
        loginFragment?.let { childFragmentManager.popBackStackImmediate() }
        try {
            childFragmentManager.popBackStackImmediate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any exception from here on is printed and skips the remaining binding steps, which can
        // leave the header partly filled.
        try {
            small_circle_dp_ll.visibility=View.VISIBLE
            name_layout.visibility=View.VISIBLE
            //set user details.
            val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
            ImageLoadingHelper.loadImageWithBlurEffect(
                userCover,
                userDetails.userDp.replace("s96-c", "s480-c"),
                requireContext()
            )
            ImageLoadingHelper.loadRound(userDp, userDetails.userDp, requireContext())
            userName.text = userDetails.userName
            userEmail.text = userDetails.userEmail
            showViewPager()
            editProfile.setOnClickListener(this)
            follower_btn.setOnClickListener(this)
            following_btn.setOnClickListener(this)
            // Both counts are reloaded on every showUserDetails call.
            presenter.loadFollower(requireContext())
            presenter.loadFollowing(requireContext())

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun showViewPager() {
        //show view-pager.
        viewpager.adapter = ProfilePagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewpager)
        viewpager.offscreenPageLimit=3
    }

    override fun showFollowers(size: Int, success: Boolean) {
        // Posted to the UI thread so this can be called from any thread. On failure the count
        // reads "0", so the spinner is removed either way.
        requireActivity().runOnUiThread {
            if (success) {
                //show follower count.
                progress_bar_follower.visibility=View.GONE
                followerText.visibility=View.VISIBLE
                followerText.text = size.toString()
            } else {
                progress_bar_follower.visibility=View.GONE
                followerText.visibility=View.VISIBLE
                followerText.text = "0"
            }
        }
    }

    override fun showFollowing(size: Int, success: Boolean) {
        requireActivity().runOnUiThread {
            if (success) {
                //show following count.
                progress_bar_following.visibility=View.GONE
                followingText.visibility=View.VISIBLE
                followingText.text = size.toString()
            } else {
                progress_bar_following.visibility=View.GONE
                followingText.visibility=View.VISIBLE
                followingText.text = "0"
            }
        }
    }

    override fun onClick(v: View?) {
        // v!! throws on a null view. Only the three buttons wired in showUserDetails use this
        // listener, passing current_pos 0 for followers and 1 for following.
        when (v!!.id) {
            R.id.editProfile -> {
                //open editProfile fragment.
                Config.showFragment(requireFragmentManager(), EditProfileFragment(), EditProfileFragment.TAG)
            }

            R.id.follower_btn -> {
                // open follower list activity.
                startActivity(Intent(activity, FollowingActivity::class.java).putExtra("current_pos",0))
            }
            R.id.following_btn -> {
                // open following list activity.
                startActivity(Intent(activity, FollowingActivity::class.java).putExtra("current_pos",1))
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop; a sticky ProfileUpdateEvent posted while
        // stopped arrives on the next register.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

    }

    /**
     * removeStickyEvent returns the stored event or null, so the body runs only while a sticky
     * event is stored. Removing it stops the same event from being handled again on the next
     * onStart.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onProfileStateChanged(event: ProfileUpdateEvent) {
        //sticky event will trigger when user is login.
        EventBus.getDefault().removeStickyEvent(ProfileUpdateEvent::class.java)?.let {
            if(event.isLogin) {
                name_layout.setPadding(20,50,20,0)
                showUserDetails()
            } else {
                showLoginScreen()
            }

        }
    }

    /**
     * verticalOffset is 0 when the app bar is fully expanded and grows negative as it collapses.
     * With a minimum height of 100 px, min_height is 200. Offset 0 gives scale 1.0 and shows the
     * header rows. Offset -234 gives (-234+200)/200 = -0.17 and hides them. Offsets in between
     * keep the last state.
     */
    private fun initComponent(view: View) {
        val collapsingToolbar = view.findViewById(R.id.collapsing_toolbar) as CollapsingToolbarLayout
        val appbarLayout = view.findViewById(R.id.appbarLayout) as AppBarLayout
        appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val min_height = ViewCompat.getMinimumHeight(collapsingToolbar) * 2
            val scale = ((verticalOffset + min_height).toFloat()) / min_height
            Log.d("scale >0 ", scale.toString())
            Log.d("scale >1 ", min_height.toString())
            if (scale >= 1.0) {
                requireActivity().runOnUiThread {
                    // The follow counts row shows while the header is expanded; GONE in the
                    // collapsed branch removes it.
                    followFollowing_ll.visibility = View.VISIBLE
                    // The avatar row returns only for signed-in users, matching showLoginScreen,
                    // which hides it.
                    if (Prefs.getString("loginMethod") != "loginAnonymous") {
                        small_circle_dp_ll.visibility = View.VISIBLE
                    }
                    name_layout.visibility = View.VISIBLE


                }

            }

            if (scale <= -0.17) {
                requireActivity().runOnUiThread {
                    followFollowing_ll.visibility = View.GONE
                    name_layout.visibility = View.GONE
                    small_circle_dp_ll.visibility = View.GONE

                }

            }

        })
    }

    override fun onResume()
    {
        super.onResume()
        //check if user has update user profile.
        if(Constants.isProfileUpdated)
        {
            // The shared flag is cleared before refreshing, so each time it is set causes exactly
            // one refresh. Any login fragment is then popped and the header is rebuilt from the
            // database.
            Constants.isProfileUpdated=false
            val loginFragment = childFragmentManager.findFragmentByTag("loginFragment")
            loginFragment?.let {
                childFragmentManager.popBackStackImmediate()
            }
            showUserDetails()
        }
    }
}
