/*
 * Web page screen inside the menu base activity. The URL, title and menu id come from the intent,
 * and the toolbar title follows the page's title. JavaScript and DOM storage are on. Links on the
 * listed domains load in place, while mailto and all other links go to an outside app. Back first
 * walks the web history and then leaves the screen.
 */
package com.priritro.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.priritro.android.R;
import com.priritro.android.helpers.SessionHelper;

public class WebViewActivityWithMenu extends BaseMenuActivity {
    private WebView webView;
    private int menuId;

    /**
     * Also records whether the session is in host mode, read from the context at the time the
     * intent is built.
     */
    public static Intent createIntent(Context context, String url, String title, int menuId) {
        Intent intent = new Intent(context, WebViewActivityWithMenu.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("EXTRA_IS_HOST", SessionHelper.isHostMode(context));
        return intent;
    }

    private String title;

    @Nullable
    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_with_menu;
    }

    @Override
    protected int getMenuId() {
        return menuId;
    }

    @Override
    protected void updateTitle() {
        toolbar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited in the web view before closing the screen.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they are already in place if the base
        // class calls getMenuId or updateTitle while it creates the screen.
        menuId = getIntent().getIntExtra("MENU_ID", 0);
        title = getIntent().getStringExtra("TITLE");
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.webView);
        String url = getIntent().getStringExtra("URL");
        webView.setWebChromeClient(new TitleChromeClient());
        webView.setWebViewClient(new UrlOverrideClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);
    }

    private static boolean isHostOf(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            super.onReceivedTitle(view, webTitle);
            // Each page title that arrives replaces the title set from the intent.
            toolbar.setTitle(webTitle);
        }
    }

    public class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload keeps the default handling, so the domain rule below
            // applies only where the string overload is called.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Own sites stay in the web view; mail links and other sites open externally
            if (!url.startsWith("mailto:") && (isHostOf(url, "appsite.example") || isHostOf(url, "appinfo.example") || isHostOf(url, "appdining.example"))){
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app takes this link: the page stays as it is.
                }
                // Returning true stops the web view from loading the link itself, whether or not
                // another app opened it.
                return true;
            }
        }
    }
}
