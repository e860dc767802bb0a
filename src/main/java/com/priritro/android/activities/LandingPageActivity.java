/*
 * Opens a landing page in a web view from a link that starts this screen. The name is the last
 * path segment of the link, and the page is loaded from the website's "/lp/" path.
 */
package com.priritro.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.R;

public class LandingPageActivity extends AppCompatActivity {

    public static final String TAG = LandingPageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "LandingPageActivity - onCreate()");
        setContentView(R.layout.activity_landing_page);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        // Any other action, or a link with no data, leaves the empty layout on screen and loads
        // nothing.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Extract the landing page name: the last path segment of the opened link
            int index = data.lastIndexOf("/") + 1;
            final String landingPage = data.substring(index);
            // A link that ends with a slash gives an empty name. For example, "…/lp/" puts the
            // index past the last character, so substring returns "" and the screen closes.
            if (TextUtils.isEmpty(landingPage)) {
                finish();
                return;
            }
            Log.d(TAG, "About to open the landing page named " + landingPage);
            String url = getString(R.string.website) + "/lp/" + landingPage;
            Log.d(TAG, "With URL: " + url);
            WebView webView = findViewById(R.id.webView);
            // Setting a plain WebViewClient keeps links clicked on the page inside this web view
            // instead of handing them to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }
}
