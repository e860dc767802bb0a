/*
 * Shows one review in full: the author's first name and avatar, the date, the score as a rating
 * bar and the text. The review and the choice of text come from the intent built by createIntent.
 * When the flag is set, the translated description is shown; otherwise the original one is.
 */
package com.priritro.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.priritro.android.R;
import com.priritro.android.helpers.ActivityHelper;
import com.priritro.android.models.Review;

public class ReviewDetailActivity extends BaseActivity {

    @Nullable
    @Override
    protected String getScreenName() {
        return "ReviewDetail";
    }

    /**
     * The flag chooses which description onCreate displays; a missing flag reads as false, which
     * gives the original text.
     */
    public static Intent createIntent(Context context, Review review, boolean descriptionIsTranslated) {
        Intent intent = new Intent(context, ReviewDetailActivity.class);
        intent.putExtra("REVIEW", review);
        intent.putExtra("descriptionIsTranslated", descriptionIsTranslated);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.review_detail_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status bar colouring needs API 21, so older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // The review is used without a null check, so this screen must be opened with a "REVIEW"
        // extra.
        Review review = getIntent().getParcelableExtra("REVIEW");
        boolean descriptionIsTranslated = getIntent().getBooleanExtra("descriptionIsTranslated", false);

        ImageView image = findViewById(R.id.image);
        TextView name = findViewById(R.id.name);
        TextView date = findViewById(R.id.date);
        TextView reviewText = findViewById(R.id.review);
        RatingBar rating = findViewById(R.id.rating);

        name.setText(review.getUser().firstname);
        ActivityHelper.loadUserAvatar(review.getUser(), image);
        // The date text is built by the review model using the view's context, so it follows that
        // context's resources.
        date.setText(review.getDateString(date.getContext()));
        // For example, passing true to createIntent shows getTranslatedDescription here.
        reviewText.setText(descriptionIsTranslated ? review.getTranslatedDescription() : review.getOriginalDescription());
        rating.setRating(review.getScore());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
