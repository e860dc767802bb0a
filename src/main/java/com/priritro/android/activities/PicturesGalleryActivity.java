/*
 * Shows an event's pictures full screen in a pager with a page indicator. It starts on the page it
 * was opened at, and on back it reports the current page to the opener. On Lollipop and above, the
 * pager and indicator carry the event details screen's shared-element transition names. The enter
 * transition waits until the pager is about to be drawn.
 */
package com.priritro.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.priritro.android.R;
import com.priritro.android.adapters.PictureGalleryAdapter;
import com.priritro.android.event.EventDetailsActivity;
import com.priritro.android.event.EventLight;

public class PicturesGalleryActivity extends BaseActivity {

    private ViewPager pager;

    @Nullable
    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // The current page goes out both as a local broadcast and as the result,
        // so the caller can line up its pager before the return transition.
        int position = pager.getCurrentItem();

        // Listeners registered for this action in the same process get the page index under
        // "POSITION".
        final Intent viewPagerIntent = new Intent("com.priritro.android.eventdetails.viewpager.pageselected");
        viewPagerIntent.putExtra("POSITION", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(viewPagerIntent);

        Intent data = new Intent();
        data.putExtra("POSITION", position);
        setResult(RESULT_OK, data);

        // Finishing this way runs the shared-element return transition when one is active.
        supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_gallery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        EventLight event = getIntent().getParcelableExtra("EVENT");
        // A missing index opens the first picture.
        int position = getIntent().getIntExtra("POSITION", 0);

        pager = findViewById(R.id.photoGallery);
        // The event is read without a null check, so an intent without "EVENT" fails here;
        // createIntent always puts one.
        PictureGalleryAdapter adapter = new PictureGalleryAdapter(event.getFiles(), null, R.layout.item_pager_picture_full, position, this);
        pager.setAdapter(adapter);
        // Setting the current item after the adapter is attached is what opens the gallery on the
        // requested picture.
        pager.setCurrentItem(position);

        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indicator.setTransitionName(EventDetailsActivity.Companion.getTRANSITION_NAME_PAGER_INDICATOR());
            pager.setTransitionName(EventDetailsActivity.Companion.getTRANSITION_NAME_IMAGE());
            // Starting the postponed transition only when the pager is about to draw keeps the
            // shared-element animation from running before the picture is laid out.
            pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so it fires just once.
                    pager.getViewTreeObserver().removeOnPreDrawListener(this);
                    supportStartPostponedEnterTransition();
                    // Returning false cancels this one frame, so the pager is first drawn together
                    // with the started transition.
                    return false;
                }
            });
        }
        supportPostponeEnterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up button goes through onBackPressed so the current page is broadcast and
            // returned just as with the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with onCreate: the event goes under "EVENT" and the starting page under "POSITION".
     */
    public static Intent createIntent(Context context, EventLight event, int position) {
        Intent intent = new Intent(context, PicturesGalleryActivity.class);
        intent.putExtra("EVENT", event);
        intent.putExtra("POSITION", position);
        return intent;
    }
}
