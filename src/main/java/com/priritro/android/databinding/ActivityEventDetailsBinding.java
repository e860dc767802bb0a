/*
 * Holds the views of the event details screen, looked up once from the root, with the included
 * content layout wrapped in its own binding. The activity reference is only stored: setActivity
 * and getActivity pass it back and forth without touching any view, since StaticBinding has no
 * bindings to run.
 */
package com.priritro.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.priritro.android.R;
import com.priritro.android.event.EventDetailsActivity;

/**
 * The binding of activity_event_details (written by hand: the build has no data-binding
 * compiler). Its variable, the activity, binds nothing in the layout.
 */
public class ActivityEventDetailsBinding extends StaticBinding {
    public final ContentEventDetailsBinding content;
    public final AppBarLayout appBarLayout;
    public final ViewPager photoGallery;
    public final TextView toolbarTitle;
    public final View divider;
    public final View layoutNextEvents;
    public final RecyclerView recyclerViewNextEvents;
    public final View bottomContainer;
    public final View loaderContainer;
    private EventDetailsActivity activity;

    public ActivityEventDetailsBinding(View root) {
        super(root);
        // The content binding is given the include's root (R.id.content), so its lookups search
        // only inside the included layout.
        content = new ContentEventDetailsBinding(root.findViewById(R.id.content));
        appBarLayout = root.findViewById(R.id.appBarLayout);
        photoGallery = root.findViewById(R.id.photoGallery);
        toolbarTitle = root.findViewById(R.id.toolbarTitle);
        divider = root.findViewById(R.id.divider);
        layoutNextEvents = root.findViewById(R.id.layoutNextEvents);
        recyclerViewNextEvents = root.findViewById(R.id.recyclerViewNextEvents);
        bottomContainer = root.findViewById(R.id.bottomContainer);
        loaderContainer = root.findViewById(R.id.loaderContainer);
    }

    public EventDetailsActivity getActivity() {
        return activity;
    }

    /**
     * Sets the activity of this binding only; the content binding keeps its own, which this does
     * not update.
     */
    public void setActivity(EventDetailsActivity activity) {
        this.activity = activity;
    }
}
