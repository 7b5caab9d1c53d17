/*
 * Lets the user pick preferred languages from a two-column grid. The chosen Language objects and
 * their ids are kept in two parallel lists, which are seeded from the user details stored in the
 * local database. Loading starts on create and again on pull-to-refresh. The grid adapter posts
 * sticky LanguageEvents on taps, and onLangClickEvent handles them only while the activity is
 * between onStart and onStop. A removal is sent to the presenter at once, but additions are sent
 * only as one comma-joined id list when the start button is pressed.
 */
package fenvolor.com.captionplus.ui.activity.selectLanguage

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.LanguageEvent
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectLanguageActivity: BaseMvpActivity<SelectLanguageContract.View , SelectLanguagePresenter>(),
    SelectLanguageContract.View,
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener{

    /**
     * This list is handed to the grid adapter as is, so the adapter's check marks read it
     * directly.
     */
    private var selectedLang = ArrayList<Language>()
    /**
     * Ids of the chosen languages, joined with commas for the "Add" request. The event handler
     * adds to and removes from this list at the same time as selectedLang.
     */
    private var selectedLangId = ArrayList<String>()

    override var presenter:SelectLanguagePresenter = SelectLanguagePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        ToolbarHelper.setToolbar(this,resources.getString(R.string.select_language),true)

        // The check avoids attaching the view a second time if the presenter is already attached.
        if(!presenter.isViewAttached()){
            presenter.attachView(this)
        }

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeColors(ContextCompat.getColor(this,R.color.colorPrimary))
        // The spinner stays on until showLanguages turns it off.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .isRefreshing = true

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)

        presenter.loadLanguages(this)
    }

    override fun showLanguages() {
        try {
            // Filtering by _id stops a refresh from adding entries twice. For example, if the
            // stored ids are [a, b] and selectedLang already holds a, only b is added. If reading
            // the stored details throws, the error is printed and the list keeps its current
            // contents.
            selectedLang.addAll(AppDataBase
                .getAppDatabase(this)
                .captionDao()
                .userDetails
                .userLang
                .filter { stored -> selectedLang.none { it._id == stored._id } })
        }catch (e:Exception){
            e.printStackTrace()
        }
        // The start button is shown only while at least one language is chosen.
        if(selectedLang.isEmpty()){
            findViewById<AppCompatButton>(R.id.start)
                .visibility = View.GONE
        }else{
            findViewById<AppCompatButton>(R.id.start)
                .visibility = View.VISIBLE
        }
        findViewById<View>(R.id.noItem)
            .visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .isRefreshing = false
        findViewById<RecyclerView>(R.id.languageList)
            .layoutManager = GridLayoutManager(this , 2)
        // A new adapter is built on every call, and it shares selectedLang, so stored languages
        // appear checked among all the choices in Constants.languageList.
        findViewById<RecyclerView>(R.id.languageList)
            .adapter = SelectLanguageAdapter(Constants.languageList,this,selectedLang)
        findViewById<AppCompatButton>(R.id.start)
            .setOnClickListener(this@SelectLanguageActivity)

        try {
            val userLangs = AppDataBase
                .getAppDatabase(this)
                .captionDao()
                .userDetails
                .userLang

            // The same stored list is read again to fill the ids, and the contains check skips ids
            // that are already present.
            for(i in userLangs.indices){
                if(!selectedLangId.contains(userLangs[i]._id)) {
                    selectedLangId.add(userLangs[i]._id)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun noItemFound() {
        findViewById<View>(R.id.noItem)
            .visibility = View.VISIBLE
    }

    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .isRefreshing = true
        presenter.loadLanguages(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.start ->{
                // An empty selection only shows a snackbar. Otherwise any collected ids are sent
                // as one "Add" request, and the progress view is shown with the button disabled.
                if(!selectedLang.isEmpty()){
                    if(!selectedLangId.isEmpty()){
                        presenter.updateLanguage(this,TextUtils.join(",",selectedLangId),"Add")
                    }
                    handleLanguageUpdate(true,"Add")
                }else{
                    CustomSnackbar.make("Please select your preferred language",this)
                }
            }
        }
    }

    /**
     * The first time, the flag is set before navigating, then MainActivity is opened with
     * showHighLight after 500 ms and this screen finishes. Once the flag is set, later calls just
     * go back.
     */
    override fun moveToMainActivity() {

        if(!Prefs.getBoolean("isLangSelectPrompted")){
            Prefs.putBoolean("isLangSelectPrompted" , true)
            findViewById<View>(R.id.progress)
                .visibility = View.VISIBLE
            Handler().postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("showHighLight", true)
                startActivity(intent)
                finish()
            },500)

        }else{
            try {
               onBackPressed()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The subscription is limited to the visible period. Because the adapter posts sticky
        // events, a tap posted while the activity is stopped is delivered when it registers again.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true , threadMode = ThreadMode.MAIN)
    fun onLangClickEvent(event: LanguageEvent){

        // removeStickyEvent returns the event it removed, or null. The block therefore runs only
        // while the sticky event is still stored, so the same event is not handled again after
        // re-registering.
        EventBus.getDefault()
            .removeStickyEvent(LanguageEvent::class.java)?.let {
                when(event.optype){
                    "Add" ->{
                        // "Add" only updates the local lists. Nothing reaches the presenter until
                        // the start button is pressed.
                        if(!selectedLang.contains(event.lang)) {
                            selectedLang.add(event.lang)
                            selectedLangId.add(event.lang._id)
                        }
                    }
                    "Remove" ->{
                        // "Remove" is sent to the presenter straight away with the single id, the
                        // progress view is shown, and the grid is redrawn from the updated
                        // selection.
                        if(selectedLang.contains(event.lang)) {
                            selectedLang.remove(event.lang)
                            selectedLangId.remove(event.lang._id)
                        }
                        presenter.updateLanguage(this,event.lang._id,event.optype)
                        handleLanguageUpdate(true,event.optype)
                        findViewById<RecyclerView>(R.id.languageList).adapter?.notifyDataSetChanged()
                    }
                }

                // The start button's visibility is recomputed after every handled event.
                if(selectedLang.isEmpty()){
                    findViewById<AppCompatButton>(R.id.start)
                        .visibility = View.GONE
                }else{
                    findViewById<AppCompatButton>(R.id.start)
                        .visibility = View.VISIBLE
                }
        }

    }

    /**
     * With true, the progress view is shown and the start button is disabled. With false and
     * "Add", a non-empty selection leads to moveToMainActivity and the button is enabled again.
     * With false and "Remove", the progress view is hidden and the button is enabled. Any other
     * optype does nothing.
     */
    fun handleLanguageUpdate(isUpdating: Boolean,optype:String){
        if(isUpdating){
            findViewById<View>(R.id.progress)
                .visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.start)
                .isClickable = false
        }else{
            when(optype){
                "Add" ->{
                    if(!selectedLang.isEmpty()){
                        moveToMainActivity()
                        findViewById<AppCompatButton>(R.id.start)
                            .isClickable = true

                    }
                }
                "Remove"->{
                    findViewById<View>(R.id.progress)
                        .visibility = View.GONE
                    findViewById<AppCompatButton>(R.id.start)
                        .isClickable = true
                }

            }
        }

    }
}
