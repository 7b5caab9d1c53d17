package fenvolor.com.captionplus.utils.webView

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.DialogFragment

import fenvolor.com.captionplus.R

/**
 * Full-screen page showing url in a WebView, e.g. the terms and privacy pages. Callers add it
 * over a container on the back stack, so Back or the close button pops it. After the system
 * rebuilds it, for example on rotation, url is empty and the page stays blank.
 */
class WebViewerDialogFrgament(private val url: String = "") : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_web_viewer, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressBar = view.findViewById<ProgressBar>(R.id.webViewerProgress)
        val webView = view.findViewById<WebView>(R.id.webViewer)
        webView.settings.javaScriptEnabled = true
        // Links keep opening inside this page.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView.loadUrl(url)
        view.findViewById<ImageView>(R.id.webViewerClose).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }
}
