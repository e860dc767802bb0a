/*
 * Looks up the views of the event details content once, for the activity to fill. There are the
 * event, host and reviews sections, each with its text, a see-more control, a translate button and
 * a view that marks the text as translated. There are also the location section's map container
 * and the links to the previous and next events. It searches only under the root it is given, the
 * include of activity_event_details, and the stored activity is returned untouched.
 */
package com.priritro.android.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.R;
import com.priritro.android.event.EventDetailsActivity;

/**
 * The binding of content_event_details, included in activity_event_details (written by hand: the
 * build has no data-binding compiler). Its variable, the activity, binds nothing in the layout.
 */
public class ContentEventDetailsBinding extends StaticBinding {
    public final NestedScrollView nestedScrollView;
    public final View eventSection;
    public final View reviewsSection;
    public final View locationSection;
    /**
     * Typed as a ViewGroup, so children can be added to it.
     */
    public final ViewGroup baiduMapContainer;
    public final TextView mealDescription;
    public final View seeMoreMeal;
    /**
     * The three translate buttons are typed as TextView, so callers can set their text without a
     * cast.
     */
    public final TextView translateEventButton;
    public final View eventTranslatedByGoogleImage;
    public final TextView userDescription;
    public final View seeMore;
    public final TextView translateHostButton;
    public final View hostTranslatedByGoogle;
    public final RecyclerView recyclerViewReviews;
    public final TextView translateReviewsButton;
    public final View reviewsTranslatedByGoogle;
    public final View layoutEventNavigation;
    public final View textPreviousEvent;
    public final View textNextEvent;
    private EventDetailsActivity activity;

    /**
     * The root must be the included content layout; findViewById searches the root and its
     * descendants, and an id missing there leaves its field null.
     */
    public ContentEventDetailsBinding(View root) {
        super(root);
        nestedScrollView = root.findViewById(R.id.nestedScrollView);
        eventSection = root.findViewById(R.id.eventSection);
        reviewsSection = root.findViewById(R.id.reviewsSection);
        locationSection = root.findViewById(R.id.locationSection);
        baiduMapContainer = root.findViewById(R.id.baiduMapContainer);
        mealDescription = root.findViewById(R.id.mealDescription);
        seeMoreMeal = root.findViewById(R.id.seeMoreMeal);
        translateEventButton = root.findViewById(R.id.translateEventButton);
        eventTranslatedByGoogleImage = root.findViewById(R.id.eventTranslatedByGoogleImage);
        userDescription = root.findViewById(R.id.userDescription);
        seeMore = root.findViewById(R.id.seeMore);
        translateHostButton = root.findViewById(R.id.translateHostButton);
        hostTranslatedByGoogle = root.findViewById(R.id.hostTranslatedByGoogle);
        recyclerViewReviews = root.findViewById(R.id.recyclerViewReviews);
        translateReviewsButton = root.findViewById(R.id.translateReviewsButton);
        reviewsTranslatedByGoogle = root.findViewById(R.id.reviewsTranslatedByGoogle);
        layoutEventNavigation = root.findViewById(R.id.layoutEventNavigation);
        textPreviousEvent = root.findViewById(R.id.textPreviousEvent);
        textNextEvent = root.findViewById(R.id.textNextEvent);
    }

    public EventDetailsActivity getActivity() {
        return activity;
    }

    /**
     * Kept apart from ActivityEventDetailsBinding's activity; each binding's setter sets only its
     * own.
     */
    public void setActivity(EventDetailsActivity activity) {
        this.activity = activity;
    }
}
