/*
 * Search screen that takes a term, shows saved past searches and shows results in three tabs. A
 * term can arrive in the launching intent, from the Enter key, or as a sticky SearchEvent posted
 * when a history row is tapped. Each of these hides the history list and rebuilds the pager
 * through showViewPager. Intent and Enter searches are saved to history with the current
 * searchType, and only a history event changes searchType. EventBus registration is paired with
 * onStart and onStop, and sticky delivery means an event posted before registering still arrives
 * once this activity is started.
 */
package fenvolor.com.captionplus.ui.activity.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_search.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.SearchEvent
import fenvolor.com.captionplus.model.SearchHistoryModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseMvpActivity<SearchActivityContract.View, SearchActivityPresenter>(), SearchActivityContract.View,
    View.OnKeyListener, TextWatcher, View.OnClickListener {

    override var presenter: SearchActivityPresenter = SearchActivityPresenter()
    /**
     * Saved with every new history row. A tapped history entry replaces it, so later Enter
     * searches are stored under that entry's type.
     */
    private var searchType: String = "in all"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val searchTerm = intent.getStringExtra("search_term")
        // Only a non-empty extra starts a search at once; a missing or empty extra shows the
        // history list instead.
        if (searchTerm != null && !searchTerm.isNullOrEmpty()) {
            searchField.setText(searchTerm)
            hideSearchHistory()
            showViewPager(searchField.text.toString())
            AppDataBase.getAppDatabase(this).captionDao()
                .insertSearches(SearchHistoryModel(searchField.text.toString(), searchType))
        } else {
            showSearchHistory()
        }


        // Listeners are attached after the intent term has been set, so that setText does not run
        // afterTextChanged.
        back.setOnClickListener(this)
        searchField.addTextChangedListener(this)
        searchField.setOnKeyListener(this)
    }

    /**
     * The clear button only gets this listener while the field has text; see afterTextChanged.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.clear -> {
                // Emptying the field also runs afterTextChanged, which hides clear and removes its
                // listener.
                searchField.setText("")
                clear.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Enter on key-down is always consumed, even when the text is too short to search. Every other
     * key returns false, so normal typing goes through.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (v?.getId()) {
            R.id.searchField -> if (event!!.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // A search needs at least two characters: "a" does nothing on Enter, while "ab"
                // runs.
                if (searchField.text.toString().length > 1) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        searchField.windowToken,
                        0
                    )
                    if (searchField.text.isNotEmpty()) {
                        hideSearchHistory()
                        showViewPager(searchField.text.toString())
                        AppDataBase.getAppDatabase(this).captionDao().insertSearches(
                            SearchHistoryModel(
                                searchField.text.toString(),
                                searchType
                            )
                        )
                    }
                }
                return true
            }
        }
        return false
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Keeps the clear button in step with the text. For example, typing "x" shows it and attaches
     * the click listener, and deleting back to "" hides it and detaches it.
     */
    override fun afterTextChanged(s: Editable?) {
        if (searchField.text.toString().length > 0) {
            clear.visibility = View.VISIBLE
            clear.setOnClickListener(this)
        } else {
            clear.visibility = View.INVISIBLE
            clear.setOnClickListener(null)

        }
    }


    /**
     * A new adapter is built on every call, so the previous term's tabs are replaced. With three
     * pages, an offscreen limit of 3 keeps every created page alive.
     */
    override fun showViewPager(searchWord: String) {
        noItem.visibility = View.GONE

        viewPager.adapter = SearchPagerAdapter(supportFragmentManager, searchWord)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.offscreenPageLimit = 3

    }

    /**
     * Reads the whole history synchronously. The adapter gets this activity, and a tapped row
     * posts an event that comes back to onSearchEvent.
     */
    override fun showSearchHistory() {
        val searchData = AppDataBase.getAppDatabase(this).captionDao().getSearchHistory()
        if (searchData.isEmpty()) {
            noItem.visibility = View.VISIBLE
        } else {
            searchHistoryList.visibility = View.VISIBLE
            noItem.visibility = View.GONE
            searchHistoryList.layoutManager = LinearLayoutManager(this)
            searchHistoryList.adapter = SearchHistoryAdapter(searchData, this)
        }
    }

    override fun hideSearchHistory() {
        searchHistoryList.visibility = View.GONE
        noItem.visibility = View.GONE

    }


    /**
     * Registration is needed for onSearchEvent; it is undone in onStop.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }


    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches views. Removing the sticky event stops it from
     * being delivered again at the next onStart. A search from history is not inserted into
     * history a second time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSearchEvent(event: SearchEvent) {
        val stickyEvent: SearchEvent? = EventBus.getDefault().removeStickyEvent(SearchEvent::class.java)
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                searchField.windowToken,
                0
            )
            // Setting the text also runs afterTextChanged, which shows the clear button.
            searchField.setText(event.search.searchWord)
            hideSearchHistory()
            searchType = event.search.type
            showViewPager(event.search.searchWord)
        }

    }

    /**
     * The flag is reset before the pager is rebuilt from the current field text, so one setting of
     * the flag causes one rebuild.
     */
    override fun onResume() {
        if (Prefs.getBoolean("isStoryCardClicked")) {
            Prefs.putBoolean("isStoryCardClicked", false)
            showViewPager(searchField.text.toString())
            hideSearchHistory()
        }
        super.onResume()
    }

}
