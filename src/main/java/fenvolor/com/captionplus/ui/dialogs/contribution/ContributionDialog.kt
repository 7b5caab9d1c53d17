/*
 * Runs the screen where a user enters a contest entry, either a caption or an Instagram post URL,
 * picks language, category and subcategory from spinners, and browses a paged list of captions
 * plus a horizontal list of followed accounts. onViewCreated builds the header, the spinners and
 * the caption filters, then asks the presenter for languages, categories, captions, followers and
 * an ad. The presenter reports back through the View methods. The paging state `offset` and
 * `noMoreData` is shared by the scroll listener, `updateList` and `noItemFound`. EventBus
 * subscriptions live only between onStart and onStop, and sticky events posted while the screen is
 * stopped are delivered on the next registration.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAd

import kotlinx.android.synthetic.main.dialog_contest_caption.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.AuthEvent
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.model.RefreshContribution
import fenvolor.com.captionplus.model.RefreshSubmissions
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.model.SubmissionUpdateEvent
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.dialogs.contribution.follow.CaptionsToFollowAdapter
import fenvolor.com.captionplus.ui.dialogs.contribution.follow.FollowingAdapter
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContributionDialog  : BaseMvpFragment<ContributionContract.View, ContributionPresenter>(), ContributionContract.View,AdapterView.OnItemSelectedListener,View.OnClickListener,TextWatcher, OnBottomReachedListener,DeleteCaptionCallback {

    /**
     * Holds the chosen spinner values; null while a spinner sits on its prompt row at position 0.
     */
    private var languageSelected: String? = null
    private var categorySelected: CaptionCategory? = null
    private var subcategorySelected: SubcategoryData? =null
    override var presenter = ContributionPresenter()
    private lateinit var user: UserModel
    private var contest:Contest?=null
    /**
     * Backs the subcategory spinner; item position p maps to index p-1 here because row 0 is the
     * prompt.
     */
    private val  subcategoryList = ArrayList<SubcategoryData>()
    /**
     * The single list handed to CaptionsToFollowAdapter; paging appends to it and deletion removes
     * from it, so the adapter and this list must stay in step.
     */
    private var captionsList = ArrayList<CaptionData>()
    /**
     * Zero-based page index sent to loadCaptions; it grows by one each time the list is scrolled
     * to its end.
     */
    var offset =0
    /**
     * Set by noItemFound and never cleared here, so once a page comes back empty, further
     * scrolling requests nothing more.
     */
    var noMoreData = false
    /**
     * Filters sent with every caption page request; built once in onViewCreated and reused for
     * paging.
     */
    var appliedFilters = ArrayList<AppliedFilters>()
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_contest_caption, container, false)
    }
    companion object {
        const val CAPTION_CONTEST = "Caption Contest"
        const val IMAGE_CONTEST = "Image Contest"
        /**
         * Stores the contest under the key "contest", which onViewCreated reads back to choose
         * between caption and URL input.
         */
        fun getInstance(contest: Contest): ContributionDialog {
            val dialog = ContributionDialog()
            val args = Bundle()
            args.putSerializable("contest", contest)
            dialog.arguments = args
            return dialog
        }
    }
    override fun onViewCreated(view: View, masavedInstanceState: Bundle?) {
        super.onViewCreated(view, masavedInstanceState)
         try {
            // User header load is wrapped so that a missing stored user does not crash the view;
            // `user` then stays uninitialised until a later refresh assigns it.
            user = AppDataBase.getAppDatabase(context).captionDao().userDetails
            userName.text = user.userNameInsta
            ImageLoadingHelper.loadRound(avatar,user.userDp, requireContext())
        }
        catch (e:Exception){
            e.printStackTrace()
        }

        val args = arguments
        if (args != null) {
            contest = args.getSerializable("contest") as Contest
          if(contest!=null) {
              // A caption contest shows the text box, and any other category shows the URL box and
              // watches it so a post preview can be loaded.
              if (contest!!.contestCategory == CAPTION_CONTEST) {
                  postUrl.visibility=View.GONE
                  caption.visibility=View.VISIBLE
              } else {
                  postUrl.visibility=View.VISIBLE
                  caption.visibility=View.GONE
                  postUrl.addTextChangedListener(this)
              }
              }

        }
        else{
            // With no arguments the screen gets extra top padding instead of contest-specific
            // setup.
            outsideLayout.setPadding(0, resources.getDimensionPixelSize(R.dimen.forty_dp),0,0)
        }

        caption.background = Config.createGradient(50F, -6926183 ,
                -1808783)
        // Caption edits also reach afterTextChanged, which reads only postUrl, so typing a caption
        // re-runs the URL preview check.
        caption.addTextChangedListener(this)
        presenter.loadLanguages(requireContext())
        showCategories()
        submitContest.background = Config.createGradient(70F, -6926183,
                -1808783)
        submitContest.setOnClickListener(this)
        close.setOnClickListener(this)
       presenter.loadAd(requireContext())
        // Two fixed filters come first and the language filter is appended after them when the
        // user has saved languages.
        appliedFilters.add(AppliedFilters("contributed_by","ugc","ugc","Add"))
        appliedFilters.add(AppliedFilters("sort_by","created_at","created_at","Add"))
        try{

        var selectedLang = ""
        val userLang = AppDataBase.getAppDatabase(requireContext()).captionDao().userDetails.userLang

        if(userLang.isNotEmpty()) {

            // comma-separated names of the user's languages
            for (i in userLang.indices) {
                if (i < userLang.size - 1) {
                    selectedLang += userLang[i].langName + ","
                } else selectedLang += userLang[i].langName
            }
            appliedFilters.add(AppliedFilters("lang", selectedLang, selectedLang, "Add"))

        }}
        catch(e:Exception){
            e.printStackTrace()
        }
        // First page request: offset is 0 and the last argument is false, unlike the paging call
        // in the scroll listener.
        presenter.loadCaptions(requireContext(), "", appliedFilters, offset, false)
        presenter.loadFollowers(requireContext())
        InterstitialAdHelper.loadAd(requireContext())
    }

    /**
     * Row 0 is a prompt inserted ahead of the names, so onItemSelected subtracts one to map a
     * spinner row back to a language.
     */
    override fun showLanguages(languages: List<Language>) {
        if (languages.isNotEmpty()) {
            language.visibility=View.VISIBLE

            val list = ArrayList<String>()
            for (i in languages) {
                list.add(i.langName)
            }
            list.add(0, "Select lang...")
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(), R.layout.layout_spinner, list)
            adapter.setDropDownViewResource(R.layout.layout_spinner)
            language.adapter = adapter
            language.onItemSelectedListener=this
            language.setSelection(0)
        }
    }

    /**
     * Uses cached categories when Constants already holds them; otherwise it asks the presenter to
     * fetch them, and the presenter reports back through this same method.
     */
    override fun showCategories() {
        if(Constants.captionCategories.isNotEmpty()) {
            val list = ArrayList<String>()
            for (i in Constants.captionCategories) {
                val formattedString = i.catName.toUpperCase()
                list.add(formattedString)
            }
            list.add(0, "Select category")
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(), R.layout.layout_spinner, list)
            adapter.setDropDownViewResource(R.layout.layout_spinner)
            categories.adapter = adapter
            categories.onItemSelectedListener = this
            categories.setSelection(0)
        }
        else {
            presenter.loadCaptionCategories(requireContext())
        }
    }

    override fun showFollowersCaptionListToFollow(captions: List<CaptionData>) {
        Log.d("pos onbottom list ",captions.size.toString())
        Log.d("pos onbottom list 2 ",captionsList.size.toString())
        Log.d("pos onbottom list 3 ","true")
        for(i in captions){
            Log.d("pos onbottom list 4 ",captionsList.size.toString())
        }

        // Runs on the UI thread because the presenter may deliver results from a background
        // thread.
        requireActivity().runOnUiThread {
            // Replaces the whole list and builds a new adapter, so this is the fresh first-page
            // path, not the append path.
            captionsList.clear()
            captionsList.addAll(captions)
            recycler_to_follow.layoutManager = LinearLayoutManager(requireActivity())
            val adapter = CaptionsToFollowAdapter(captionsList, requireActivity(),true,
                this,this,presenter,offset)
            recycler_to_follow.adapter = adapter
            recycler_to_follow.isNestedScrollingEnabled = true
            val linearLayoutManager =
                recycler_to_follow.getLayoutManager() as LinearLayoutManager?
            linearLayoutManager!!.isSmoothScrollbarEnabled = true
            recycler_to_follow.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Fires only when the list cannot scroll further down and scrolling has
                    // stopped, so one fling to the end asks for one page.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!noMoreData) {
                            // Offset is advanced before the request; e.g. after the first page,
                            // offset becomes 1 and the next call asks for page 1 with the append
                            // flag true.
                            offset += 1
                            load_moreData_progress.visibility = View.VISIBLE
                            presenter.loadCaptions(
                                requireContext(),
                                "",
                                appliedFilters,
                                offset,
                                true
                            )
                        }
                    }
                }
            })
        }
    }

    override fun updateList(captions: List<CaptionData>) {
        requireActivity().runOnUiThread {
            // Position of the first new row is the old size; with 20 rows and 10 new ones this
            // notifies inserts at 20 through 29.
            val start = captionsList.size
            captionsList.addAll(captions)
            recycler_to_follow.adapter!!.notifyItemRangeInserted(start, captions.size)
            load_moreData_progress.visibility=View.GONE }

    }

    override fun showFollowersList(list: List<ReadFollowers.Detail>) {
        requireActivity().runOnUiThread {
            recycler_following.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL,false)
            val adapter = FollowingAdapter(list,requireActivity())
            recycler_following.adapter = adapter
        }
    }

    /**
     * Removes from the backing list before notifying, so the adapter sees the same positions the
     * list now has.
     */
    override fun onCaptionDeleted(pos:Int) {
        captionsList.removeAt(pos)
        val adapter = recycler_to_follow.adapter
        if (adapter != null) {
            adapter.notifyItemRemoved(pos)
        }
        showToast(resources.getString(R.string.caption_deleted))
        if (captionsList.isEmpty()) {

        }
    }

    override fun onBottomReached(position: Int) {
        // Shows the scroll-to-top button once the reported position passes 20 and hides it for 20
        // or less.
        if (position > 20) {
            Log.d("pos onbottom b ",position.toString())
            scroll_to_top_fab.visibility = View.VISIBLE
            scroll_to_top_fab.setOnClickListener(this)
        } else {
            scroll_to_top_fab.visibility = View.GONE
        }
    }

    override fun showSubcategories(subcategories: List<SubcategoryData>) {

        // Entries are appended to subcategoryList on every call, and onItemSelected indexes into
        // that accumulated list.
        subcategoryList.addAll(subcategories)
        if(subcategories.isNotEmpty()) {
            subcat.visibility=View.VISIBLE
            val list = ArrayList<String>()
            for (i in subcategories) {
                list.add(i.subcatName)
            }
            list.add(0, "Select subcategory")
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(), R.layout.layout_spinner, list)
            adapter.setDropDownViewResource(R.layout.layout_spinner)
            subcat.adapter = adapter
            subcat.onItemSelectedListener=this
        }
        else  subcat.visibility=View.GONE

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        when (parent!!.id) {
            R.id.categories -> {
                // Maps spinner row to data by skipping the prompt: row 3 selects
                // captionCategories[2].
                categorySelected = if(position==0) null else Constants.captionCategories[position - 1]
            }
            R.id.language->{
                // Indexes Constants.languageList, not the list passed to showLanguages, so both
                // lists must share the same order for the names to match.
                languageSelected = if(position==0) null else Constants.languageList[position-1].langName
            }
            R.id.subcat->{
                subcategorySelected = if(position==0) null else subcategoryList[position-1]
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submitContest -> {
                // Hides the soft keyboard first; currentFocus!! throws if nothing has focus while
                // the keyboard reports accepting text.
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as (InputMethodManager)
                if (imm.isAcceptingText) { // verify if the soft keyboard is open
                    // hide keyboard
                    imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
                }

                // Image contests submit the post URL directly, while caption contests and the
                // no-contest case go through the caption editor screen.
                if (contest != null && contest?.contestCategory == IMAGE_CONTEST) {
                   val res = presenter.validateInput(requireActivity(),contest,null,postUrl.text.toString(),languageSelected,categorySelected, userName.text.toString())
                    if(res) {
                        submitContest.visibility=View.INVISIBLE
                        progressBar.visibility=View.VISIBLE
                        // The `!!` on language and category throw if either is still null after
                        // validation passes.
                        presenter.submitContribution(requireContext(), contest, null, postUrl.text.toString(), languageSelected!!, categorySelected!!,subcategorySelected,userName.text.toString())
                    }
                } else {
                    val res = presenter.validateInput(requireActivity(),contest,caption.text.toString(),null,languageSelected,categorySelected, userName.text.toString())
                    if(res) {
                        // The button stays hidden while the editor is open; onResume shows it
                        // again when the user comes back.
                        submitContest.visibility=View.INVISIBLE
                        progressBar.visibility=View.VISIBLE
                        requireActivity().startActivity(Intent(requireActivity(), CaptionEditorActivity::class.java)
                                .putExtra("contest", contest).putExtra("caption", caption.text.toString())
                                .putExtra("languageSelected", languageSelected)
                                .putExtra("categorySelected", categorySelected)
                                .putExtra("subcategorySelected", subcategorySelected)
                                .putExtra("userName", userName.text.toString())
                                .putExtra("isFromContribution", true)
                        )
                    }


                }
            }
            R.id.close -> {
                // Pops this screen off the back stack immediately, returning to the previous
                // entry.
                requireFragmentManager().popBackStackImmediate()
            }
            R.id.scroll_to_top_fab->{
                recycler_to_follow.smoothScrollToPosition(0)
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Loads a preview only when online and the URL box is non-empty; any failure, including a bad
     * index, is caught and only printed.
     */
    override fun afterTextChanged(s: Editable?) {
        val editableUrl =postUrl.text.toString()
        try {
            if (Config.checkInternetConnection(requireContext()) && editableUrl.isNotEmpty()) {
                val parseUrl = editableUrl.replace("https://www.instagram.com/", "").split("/")
                postView.visibility=View.VISIBLE
                WebViewClientHelper.loadInstagramPost(parseUrl[1],postView,requireActivity())
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * Restores the submit button and hides the spinner so the user can retry after reading the
     * message.
     */
    override fun onSubmissionFailed(message: String) {
        submitContest.visibility=View.VISIBLE
        progressBar.visibility=View.GONE
        showSnackbar(requireActivity(),message)
    }

    override fun onSuccessSubmission() {
        showToast("Entry submitted")
        submitContest.visibility=View.VISIBLE
        progressBar.visibility=View.GONE
        // With a contest, the form is reset, a submitted flag is saved to Prefs and the fragment
        // removes itself; without one, only the caption text is cleared.
        if (contest != null) {
            try {
                caption.setText("")
                categories.setSelection(0)
                language.setSelection(0)
            } catch (e: Exception) {
                // If resetting the spinners throws, the caption is still cleared before the error
                // is printed.
                caption.setText("")
                e.printStackTrace()
            }
            Prefs.putBoolean("contestCaptionSubmitted", true)
            try {
                requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
         caption.setText("")
        }
        // Posted sticky so a subscriber that registers later still receives the refresh.
        EventBus.getDefault().postSticky(
            RefreshSubmissions()
        )
    }

    /**
     * Refreshes the user header each time the page becomes visible, and fetches categories if the
     * cache is still empty.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if(Constants.captionCategories.isEmpty()) {
                presenter.loadCaptionCategories(requireContext())
            }
            user = AppDataBase.getAppDatabase(context).captionDao().userDetails
            userName.text = user.userNameInsta
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here delivers any pending sticky events, such as RefreshContribution, as
        // soon as the screen starts.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {

        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthStateChanged(event: AuthEvent) {
        if (event.isLoggedIn) {
            user = AppDataBase.getAppDatabase(context).captionDao().userDetails
            userName.text = user.userNameInsta
            ImageLoadingHelper.loadRound(avatar,user.userDp, requireContext())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSubmissionInstaStateChanged(event: SubmissionUpdateEvent) {
        // Removing the sticky event stops it from being delivered again on the next onStart; a
        // null result means it was already consumed.
        val stickyEvent = EventBus.getDefault().removeStickyEvent(SubmissionUpdateEvent::class.java)
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            if (event.isLogin) {
                user = AppDataBase.getAppDatabase(context).captionDao().userDetails
                userName.text = user.userNameInsta
                ImageLoadingHelper.loadRound(avatar,user.userDp, requireContext())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshEvent(event: RefreshContribution) {
        // Treats a posted RefreshContribution as a finished submission, which runs the same reset
        // and removal path as onSuccessSubmission.
        val stickyEvent = EventBus.getDefault().removeStickyEvent(RefreshContribution::class.java)
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
           onSuccessSubmission()
        }
    }

    /**
     * Called when a page comes back empty: it shows the empty marker, stops paging and hides the
     * load-more spinner.
     */
    override fun noItemFound() {
        activity?.runOnUiThread {
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
            // An empty page ends paging.
            noMoreData = true
            load_moreData_progress.visibility = View.GONE
        }
    }

    /**
     * Resets the submit controls whenever the screen resumes, undoing the hidden state left by a
     * submit that opened another screen.
     */
    override fun onResume() {
        super.onResume()
        submitContest.visibility=View.VISIBLE
        progressBar.visibility=View.GONE
    }

    /**
     * Stores the ad globally and redraws only the rows whose caption equals "AdCard", letting
     * those rows pick up the stored ad.
     */
    override fun showAdmobAd(ad: NativeAd) {
        Constants.admobObject = ad
        for (i in 0 until captionsList.size) {
            if (captionsList[i].caption == "AdCard") {
                recycler_to_follow.adapter?.notifyItemChanged(i)
            }
        }
    }
    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        Constants.FANObject = ad
        for (i in 0 until captionsList.size) {
            if (captionsList[i].caption == "AdCard") {
                // Passes the ad as a change payload so the adapter can bind a partial update
                // instead of fully rebinding the row.
                recycler_to_follow.adapter?.notifyItemChanged(i,ad)
            }
        }
    }

}
