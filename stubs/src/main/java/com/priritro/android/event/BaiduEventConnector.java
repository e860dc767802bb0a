/*
 * Lifecycle calls do nothing here, whereas a Baidu MapView needs them forwarded.
 */
package com.priritro.android.event;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map that the event details screen shows where Play services are absent
 * (the Baidu map SDK is not served by a registry): a plain, empty map area that follows the
 * screen's lifecycle and draws nothing.
 */
public class BaiduEventConnector {
    private View mapView;
    private Object place;

    public void init(Activity activity) {
    }

    public View createMapView(Context context) {
        mapView = new FrameLayout(context);
        return mapView;
    }

    /** The place the map centres on. */
    public void showPlace(Object place) {
        this.place = place;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mapView = null;
    }
}
