/*
 * Shows one page in a WebView. createIntent puts the URL and the title into extras. onCreate
 * titles the toolbar before it becomes the action bar, then loads the URL. Up closes the screen.
 */
package com.priritro.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.priritro.android.R

/**
 * A web page of the site (terms, privacy policy...) under a toolbar with its title.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val webView = findViewById<WebView>(R.id.webView)
        // A plain WebViewClient makes links load inside this WebView rather than being handed to a
        // browser app.
        webView.webViewClient = WebViewClient()
        // When the URL extra is null, nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes the screen rather than moving to a parent activity.
        finish()
        return true
    }

    companion object {
        const val EXTRA_URL = "URL"
        const val EXTRA_TITLE = "TITLE"

        @JvmStatic
        fun createIntent(context: Context, url: String?, title: String): Intent =
            Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
    }
}
