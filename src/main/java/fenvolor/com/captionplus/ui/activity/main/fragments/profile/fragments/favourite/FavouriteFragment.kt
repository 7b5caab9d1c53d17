/*
 * Shows the signed-in user's favourite captions from the local database in a list with
 * pull-to-refresh. Every load goes through FavouritePresenter.loadFavourites, which reads the
 * stored user and hands the favourites back to showFavourites. Refresh, deletion, a resume with
 * Constants.isFavouriteUpdated set, and an OnFavouriteItemRemoved event all reach that same path,
 * either through onRefresh or through a direct call. On first display, a favourite without a
 * contributor link triggers updateUser, which asks the server to update the user and refreshes on
 * success. EventBus delivery is active only between onStart and onStop.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.model.OnFavouriteItemRemoved
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavouriteFragment : BaseMvpFragment<FavouriteContract.View, FavouritePresenter>(), FavouriteContract.View, OnBottomReachedListener, SwipeRefreshLayout.OnRefreshListener, DeleteCaptionCallback {

    override var presenter = FavouritePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favourite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner is turned on before the first load; showFavourites or the empty branch below
        // turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        // getUserDetails returns its result directly, so this database read runs on the main
        // thread.
        val userObject = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
        if (userObject.userFavourites.size > 0) {
            for (favourite in userObject.userFavourites) {
                // A favourite without a contributor link means the stored user must be updated from the server first
                if (favourite.contributorLink == null || favourite.contributorLink!!.isEmpty()) {
                    updateUser()
                    break
                }
                presenter.loadFavourites(requireContext())
            }
        } else {
            // No favourites are stored, so no load is started; the empty view is shown and the
            // spinner is stopped here instead.
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
    }

    override fun showFavourites(captions: MutableList<Favourite>) {
        Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")
        // An empty list still gets a new adapter below, so rows from an earlier load are replaced.
        if (captions.isEmpty()) {
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.noItem).visibility = View.GONE
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        requireView().findViewById<RecyclerView>(R.id.favourites).layoutManager = LinearLayoutManager(context)
        // Rows are shown in the reverse of the stored order, and a fresh adapter is built on every
        // load instead of updating the old one.
        requireView().findViewById<RecyclerView>(R.id.favourites).adapter = FavouriteAdapter(captions.reversed(), requireActivity())
        // The refresh listener is attached only once a list has been shown, so pull-to-refresh
        // does nothing before the first showFavourites.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
    }

    override fun onBottomReached(position: Int) {
    }

    override fun onRefresh() {
        // The spinner is set before loading; showFavourites clears it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        presenter.loadFavourites(requireContext())
    }

    override fun onCaptionDeleted(pos: Int) {
        showToast(requireContext().resources.getString(R.string.caption_deleted))
        // The whole list is reloaded from the database instead of removing row pos, so the shown
        // list matches what is stored.
        presenter.loadFavourites(requireContext())
    }

    override fun onResume() {
        super.onResume()
        if (Constants.isFavouriteUpdated) {
            // The flag is cleared before refreshing, so one change triggers one reload.
            Constants.isFavouriteUpdated = false
            onRefresh()
        }
    }

    /**
     * Asks the server to update the stored user by user_id on a background coroutine that is not
     * tied to the fragment's lifecycle, then refreshes the list if the reply reports success. The
     * application context is captured so the coroutine doesn't hold the fragment's context.
     */
    private fun updateUser() {
        val appContext = requireContext().applicationContext
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val userObject = AppDataBase.getAppDatabase(appContext).captionDao().getUserDetails()
                jsonObject.addProperty("user_id", userObject.userId)
                val data = CaptionPlusClient.getInstance(appContext).updateUser(jsonObject)
                val responseHandler = ResponseHandler<UserPojo>(data)
                // A null result from the handler ends the coroutine without a refresh.
                val response: UserPojo = responseHandler.handleResponse(appContext) ?: return@launch
                if (response.success) {
                    withContext(Dispatchers.Main) {
                        // The coroutine can outlive the fragment, so the UI is touched only while
                        // the fragment is still attached and has a view.
                        if (isAdded && view != null) {
                            onRefresh()
                        }
                    }
                }
            } catch (e: NetworkException) {
                // Only NetworkException is caught; it is logged and the list is left as it is.
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps events from reaching a stopped
        // fragment; a sticky event posted in the meantime is delivered at the next register.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes the sticky event off the bus so it isn't delivered again at the next onStart, then
     * refreshes after 500 ms if the fragment still has a view. removeStickyEvent returns null when
     * the event was already removed, and then nothing happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemoveEvent(event: OnFavouriteItemRemoved) {
        val stickyEvent: OnFavouriteItemRemoved? = EventBus.getDefault().removeStickyEvent(OnFavouriteItemRemoved::class.java)
        if (stickyEvent != null) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                if (isAdded && view != null) {
                    onRefresh()
                }
                Log.d("OnFavouriteItemRemoved", "true")
            }, 500)
        }
    }


}
