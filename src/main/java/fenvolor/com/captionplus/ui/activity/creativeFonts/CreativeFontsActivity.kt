/*
 * Shows the user's typed text in every fancy style as a list, rebuilds that list on each edit, and
 * handles rewarded-video results that arrive over EventBus. onCreate sets up the layout, toolbar
 * and list before it registers the activity as the input's text watcher. onStart and onStop
 * register and unregister the activity on EventBus, so events arrive only while it is visible.
 */
package fenvolor.com.captionplus.ui.activity.creativeFonts

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_fancy_text.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.RewardedVideoEvent
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.utils.ToolbarHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreativeFontsActivity : BaseMvpActivity<CreativeFontsContract.View, CreativeFontsPresenter>(),
    CreativeFontsContract.View, TextWatcher {

    override var presenter: CreativeFontsPresenter = CreativeFontsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fancy_text)
        ToolbarHelper.setToolbar(this, "Creative Fonts", true)
        setRecyclerView()
        normalText.addTextChangedListener(this)
    }

    /**
     * Each call builds a new adapter instead of updating the old one. An empty field falls back to
     * the placeholder string resource.
     */
    override fun setRecyclerView() {
        fancyText.layoutManager = LinearLayoutManager(this)
        fancyText.adapter = CreativeFontsAdapter(
            if (normalText.text.toString().isNotEmpty()) normalText.text.toString()
            else resources.getString(R.string.write_something_cool), this, this
        )
    }

    override fun onStart() {
        super.onStart()
        // The subscriber is sticky, so registering here also delivers a RewardedVideoEvent that
        // was posted while the activity was stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This runs after every edit, so each keystroke replaces the whole adapter.
     */
    override fun afterTextChanged(s: Editable?) {
        setRecyclerView()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRewardEvent(event: RewardedVideoEvent) {
        // removeStickyEvent returns null if the event has already been removed. The branch below
        // therefore acts only once per posted sticky event, even if that event is delivered again.
        val stickyEvent =
            EventBus.getDefault().removeStickyEvent(RewardedVideoEvent::class.java)
        if (stickyEvent != null) {
            if (event.isVideoCompleted) {
                RewardDialog.getInstance(RewardDialog.RewardType.FONT_COPY_REWARD.name)
                    .let {
                        it.show(supportFragmentManager, it.tag)
                    }
            } else showSnackbar(this, "You have cancelled the video without completing it.")
        }
    }
}
