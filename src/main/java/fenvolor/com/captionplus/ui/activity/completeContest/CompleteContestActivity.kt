/*
 * Lets a user enter a caption for a contest and browse the captions already submitted to it. The
 * contest id and body come from the launching intent. Languages and categories are loaded into
 * spinners, and the chosen rows are kept in the three selected fields until submit is pressed. The
 * presenter hands results back through showLanguageList, showSubcategories, showCaptions,
 * updateList, noItemFound, noInternet and the two submission callbacks. Paging state lives in
 * offset and noMoreData: the scroll listener advances it and onRefresh resets it.
 */
package fenvolor.com.captionplus.ui.activity.completeContest

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.android.synthetic.main.activity_complete_contest.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.AuthEvent
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.model.SubmissionUpdateEvent
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.caption.CaptionsAdapter
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompleteContestActivity : BaseMvpActivity<CompleteContestActivityContract.View, CompleteContestActivityPresenter>(), CompleteContestActivityContract.View, AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, OnBottomReachedListener, DeleteCaptionCallback, View.OnClickListener {

    /**
     * Null while the spinner's placeholder row (position 0) is chosen; the same holds for
     * categorySelected and subcategorySelected.
     */
    private var languageSelected: String? = null
    /**
     * lateinit, so if the database read in onCreate throws, any later read of user throws too.
     */
    private lateinit var user: UserModel
    private var categorySelected: CaptionCategory? = null
    private var subcategorySelected: SubcategoryData? = null
    override var presenter = CompleteContestActivityPresenter()
    /**
     * Filled by showSubcategories and indexed by onItemSelected with position minus one, to skip
     * the placeholder row.
     */
    private val subcategoryList = ArrayList<SubcategoryData>()
    private var captionsList = ArrayList<CaptionData>()
    /**
     * A page index, not an item count: each bottom-of-list load adds one, and onRefresh and
     * noItemFound set it back to zero.
     */
    private var offset = 0
    /**
     * Set by noItemFound when an empty page arrives after items are already shown; it stops
     * scroll-driven loads until onRefresh clears it.
     */
    private var noMoreData = false
    private var contestId: String? = null
    private var contestBody: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_contest)
        ToolbarHelper.setToolbar(this, "Complete the caption", true)

        // A failed user lookup is only logged, so the screen still opens with a blank name and
        // avatar.
        try {
            user = AppDataBase.getAppDatabase(getContext()).captionDao().getUserDetails()
            userName.setText(user.userNameInsta)
            ImageLoadingHelper.loadRound(avatar, user.userDp, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (intent != null) {
            contestId = intent.getStringExtra("contest_id")
            contestBody = intent.getStringExtra("contest_body")
            // The caption field is shown only when a contest id was passed in.
            if (contestId != null) {
                caption.visibility = View.VISIBLE
            }
        } else {
            outsideLayout.setPadding(0, resources.getDimensionPixelSize(R.dimen.forty_dp), 0, 0)
        }

        // Same gradient colours as the submit button below.
        caption.setBackground(Config.createGradient(50f, -6926183, -1808783) as Drawable)
        caption.setText(contestBody)

        presenter.loadLanguages(this)
        showCategories()
        submitContest.setBackground(Config.createGradient(70f, -6926183, -1808783) as Drawable)
        submitContest.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
        // contestId!! throws if the intent had no "contest_id" extra; loadMore is false for this
        // first page.
        presenter.loadCaptions(this, contestId!!, offset, false)

        try {
            val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Hide the keyboard as soon as the screen opens
            imm.hideSoftInputFromWindow(this.getCurrentFocus()?.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLanguageList(languageList: MutableList<Language>) {
        Log.d("lang ", " show language " + languageList.size)
        if (languageList.isNotEmpty()) {
            language.visibility = View.VISIBLE
            val languageNameList = ArrayList<String>()
            for (lang in languageList) {
                languageNameList.add(lang.langName!!)
            }
            // Inserted after the names are collected, so spinner position n maps to list index n
            // minus one in onItemSelected.
            languageNameList.add(0, "Select lang...")

            val kAdapter = ArrayAdapter<String>(this, R.layout.layout_spinner, languageNameList)
            kAdapter.setDropDownViewResource(R.layout.layout_spinner)
            language.adapter = kAdapter
            language.onItemSelectedListener = this
            //default line item
            language.setSelection(0)
        }
    }

    override fun showCategories() {
        if(Constants.captionCategories.isNotEmpty()) {
            val successMsg = ArrayList<String>()
            for (category in Constants.captionCategories) {
                // Upper-casing is for display only; the selection is mapped back by index into
                // Constants.captionCategories.
                successMsg.add(category.catName.toUpperCase())
            }
            successMsg.add(0, "Select category")
            val kAdapter = ArrayAdapter<String>(this, R.layout.layout_spinner, successMsg)
            kAdapter.setDropDownViewResource(R.layout.layout_spinner)
            categories.adapter = kAdapter
            categories.onItemSelectedListener = this
            //default line item
            categories.setSelection(0)
        }else{
            // With no cached categories, the spinner is left unset and loading is passed to the
            // presenter.
            presenter.loadCaptionCategories(this)
        }
    }

    fun showSubcategories(subcategories: List<SubcategoryData>) {
        // Appended before the empty check, so even an empty batch leaves earlier entries in place.
        subcategoryList.addAll(subcategories)
        if (subcategories.isNotEmpty()) {
            subcat.visibility = View.VISIBLE
            val successMsg = ArrayList<String>()
            for (data in subcategories) {
                successMsg.add(data.subcatName!!)
            }
            successMsg.add(0, "Select subcategory")
            val kAdapter = ArrayAdapter<String>(this, R.layout.layout_spinner, successMsg)
            kAdapter.setDropDownViewResource(R.layout.layout_spinner)
            subcat.adapter = kAdapter
            subcat.onItemSelectedListener = this
        } else {
            subcat.visibility = View.GONE
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.id) {
            // Position 0 gives null; position 3, for example, reads index 2 of
            // Constants.languageList.
            R.id.language -> languageSelected = if (position == 0) null else Constants.languageList.get(position - 1).langName
            R.id.categories -> categorySelected = if (position == 0) null else Constants.captionCategories.get(position - 1)
            R.id.subcat -> subcategorySelected = if (position == 0) null else subcategoryList.get(position - 1)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.retryBtn -> {
                noInternetLayout.visibility = View.GONE
                onRefresh()
            }
            R.id.submitContest -> {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden only if an input is currently taking text.
                if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                    imm.hideSoftInputFromWindow(currentFocus?.getWindowToken(), 0)
                }

                // The subcategory is not passed to validation and may stay null;
                // languageSelected!! and categorySelected!! below throw if validation lets a null
                // through.
                if (presenter.validateInput(this,caption.text.toString(), languageSelected, categorySelected, userName.text.toString())) {
                    // Hiding the button blocks a second tap while the request runs;
                    // onSubmissionFailed and onSuccessSubmission restore it.
                    submitContest.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                    presenter.submitContribution(this,contestId,
                            caption.text.toString(), languageSelected!!, categorySelected!!,
                            subcategorySelected, userName.text.toString())

                }
            }
        }
    }

    fun onSubmissionFailed(message: String) {
        submitContest.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        showSnackbar(this,message)
    }

    fun onSuccessSubmission() {
        showToast("Entry submitted")
        submitContest.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so events posted while the screen is stopped
        // are missed, except sticky ones, which are delivered on registering.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthStateChanged(event: AuthEvent) {
        if (event.isLoggedIn) {
            user = AppDataBase.getAppDatabase(this).captionDao().getUserDetails()
            userName.setText(user.userNameInsta)
            ImageLoadingHelper.loadRound(avatar, user.userDp, this)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSubmissionInstaStateChanged(event: SubmissionUpdateEvent) {
        // removeStickyEvent returns null if the event was already removed, so the user is reloaded
        // at most once for each sticky post.
        val stickyEvent =
                EventBus.getDefault().removeStickyEvent(SubmissionUpdateEvent::class.java)
        if (stickyEvent != null) {
            if (event.isLogin) {

                user = AppDataBase.getAppDatabase(this).captionDao().getUserDetails()
                userName.setText(user.userNameInsta)
                ImageLoadingHelper.loadRound(avatar, user.userDp, this)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }


    fun showCaptions(captions: List<CaptionData>) {

        // Clears the stored preview image each time a fresh page is shown.
        Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")
        noItem.visibility = View.GONE
        refreshLayout.isRefreshing = false
        captionsList.clear()
        captionsList.addAll(captions)
        // A full load builds a new layout manager and adapter over captionsList, and updateList
        // appends to that same list.
        contestCaptionRecycler.setLayoutManager(LinearLayoutManager(this))
        val adapter = CaptionsAdapter(captionsList, this as FragmentActivity, false, this, this)
        contestCaptionRecycler.setAdapter(adapter)
        // Clearing first stops listeners from stacking up when showCaptions runs again after a
        // refresh.
        contestCaptionRecycler.clearOnScrollListeners()
        contestCaptionRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false at the bottom edge; requiring the idle state and
                // no refresh in progress stops one fling from firing several loads.
                if (!recyclerView.canScrollVertically(1) &&
                        newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !refreshLayout.isRefreshing) {
                    //Load the next page
                    if (!noMoreData) {
                        // After the first page (offset 0), the first bottom reach asks for offset
                        // 1, the next for offset 2.
                        offset += 1
                        refreshLayout.isRefreshing = true
                        presenter.loadCaptions(this@CompleteContestActivity, contestId!!, offset, true)
                    }
                }
            }
        })
    }

    fun updateList(captions: List<CaptionData>) {
        refreshLayout.isRefreshing = false
        // The insert range starts at the old size: with 10 items shown and 5 arriving, the size
        // becomes 15 and the range is 10 to 14.
        captionsList.addAll(captions)
        (contestCaptionRecycler.adapter!!).notifyItemRangeInserted(captionsList.size - captions.size, captions.size)
    }

    fun noInternet() {
        showNoInternet()
        noInternetLayout.visibility = View.VISIBLE
        retryBtn.setOnClickListener(this)
    }

    fun noItemFound() {
        // An empty first page shows the empty view; an empty later page only marks the end of the
        // data.
        if (captionsList.isEmpty()) {
            noItem.visibility = View.VISIBLE
        } else {
            noMoreData = true
        }
        // Reset in both branches, so a later scroll load after the end of data would begin again
        // from offset 1.
        offset = 0
        refreshLayout.isRefreshing = false
    }


    override fun onRefresh() {
        // The list is emptied and the adapter notified before loading, so stale rows vanish while
        // the first page is fetched again.
        captionsList.clear()
        contestCaptionRecycler.adapter?.notifyDataSetChanged()
        refreshLayout.isRefreshing = true
        noMoreData = false
        offset = 0
        presenter.loadCaptions(this, contestId!!, offset, false)
    }

    //Item deleted callback
    override fun onCaptionDeleted(pos: Int) {
        // pos must be a valid index in captionsList as it stands, or removeAt throws.
        captionsList.removeAt(pos)
        contestCaptionRecycler.adapter?.notifyItemRemoved(pos)
        showToast(resources.getString(R.string.caption_deleted))
        // Deleting the last caption falls through to the empty-state handling, which shows the
        // no-item view.
        if (captionsList.isEmpty()) {
            noItemFound()
        }
    }

    override fun onBottomReached(position: Int) {
    }

}
