/*
 * Shows a photo grid tied to an Instagram account: with a saved token it fetches the user's media
 * from Instagram's graph host and lists it after images the user added from the gallery, and
 * without one it shows a sign-in screen. Sign-in is a chain of IO coroutines. The authorization
 * code from AuthenticationDialog is traded for a short-lived token, that token is traded for a
 * long-lived one, and the long-lived token is saved in Prefs under "insta_token" before the first
 * feed page loads. The next-page cursor lives in Prefs under "instaPaging" and is reset on create
 * and on logout. Tapping a tile opens an action mode for multi-select deletion.
 */
package fenvolor.com.captionplus.ui.dialogs.login.instaLogin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.InstagramApiClient2
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.helper.DragItemTouchHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.InstaFeedPojo
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper
import java.util.Objects

class InstaLoginActivity : AppCompatActivity(), AuthenticationListener, View.OnClickListener {

    /**
     * Sign-in button. Its click logs out when a token is held and opens the authentication dialog
     * otherwise.
     */
    private var instaLoginBtn: TextView? = null
    private var parent_view: View? = null
    /**
     * In-memory copy of the saved token. A non-empty value means signed in, and this decides the
     * sign-in button's action and whether the logout menu item is shown. It is set after the
     * long-lived exchange and cleared by logout.
     */
    private var token: String? = null
    private var info: View? = null
    private var offset = 0
    /**
     * Backs the grid. Locally added images come first, followed by remote pages in load order.
     * Each change here is followed by an adapter notify call, and every shown change runs on the
     * main thread, either in the picker callback or inside runOnUiThread.
     */
    private val feedList: ArrayList<InstaFeedPojo.Data> = ArrayList()
    /**
     * Set from each fetched page. An empty page sets it true, and the scroll listener then stops
     * asking for more.
     */
    var noMoreData = false
    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    private val resultChooseImage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A result without an Intent is ignored silently.
                val data = result.data ?: return@registerForActivityResult
                try {
                    // Each picked image is inserted at index 0, so the pick order ends up
                    // reversed. For example, picking A, B, C leaves C at 0, B at 1 and A at 2.
                    if (data.clipData != null) { // for multiple images
                        val count = data.clipData!!.itemCount
                        for (i in 0 until count) {
                            val imageUri: Uri = data.clipData!!.getItemAt(i).uri
                            feedList.add(
                                0,
                                InstaFeedPojo.Data(
                                    "",
                                    "",
                                    imageUri.toString(),
                                    "",
                                    ""
                                )
                            )
                            findViewById<RecyclerView>(R.id.instaFeedRecycler).adapter
                                ?.notifyItemInserted(0)
                            // Each image is also persisted with only its URI string set, so
                            // showInstaFeed reloads it through loadInstaFeed ahead of the remote
                            // posts.
                            val allDao =
                                AppDataBase.getAppDatabase(this@InstaLoginActivity).captionDao()
                            allDao.insertInstaFeed(
                                InstaFeedPojo.Data(
                                    "",
                                    "",
                                    imageUri.toString(),
                                    "",
                                    ""
                                )
                            )
                        }
                    } else { // for single image
                        // Single-pick path. A missing data URI throws here, which is caught below
                        // and only printed.
                        val imgFilePath: Uri = data.data!!
                        feedList.add(
                            0,
                            InstaFeedPojo.Data("", "", imgFilePath.toString(), "", "")
                        )
                        findViewById<RecyclerView>(R.id.instaFeedRecycler).adapter
                            ?.notifyItemInserted(0)
                        val allDao =
                            AppDataBase.getAppDatabase(this@InstaLoginActivity).captionDao()
                        allDao.insertInstaFeed(
                            InstaFeedPojo.Data(
                                "",
                                "",
                                imgFilePath.toString(),
                                "",
                                ""
                            )
                        )
                    }
                    // Scrolls to the top because new items were inserted there.
                    // notifyDataSetChanged then rebinds every row after the per-item
                    // notifications.
                    findViewById<RecyclerView>(R.id.instaFeedRecycler).smoothScrollToPosition(0)
                    findViewById<RecyclerView>(R.id.instaFeedRecycler).adapter
                        ?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Any non-OK result, including the user backing out of the chooser, lands here.
                CustomToast.getInstance().setCustomToast(this, "You haven't picked Image")
            }
        }

    /**
     * Chooses the starting screen. Online with a token, it loads the feed and shows the feed UI.
     * Online without a token, it shows the sign-in screen. Offline, it shows the retry layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insta_login)
        parent_view = this.findViewById(android.R.id.content)
        instaLoginBtn = findViewById(R.id.signInInsta)
        info = findViewById(R.id.info)
        instaLoginBtn!!.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.logoutBtn).setOnClickListener(this)
        findViewById<CardView>(R.id.add_button).setOnClickListener(this)
        // Clears the cursor so the first fetch of this screen starts from the first page instead
        // of a stale saved one.
        Prefs.putString("instaPaging", "")
        token = Prefs.getString("insta_token")
        if (Config.checkInternetConnection(this)) {
            if (!token.isNullOrEmpty()) {
                callApiToGetInstaFeed(Prefs.getString("insta_token"), false)
                login()
            } else {
                logout()
            }
        } else {
            noInternet()

        }
    }

    /**
     * Wrapped in runOnUiThread because it is also called from IO coroutines, in callApi and after
     * the long-lived token is saved.
     */
    fun login() {
        runOnUiThread {
            findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fab_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.feed_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.parent_insta).visibility = View.GONE
        }
    }

    /**
     * Shows the sign-in panel with a blurred preview image and hides the toolbar, add button and
     * feed. It also drops the token and cursor in memory and in Prefs, so the next onCreate also
     * lands on the sign-in screen.
     */
    fun logout() {
        ImageLoadingHelper.loadImageWithBlurEffect(
            findViewById(R.id.showCaseImg),
            "https://media-bucket.example/preview_show.webp",
            this
        )
        findViewById<RelativeLayout>(R.id.parent_insta).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fab_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.feed_layout).visibility = View.GONE
        token = null
        Prefs.putString("instaPaging", "")
        Prefs.putString("insta_token", "")
    }

    /**
     * Callback from the authentication dialog. A null code is ignored. Otherwise the sign-in panel
     * is hidden before the code exchange starts.
     */
    override fun onCodeReceived(auth_token: String?) {
        if (auth_token == null) return
        findViewById<RelativeLayout>(R.id.parent_insta).visibility = View.GONE
        callApiToGetAccessTokenWithCode(auth_token)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The same button toggles between signing out and starting the dialog, depending on
            // whether a token is held.
            R.id.signInInsta -> {
                if (!token.isNullOrEmpty()) {
                    logout()
                } else {
                    Config.showDialogFragment(
                        this,
                        AuthenticationDialog(
                            this,
                            this
                        ), ""
                    )
                }

            }
            R.id.logoutBtn -> {
            }
            // If permission must first be requested, the picker opens later from
            // onRequestPermissionsResult instead of here.
            R.id.add_button -> {
                if (haveStoragePermission(this)) {
                    selectImageFromGallery()
                }
            }
            // Repeats onCreate's branch, but only once the connection check passes. Otherwise it
            // shows a toast and keeps the retry layout visible.
            R.id.retryBtn -> {
                if (Config.checkInternetConnection(this)){
                    findViewById<View>(R.id.noInternetLayout).visibility = View.GONE
                    if (!token.isNullOrEmpty()) {
                        callApiToGetInstaFeed(Prefs.getString("insta_token"), false)
                        login()
                    } else {
                        logout()
                    }
                }else{
                    CustomToast.getInstance().setCustomToast(this@InstaLoginActivity,"No network available.")
                }
            }

        }
    }

    /**
     * Before API 23 permissions are granted at install, so it returns true at once. On newer
     * versions it returns false after requesting, so the caller does nothing until the result
     * arrives.
     */
    fun haveStoragePermission(context: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission")
                true
            } else {
                // Request code Constants.READ_PERMISSION_INT must match the check in
                // onRequestPermissionsResult.
                context.requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    Constants.READ_PERMISSION_INT
                )
                false
            }
        } else {
            Log.e("Permission error", "You already have the permission")
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, because only one permission is requested under
        // this code.
        if (requestCode == Constants.READ_PERMISSION_INT && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //resume tasks needing this permission
            CustomToast.getInstance().setCustomToast(this, "Processing")
            selectImageFromGallery()
        }
    }

    /**
     * Opens a chooser for any image type with multiple selection allowed. The chosen URIs come
     * back to resultChooseImage.
     */
    fun selectImageFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        resultChooseImage.launch(Intent.createChooser(intent, "Select Picture"))

    }

    /**
     * The retry listener is attached here, and onClick's retryBtn branch handles it.
     */
    fun noInternet() {
        runOnUiThread {
            findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener(this)
        }
    }

    /**
     * Created in showInstaFeed. toggleSelection and deleteSelectedImages dereference it with !!,
     * so they require the feed to have been shown.
     */
    private var adapter: InstaFeedAdapter? = null
    private fun getUserInfoByAccessToken(token: String) {
        callApi(token)
    }

    /**
     * Fetches the profile for a token on an IO coroutine. On a non-null result it shows a toast
     * and switches to the feed UI. NetworkException messages are shown as toasts, and other errors
     * are only printed.
     */
    fun callApi(token: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = InstagramApiClient2(this@InstaLoginActivity, "https://api.instagram.com/")
                val response = client.getInstagramUserInfo(token)
                val responseHandler = ResponseHandler(response)
                val userInfo = responseHandler.handleResponse(this@InstaLoginActivity)
                if (userInfo != null) {
                    Log.d("details", userInfo.toString())
                    CustomToast.getInstance()
                        .setCustomToast(this@InstaLoginActivity, "Successful")
                    login()
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(this@InstaLoginActivity, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * First sign-in step. It posts the app id, app secret, grant type "authorization_code",
     * redirect URL and the received code, all except the code read from string resources. A
     * non-null result passes its access token to the second step, and a null result ends the
     * chain.
     */
    private fun callApiToGetAccessTokenWithCode(requestCode: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client =
                    InstagramApiClient2(this@InstaLoginActivity, "https://api.instagram.com/")
                val response = client.getInstagramAccessToken(
                    resources.getString(R.string.client_id),
                    resources.getString(R.string.client_secret), "authorization_code",
                    resources.getString(R.string.redirect_url), requestCode
                )
                val responseHandler = ResponseHandler(response)
                val shortLivedToken =
                    responseHandler.handleResponse(this@InstaLoginActivity)
                if (shortLivedToken != null) {
                    Log.e("detailsByCode", shortLivedToken.toString())
                    callApiToUpdateSortTokenToLongLivedTokenAccessToken(shortLivedToken.accessToken)
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(this@InstaLoginActivity, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Second sign-in step, on the graph host. The long-lived token is stored in Prefs and in token
     * before login() and the first feed fetch, so a later onCreate finds it.
     */
    private fun callApiToUpdateSortTokenToLongLivedTokenAccessToken(shortToken: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                val client = InstagramApiClient2(
                    this@InstaLoginActivity,
                    "https://graph.instagram.com/"
                )
                val response = client.getInstagramLongLivedAccessToken(
                    resources.getString(R.string.client_secret),
                    shortToken
                )
                val responseHandler = ResponseHandler(response)
                val longLivedToken =
                    responseHandler.handleResponse(this@InstaLoginActivity)
                if (longLivedToken != null) {
                    Log.e("detailsByCodelonglived", longLivedToken.toString())
                    Prefs.putString("insta_token", longLivedToken.accessToken)
                    token = longLivedToken.accessToken
                    login()
                    callApiToGetInstaFeed(longLivedToken.accessToken, false)
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(this@InstaLoginActivity, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads one page of up to 25 media items with the listed fields, continuing from the cursor
     * saved in Prefs. loadMore false rebuilds the list, and true appends to it.
     */
    fun callApiToGetInstaFeed(accessToken: String, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = InstagramApiClient2(this@InstaLoginActivity, "https://graph.instagram.com/")
                val response = client.getInstagramFeed(
                    "id,media_type,media_url,username,timestamp",
                    accessToken,
                    25,
                    Prefs.getString("instaPaging")
                )
                val responseHandler = ResponseHandler(response)
                val feedPage = responseHandler.handleResponse(this@InstaLoginActivity)
                if (feedPage != null) {
                    Log.e("detailsByCodelonglived", feedPage.toString())
                    // View changes run on the main thread. The toolbar title takes the username of
                    // the page's first item, so an empty page leaves the title unchanged.
                    runOnUiThread {
                        findViewById<FrameLayout>(R.id.progressBar).visibility = View.GONE
                        noMoreData = feedPage.data.isEmpty()
                        if (feedPage.data.isNotEmpty()) {
                            ToolbarHelper.setToolbar(
                                this@InstaLoginActivity,
                                feedPage.data[0].username,
                                true
                            )
                        }

                    }
                    // Saves the after cursor for the next load-more call. It is written before the
                    // list is updated, so the next bottom-scroll request uses it.
                    Prefs.putString("instaPaging", feedPage.paging.cursors.after)
                    if (!loadMore) {
                        showInstaFeed(feedPage.data)
                    } else {
                        updateList(feedPage.data)
                    }

                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(this@InstaLoginActivity, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rebuilds the list from the locally saved images plus the given page. It then installs a new
     * 3-column grid and a new adapter and re-wires scrolling, tapping, selection and dragging.
     */
    private fun showInstaFeed(data: List<InstaFeedPojo.Data>) {
        runOnUiThread {
            val getDb = AppDataBase.getAppDatabase(this@InstaLoginActivity).captionDao()
            val pinnedFeed = getDb.loadInstaFeed()
            feedList.clear()
            feedList.addAll(pinnedFeed)
            feedList.addAll(data)
            findViewById<RecyclerView>(R.id.instaFeedRecycler).layoutManager =
                GridLayoutManager(this@InstaLoginActivity, 3);
            adapter = InstaFeedAdapter(feedList, this)
            findViewById<RecyclerView>(R.id.instaFeedRecycler).adapter = adapter
            // Listeners are cleared first so repeated calls, such as after retry, don't stack
            // scroll listeners that would each trigger a load.
            findViewById<RecyclerView>(R.id.instaFeedRecycler).clearOnScrollListeners()
            findViewById<RecyclerView>(R.id.instaFeedRecycler).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The bottom counts as reached only when the list can't scroll further down
                    // and scrolling has settled. A fling that stops at the end therefore triggers
                    // exactly one load.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE)
                    // Recycler view scrolled to bottom
                    {
                        if (!noMoreData) {
                            findViewById<FrameLayout>(R.id.progressBar).visibility = View.VISIBLE
                            callApiToGetInstaFeed(Prefs.getString("insta_token"), true)
                        }
                    }
                }
            })
            // A single tap starts the selection mode or extends it. Long click does nothing.
            adapter!!.setOnClickListener(object : InstaFeedAdapter.OnClickListener {
                override fun onClick(view: View?, obj: InstaFeedPojo.Data?, pos: Int) {
                    enableActionMode(pos) // bulk mode
                }

                override fun onItemLongClick(view: View?, obj: InstaFeedPojo.Data?, pos: Int) {
                }
            })
            // The callback is created only here, so enableActionMode's !! relies on the feed
            // having been shown.
            actionModeCallback = ActionModeCallback()
            // Drags go through mItemTouchHelper, which is assigned just below in this same block,
            // before any drag can begin.
            adapter!!.setDragListener(object : InstaFeedAdapter.OnStartDragListener {
                override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                    mItemTouchHelper!!.startDrag(viewHolder!!)
                }
            })
            // The adapter is cast to DragItemTouchHelper.MoveHelperAdapter, so InstaFeedAdapter
            // has to implement that interface or this cast throws.
            val callback: ItemTouchHelper.Callback = DragItemTouchHelper(adapter as DragItemTouchHelper.MoveHelperAdapter)
            mItemTouchHelper = ItemTouchHelper(callback)
            mItemTouchHelper!!.attachToRecyclerView(findViewById(R.id.instaFeedRecycler))

        }

    }

    var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * Appends a page and notifies only the new range. For example, with 28 items and a page of 25,
     * the list grows to 53 and notifyItemRangeInserted(28, 25) is sent.
     */
    fun updateList(feed: List<InstaFeedPojo.Data>) {
        runOnUiThread {
            feedList.addAll(feed)
            Objects.requireNonNull(findViewById<RecyclerView>(R.id.instaFeedRecycler).adapter)!!
                .notifyItemRangeInserted(feedList.size - feed.size, feed.size);
        }

    }

    /**
     * The logout item is made visible only when a token is held at the time the menu is built.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_instalogin, menu)
        if (!token.isNullOrEmpty()) {
            menu!!.findItem(R.id.menu_insta_logout).isVisible = true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_insta_logout) {
            logout()
        }
        return super.onOptionsItemSelected(item)
    }

    private var actionMode: ActionMode? = null
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Starts the action mode only once. Later taps while it is open just toggle that item.
     */
    fun enableActionMode(position: Int) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback!!)
        }
        toggleSelection(position)
    }

    /**
     * The mode title shows the number of selected items. For example, two selected items set the
     * title to "2". Deselecting the last one finishes the mode.
     */
    private fun toggleSelection(position: Int) {
        adapter!!.toggleSelection(position)
        val count = adapter!!.getSelectedItemCount()

        if (count == 0) {
            actionMode!!.finish()
        } else {
            actionMode!!.title = count.toString()
            actionMode!!.invalidate()
        }
    }

    /**
     * Paints the status bar white when the mode opens and again when it closes. Delete removes the
     * selected items and finishes the mode, which triggers onDestroyActionMode.
     */
    inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {

            if (Build.VERSION.SDK_INT >= 21) {
                val window = this@InstaLoginActivity.window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = ContextCompat.getColor(this@InstaLoginActivity, R.color.white)
            }

            mode.menuInflater.inflate(R.menu.menu_delete, menu)
            return true
        }

        /**
         * Returns false because the menu never needs changing after creation.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // when action item selected / clicked
            // it will call this function
            when (item.itemId) {
                R.id.action_delete -> {
                    // delete all the selected rows
                    deleteSelectedImages()
                    mode.finish()
                    return true
                }
            }
            return false
        }

        /**
         * Clears the adapter's selections and nulls actionMode, so the next tap starts a fresh
         * mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            adapter?.clearSelections()
            actionMode = null
            if (Build.VERSION.SDK_INT >= 21) {
                val window = this@InstaLoginActivity.window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = ContextCompat.getColor(this@InstaLoginActivity, R.color.white)
            }
        }
    }

    /**
     * Each selected position goes through adapter.removeData. The selection itself is cleared
     * afterwards, when mode.finish triggers onDestroyActionMode.
     */
    private fun deleteSelectedImages() {
        // Delete from the last selected position to the first so that
        // removals don't shift the positions still to be removed
        val selectedItems = adapter!!.getSelectedItems()
        for (i in selectedItems.indices.reversed()) {
            adapter!!.removeData(selectedItems.get(i))
        }
    }
}
