package cn.quabevio.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebViewClient

import cn.quabevio.R
import cn.quabevio.base.BaseActivity

import kotlinx.android.synthetic.main.activity_html5_webview.*

/**
 * Shows the page at extra "url" under the extra "title".
 */
class HTML5WebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html5_webview)

        titleTextView.text = intent.getStringExtra("title") ?: ""
        topbarLeftBtn.setOnClickListener { finish() }

        // DOM storage is enabled alongside JavaScript for pages that keep state in local storage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        // A missing "url" extra loads an empty string.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through the page history first and leaves the screen only when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * SplashActivity goes on with start-up when this returns RESULT_CANCELED.
     */
    override fun finish() {
        // Set before super.finish() so the result goes back with the closing activity. Every exit,
        // including back, passes through here.
        setResult(RESULT_CANCELED)
        super.finish()
    }
}
