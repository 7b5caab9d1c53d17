package fenvolor.com.captionplus.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import fenvolor.com.captionplus.utils.Config

/**
 * Sets up the WebViews that show Instagram posts, games and story bodies.
 */
object WebViewClientHelper {

    /**
     * Shows Instagram's embed page of the post. Links tapped inside the embed open outside the
     * card, in a custom tab.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadInstagramPost(postId: String, webView: WebView, context: Context) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Config.openWebView(context, Uri.parse(url))
                return true
            }
        }
        webView.loadUrl("https://www.instagram.com/p/$postId/embed/")
    }

    /**
     * The game keeps its navigation inside the WebView. progressBar shows while a page loads.
     * Returns webView, so the caller can destroy it with its screen.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadGameHtml(webView: WebView, url: String, progressBar: ProgressBar): WebView {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView.loadUrl(url)
        return webView
    }

    /**
     * Renders an HTML body. Links in it open in a custom tab from activity.
     */
    fun loadHtml(activity: Activity, webView: WebView, html: String) {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Config.openWebView(activity, Uri.parse(url))
                return true
            }
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
