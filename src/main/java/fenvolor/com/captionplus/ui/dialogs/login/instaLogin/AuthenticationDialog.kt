/*
 * Signs the user in to Instagram and returns an authorization code. It builds the authorize URL
 * from the client id and redirect URL string resources and loads it in a WebView. A WebViewClient
 * watches every navigation: the first URL that begins with the redirect URL is stopped, and its
 * code query parameter goes to the listener. A progress bar is shown while each page loads.
 */
package fenvolor.com.captionplus.ui.dialogs.login.instaLogin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import fenvolor.com.captionplus.R

/**
 * Shows Instagram's sign-in and consent page. When Instagram redirects to the app's redirect
 * URL, the code it carries goes to listener.onCodeReceived and the page closes.
 */
class AuthenticationDialog(private val mContext: Context, private val listener: AuthenticationListener) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_authentication, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same value is sent as redirect_uri and used as the prefix to match. If the two ever
        // differed, Instagram's redirect would not be caught.
        val redirectUrl = mContext.getString(R.string.redirect_url)
        // appendQueryParameter percent-encodes each value, so the redirect URL's slashes and colon
        // go out encoded inside redirect_uri.
        val authUrl = Uri.parse("https://api.instagram.com/oauth/authorize").buildUpon()
            .appendQueryParameter("client_id", mContext.getString(R.string.client_id))
            .appendQueryParameter("redirect_uri", redirectUrl)
            .appendQueryParameter("scope", "user_profile,user_media")
            .appendQueryParameter("response_type", "code")
            .build().toString()

        val progressBar = view.findViewById<ProgressBar>(R.id.authProgress)
        val webView = view.findViewById<WebView>(R.id.authWebView)
        webView.settings.javaScriptEnabled = true
        // The client is set before loadUrl so the first page's start and finish already reach the
        // progress bar.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // This is a prefix match, so the redirect URL followed by ?code=abc matches, and
                // getQueryParameter returns abc.
                if (url.startsWith(redirectUrl)) {
                    // A refusal carries no code, and the listener gets null.
                    listener.onCodeReceived(Uri.parse(url).getQueryParameter("code"))
                    parentFragmentManager.popBackStack()
                    // Returning true stops the WebView from loading the redirect target itself.
                    return true
                }
                // Returning false lets the WebView load every other page, such as the sign-in
                // form, in place.
                return false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView.loadUrl(authUrl)
    }
}
