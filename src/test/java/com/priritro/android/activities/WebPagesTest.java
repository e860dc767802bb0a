/*
 * Checks three web entry points. A landing-page link on the site resolves through the manifest to
 * LandingPageActivity, which loads it or finishes when the page name is empty. The messenger deep
 * link resolves to its own activity, which shows the messenger SDK's messenger and finishes.
 * WebViewActivityWithMenu's client keeps its allowed hosts inside the WebView and hands every
 * other link to outside apps.
 */
package com.priritro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;

import io.intercom.android.sdk.Intercom;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Landing pages, the messenger link and web pages with a menu. */
public class WebPagesTest extends AppTestCase {

    private static Intent link(String url) {
        // setPackage limits resolution to this app, so resolveActivity can only answer with one of
        // its own activities.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(PriritroApplication.getInstance().getPackageName());
    }

    @Test
    public void aLandingPageLinkLoadsThePageAndAnEmptyNameCloses() {
        Intent intent = link("http://127.0.0.1:8765/site/lp/summer");
        // The manifest sends the site's /lp/ links to this screen.
        assertEquals(LandingPageActivity.class.getName(), PriritroApplication.getInstance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        // Robolectric's WebView shadow records the last loaded URL instead of rendering a page.
        assertEquals("http://127.0.0.1:8765/site/lp/summer", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        LandingPageActivity empty = Robolectric.buildActivity(LandingPageActivity.class, link("http://127.0.0.1:8765/site/lp/")).setup().get();
        // A landing path with no page name after lp makes the screen finish during setup.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void theMessengerLinkOpensTheMessengerAndCloses() {
        Intent intent = link("priritro://messenger");
        assertEquals(IntercomIntentFilterActivity.class.getName(), PriritroApplication.getInstance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        IntercomIntentFilterActivity opener = Robolectric.buildActivity(IntercomIntentFilterActivity.class, intent).setup().get();
        // The messenger SDK's own state reports the messenger as shown before the opener finishes.
        assertTrue(Intercom.client().isMessengerShown());
        assertTrue(opener.isFinishing());
    }

    @Test
    public void aWebPageKeepsTheSitesOwnLinksAndLetsOthersLeave() {
        WebViewActivityWithMenu screen = Robolectric.buildActivity(WebViewActivityWithMenu.class, WebViewActivityWithMenu.createIntent(
                PriritroApplication.getInstance(), "https://www.appsite.example/help", "Help", 0)).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("https://www.appsite.example/help", shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", screen.toolbar.getTitle().toString());

        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // false from shouldOverrideUrlLoading lets the WebView load the link itself; true means
        // the screen handled it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://appinfo.example/faq"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://blog.appdining.example/"));
        // No started activity yet proves the two allowed hosts stayed inside the page.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Other sites (even one whose name ends like the site's) and mail links open outside.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://notappsite.example/"));
        // The outside link leaves as an intent whose data string is the URL unchanged.
        assertEquals("https://notappsite.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@appsite.example"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        // A link that no app takes leaves the page as it is.
        shadowOf(PriritroApplication.getInstance()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when no activity matches a started intent,
        // as on a device with no app for the scheme. The client still returns true and the screen
        // keeps running, so that failure is caught.
        assertTrue(client.shouldOverrideUrlLoading(web, "nothing-opens:this"));
        assertFalse(screen.isFinishing());
    }
}
