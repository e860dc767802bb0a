/*
 * Shows a host's public profile: picture, name, description, age, languages, job, reviews, events
 * and optional personal details. The screen starts either from a passed user object or from an id;
 * with an id, the full user is fetched first, and the screen closes if that fails. bindViews sets
 * the fixed header once, and for a light profile it also requests full details; the answer arrives
 * in onResponse, which replaces the user and reruns bindDetails. Reviews beyond those included in
 * the user details are fetched page by page from UserService as the horizontal list is scrolled.
 * The review subscriptions are collected so that onDestroy can cancel them.
 */
package com.priritro.android.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.R;
import com.priritro.android.activities.BaseActivity;
import com.priritro.android.adapters.EventsAdapter;
import com.priritro.android.adapters.NeighbourhoodAdapter;
import com.priritro.android.adapters.ReviewsAdapter;
import com.priritro.android.event.EventDetailsActivity;
import com.priritro.android.event.EventLight;
import com.priritro.android.helpers.ActivityHelper;
import com.priritro.android.helpers.BindingHelper;
import com.priritro.android.helpers.EndlessScrollListener;
import com.priritro.android.models.ReviewsResponse;
import com.priritro.android.user.User;
import com.priritro.android.user.UserDetailsResult;
import com.priritro.android.user.UserLight;
import com.priritro.android.user.UserService;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class HostProfileActivity extends BaseActivity implements retrofit2.Callback<UserDetailsResult> {

    /**
     * Either a light profile from the intent or a full User; the reviews and preferred-food parts
     * of bindDetails are filled only when it is a User.
     */
    private UserLight user;
    private View seeMoreButton;
    private TextView descriptionView;
    private ReviewsAdapter reviewsAdapter;

    /**
     * Paging starts at offset 2, after the reviews added from the user details, and each success
     * advances it by reviewsPageSize, so the requests use offsets 2, 12, 22 and so on.
     */
    private int reviewsOffset = 2, reviewsPageSize = 10;
    /**
     * Holds the subscription of each review request so that onDestroy can cancel any still
     * running.
     */
    private final CompositeDisposable reviewsLoads = new CompositeDisposable();
    /**
     * Asks loadReviews for the next page when the reviews list requests more; loadReviews turns
     * loading off and sets whether more reviews remain.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener(1) {
        @Override
        public void onLoadMore() {
            loadReviews();
        }
    };

    /**
     * Opens the event details screen for a tapped event in the same-block list.
     */
    private EventsAdapter.OnEventClickListener eventClickListener = new EventsAdapter.OnEventClickListener() {
        @Override
        public void onEventClick(View v, EventLight event, int position) {
            startActivity(EventDetailsActivity.Companion.createIntent(HostProfileActivity.this, event));
        }
    };

    /**
     * Needs user to be set. It swaps the loader for the content, sets the toolbar title, picture
     * and name, keeps the description views for bindDetails, and then binds the details.
     */
    private void bindViews() {

        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        findViewById(R.id.loader).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(user.firstname);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView image = findViewById(R.id.profile_image);
        ActivityHelper.loadProfilePicture(user, image);

        ((TextView) findViewById(R.id.name)).setText(user.firstname);

        seeMoreButton = findViewById(R.id.seeMore);
        descriptionView = findViewById(R.id.userDescription);

        // The answer goes to this activity's onResponse, which runs bindDetails again with the
        // full User. A user fetched by id is already full and is not fetched twice.
        if (!(user instanceof User)) UserService.getUserDetails(this, user.id);

        bindDetails();
    }

    /**
     * Requests one page of reviews starting at reviewsOffset, subscribing on the io scheduler and
     * delivering results on the main thread.
     */
    private void loadReviews() {
        UserService.getReviews(user.id, reviewsOffset, reviewsPageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<ReviewsResponse>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    reviewsLoads.add(disposable);
                }

                @Override
                public void onSuccess(ReviewsResponse reviewsResponse) {
                    // For example, offset 2, size 10 and total 15 give 12 < 15, so more remain;
                    // with a total of 12, 12 < 12 is false and paging stops.
                    boolean hasMoreReviews = reviewsResponse.getOffset() + reviewsResponse.getSize() < reviewsResponse.getTotal();

                    reviewsAdapter.addReviews(reviewsResponse.getReviews(), hasMoreReviews);
                    scrollListener.setHasMore(hasMoreReviews);
                    // The offset advances only on success, so a failed page is asked for again at
                    // the same offset.
                    reviewsOffset += reviewsPageSize;
                    scrollListener.setLoading(false);
                }

                @Override
                public void onError(Throwable e) {
                    // The next scroll to the end asks for the page again.
                    scrollListener.setLoading(false);
                }
            });
    }

    /**
     * Can run twice: from bindViews and again from onResponse with the full User. The reviews,
     * events and additional-info sections therefore set their visibility in both branches.
     */
    private void bindDetails() {

        BindingHelper.INSTANCE.bindDescription(user.description, descriptionView, seeMoreButton);

        TextView age = findViewById(R.id.userBirthday);
        TextView languages = findViewById(R.id.userLanguages);
        TextView job = findViewById(R.id.userJob);

        BindingHelper.INSTANCE.bindText(age, user.age);
        BindingHelper.INSTANCE.bindText(languages, user.getLanguages());

        // Without properties, the job field is bound with null, and BindingHelper handles the
        // empty value.
        if (user.properties != null)
            BindingHelper.INSTANCE.bindText(job, user.properties.profession);
        else
            BindingHelper.INSTANCE.bindText(job, null);


        final View reviewsSection = findViewById(R.id.reviewsSection);

        // Reviews come only with a full User; for a light profile the section stays hidden until
        // onResponse rebinds.
        if (user instanceof User) {

            User u = (User) user;

            if (u.reviews == null || u.reviews.size() == 0) {
                reviewsSection.setVisibility(View.GONE);
            } else {
                RatingBar ratingBar = findViewById(R.id.rating2);
                TextView ratingCount = findViewById(R.id.ratingCount2);

                BindingHelper.INSTANCE.bindRating(user, ratingBar, ratingCount);

                RecyclerView reviewsRecycler = findViewById(R.id.reviewsRecycler);

                reviewsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                reviewsRecycler.setAdapter(reviewsAdapter);
                reviewsRecycler.addOnScrollListener(scrollListener);

                // The reviews from the user details are added first, flagged as having more,
                // before the first page is fetched.
                reviewsAdapter.addReviews(u.reviews, true);

                reviewsSection.setVisibility(View.VISIBLE);

                loadReviews();
            }
        } else
            reviewsSection.setVisibility(View.GONE);

        final View neighbourhoodSection = findViewById(R.id.sameBlockSection);

        // Null and empty event lists both hide the same-block section.
        if (user.events == null || user.events.size() == 0) {
            neighbourhoodSection.setVisibility(View.GONE);
        } else {
            RecyclerView neighbourhoodRecycler = findViewById(R.id.sameBlockRecycler);

            neighbourhoodRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            neighbourhoodRecycler.setAdapter(new NeighbourhoodAdapter(this, user.events, eventClickListener));

            neighbourhoodSection.setVisibility(View.VISIBLE);
        }

        View additionalInfoSection = findViewById(R.id.additionalInfoSection);

        // Additional info has three optional rows. Each row's divider is shown only when a later
        // row is shown, so no divider follows the last visible row.
        boolean shouldShowGuiltyPleasures = false;

        if (user.properties != null) {
            if (!TextUtils.isEmpty(user.properties.guiltyPleasure)) {
                TextView guiltyPleasures = findViewById(R.id.guiltyPleasures);
                guiltyPleasures.setText(user.properties.guiltyPleasure);
                guiltyPleasures.setVisibility(View.VISIBLE);

                findViewById(R.id.guiltyPleasuresLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.guiltyPleasuresDivider).setVisibility(View.GONE);
                shouldShowGuiltyPleasures = true;
            } else {
                findViewById(R.id.guiltyPleasures).setVisibility(View.GONE);
                findViewById(R.id.guiltyPleasuresLabel).setVisibility(View.GONE);
                findViewById(R.id.guiltyPleasuresDivider).setVisibility(View.GONE);
            }
        }

        boolean shouldShowPreferredFood = false;

        if (user instanceof User) {
            User u = (User) user;

            if (u.foods_liked == null || u.foods_liked.size() == 0) {
                findViewById(R.id.preferredFood).setVisibility(View.GONE);
                findViewById(R.id.preferredFoodLabel).setVisibility(View.GONE);
                findViewById(R.id.preferredFoodDivider).setVisibility(View.GONE);
            }
            else {
                // Food comes after guilty pleasures, so that row's divider is shown only now.
                if (shouldShowGuiltyPleasures)
                    findViewById(R.id.guiltyPleasuresDivider).setVisibility(View.VISIBLE);

                TextView preferredFood = findViewById(R.id.preferredFood);
                preferredFood.setText(((User)user).getPreferredFood());
                preferredFood.setVisibility(View.VISIBLE);

                findViewById(R.id.preferredFoodLabel).setVisibility(View.VISIBLE);
                findViewById(R.id.preferredFoodDivider).setVisibility(View.GONE);
                shouldShowPreferredFood = true;
            }
        }

        boolean shouldShowPreferredDestination = false;

        if (user.properties != null) {
            if (!TextUtils.isEmpty(user.properties.favoriteDestinations)) {

                // Only the nearest shown row above the destination gets its divider: food if
                // shown, otherwise guilty pleasures.
                if (shouldShowPreferredFood)
                    findViewById(R.id.preferredFoodDivider).setVisibility(View.VISIBLE);
                else if (shouldShowGuiltyPleasures)
                    findViewById(R.id.guiltyPleasuresDivider).setVisibility(View.VISIBLE);

                TextView preferredDestination = findViewById(R.id.preferredDestination);
                preferredDestination.setText(user.properties.favoriteDestinations);
                preferredDestination.setVisibility(View.VISIBLE);

                findViewById(R.id.preferredDestinationLabel).setVisibility(View.VISIBLE);

                shouldShowPreferredDestination = true;
            } else {
                findViewById(R.id.preferredDestination).setVisibility(View.GONE);
                findViewById(R.id.preferredDestinationLabel).setVisibility(View.GONE);
            }
        }

        // The whole section is hidden when none of the three rows is shown.
        additionalInfoSection.setVisibility(shouldShowGuiltyPleasures || shouldShowPreferredFood || shouldShowPreferredDestination ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void closeScreen() {
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_host_profile);

        ActivityHelper.setup(this);

        // The review text line limit comes from an integer resource.
        reviewsAdapter = new ReviewsAdapter(getResources().getInteger(R.integer.event_details_reviews_max_lines));

        // An id extra takes precedence, and the views are bound only after the fetch succeeds;
        // otherwise the passed user is bound immediately.
        if (getIntent().hasExtra("USER_ID"))
            fetchUser(getIntent().getIntExtra("USER_ID", 0));
        else {
            user = getIntent().getParcelableExtra("USER");
            bindViews();
        }
    }

    /**
     * Removes the scroll listener and cancels running review requests, so none of them touches
     * views after destruction.
     */
    @Override
    protected void onDestroy() {

        ((RecyclerView) findViewById(R.id.reviewsRecycler)).removeOnScrollListener(scrollListener);
        reviewsLoads.dispose();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<UserDetailsResult> call, Response<UserDetailsResult> response) {
        if (response.isSuccessful()) {
            user = response.body().user;

            bindDetails();
        }
    }

    /**
     * A failed details request leaves the light profile on screen.
     */
    @Override
    public void onFailure(Call<UserDetailsResult> call, Throwable t) {
    }

    /**
     * The passed profile is bound as soon as the screen is created.
     */
    public static Intent newIntent(Context context, UserLight profile) {
        Intent i = new Intent(context, HostProfileActivity.class);
        i.putExtra("USER", profile);
        return i;
    }

    /**
     * onCreate fetches the user with this id before anything is shown.
     */
    public static Intent newIntentForUserId(Context context, int hostId) {
        Intent i = new Intent(context, HostProfileActivity.class);
        i.putExtra("USER_ID", hostId);
        return i;
    }

    /**
     * A network failure or an error answer closes the screen, since there is no user to show.
     */
    private void fetchUser(int hostId) {
        UserService.getUserDetails(new retrofit2.Callback<UserDetailsResult>() {
            @Override
            public void onResponse(Call<UserDetailsResult> call, Response<UserDetailsResult> response) {
                // The body must also be non-null before the user is read from it and passed
                // through the full bindViews path.
                if (response.isSuccessful() && response.body() != null) {
                    user = response.body().user;
                    bindViews();
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserDetailsResult> call, Throwable t) {
                finish();
            }
        }, hostId);
    }
}
