/*
 * Shows a game page full screen in a WebView. onCreate loads the address passed as the "game_url"
 * extra, or a fixed fallback address when that extra is absent, through WebViewClientHelper, and
 * keeps the WebView it returns. The pause, resume and destroy callbacks then forward the activity
 * lifecycle to that WebView.
 */
package fenvolor.com.captionplus.ui.activity.game

import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView

import kotlinx.android.synthetic.main.activity_game.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.mvp.BaseMvpActivity

class GameActivity : BaseMvpActivity<GameContract.View, GamePresenter>(), GameContract.View {
    /**
     * Null until onCreate stores what loadGameHtml returns; the ?. calls in the lifecycle methods
     * skip it while it is null.
     */
    private var webView : WebView? = null

    override var presenter: GamePresenter = GamePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the page
        // can draw under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        if (intent != null && intent.getStringExtra("game_url") != null) {
            webView = WebViewClientHelper.loadGameHtml(
                native_game_web_view,
                intent.getStringExtra("game_url")!!,
                progressBar
            )
        } else {
            webView = WebViewClientHelper.loadGameHtml(
                native_game_web_view,
                "https://lc1.shitrk.com/r/e/TRACKING_LINK_ID?r=https://www.gamezop.com/?id=GAMEZOP_PROPERTY_ID",
                progressBar
            )
        }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }
}
