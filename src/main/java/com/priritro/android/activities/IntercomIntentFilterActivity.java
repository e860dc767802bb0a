/*
 * Opens the Intercom messenger as soon as this screen is created, then finishes it at once, so the
 * messenger is all the user sees.
 */
package com.priritro.android.activities;

import android.os.Bundle;

import io.intercom.android.sdk.Intercom;

public class IntercomIntentFilterActivity extends BaseActivity {
    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intercom.client().displayMessenger();
        finish();
    }
}
