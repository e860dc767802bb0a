/*
 * Runs the preferences screen: it shows the current currency code and the app version, offers a
 * link to saved cards, and shows a logout menu item only when a session token exists. Tapping the
 * currency line loads the currency list and shows it as a single-choice dialog with the current
 * currency preselected. The chosen currency is shown at once and saved in the background through
 * CurrencySaver, and a snackbar or the error handler reports the outcome. Logging out clears the
 * app session and the Google sign-in, hides the session-only controls and notifies HomeActivity,
 * while the screen stays open.
 */
package com.priritro.android.user.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.priritro.android.R;
import com.priritro.android.PriritroApplication;
import com.priritro.android.activities.BaseDrawerActivity;
import com.priritro.android.data.CurrenciesService;
import com.priritro.android.errors.ErrorHandler;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.home.HomeActivity;
import com.priritro.android.models.Currency;
import com.priritro.android.payment.cards.MyCreditCardsActivity;

import java.util.List;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

public class PreferencesActivity extends BaseDrawerActivity implements View.OnClickListener {

    private TextView currencyText;
    /**
     * Currency shown on screen; read from the application in onCreate, replaced by each dialog
     * choice, and compared by iso3 to preselect a dialog row.
     */
    private Currency currency;
    /**
     * Last list loaded from CurrenciesService; the dialog listener indexes into it with the chosen
     * row, so it has to be set before the dialog is shown.
     */
    private List<Currency> currencies;
    /**
     * Assigned only in onCreateOptionsMenu, and only when a session token exists; otherwise it
     * stays null.
     */
    private MenuItem logoutItem;
    private View cardsButton;

    /**
     * Runs only from the logout menu item, which is inflated only with a session token, so
     * logoutItem is set by then. The app session is cleared first, then Google, then the
     * session-only controls are hidden so the open screen matches the logged-out state.
     */
    private void logout() {
        PriritroApplication.getInstance().logout();

        signOutGoogle();

        logoutItem.setVisible(false);
        cardsButton.setVisibility(View.INVISIBLE);

        // Hands result code 51 back to an activity that started this one for a result.
        setResult(51);
        HomeActivity.onUserLoggedOut();
    }

    /**
     * Builds a client with default sign-in options and asks it to sign out; the returned task is
     * not awaited, so logout goes on at once.
     */
    private void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();
    }

    @Override
    protected void setDefaultTitle() {
        toolbar.setTitle(R.string.menu_my_preferences);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.currencyLine) {

            // Dismissed in both callbacks, so it closes after success, an error answer or a
            // network failure.
            ProgressDialog progressDialog = new ProgressDialog(this);

            progressDialog.show();

            CurrenciesService.loadCurrencies(new retrofit2.Callback<CurrenciesService.CurrenciesResults>() {
                @Override
                public void onFailure(Call<CurrenciesService.CurrenciesResults> call, Throwable e) {
                    ErrorHandler.handle(PreferencesActivity.this, null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call<CurrenciesService.CurrenciesResults> call, Response<CurrenciesService.CurrenciesResults> response) {
                    if (response.isSuccessful()) {

                        currencies = response.body().currencies;

                        AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
                        builder.setTitle(R.string.preferred_currency_title);

                        // Row i shows the title of currencies[i], so the index the dialog reports
                        // maps straight back to a Currency; if no iso3 matches the current one,
                        // row 0 stays preselected.
                        String[] currenciesTitles = new String[currencies.size()];
                        int selectedCountry = 0;

                        for (int i = 0; i < currencies.size(); i++) {
                            Currency currency = currencies.get(i);
                            currenciesTitles[i] = currency.title;

                            if (PreferencesActivity.this.currency.iso3.equals(currency.iso3)) {
                                selectedCountry = i;
                            }
                        }

                        builder.setSingleChoiceItems(currenciesTitles, selectedCountry, currencyClickListener);

                        // The answer can arrive after the activity began finishing; the dialog is
                        // shown only while it is not.
                        if (!isFinishing())
                            builder.show();
                    } else {
                        ErrorHandler.handle(PreferencesActivity.this, null);
                    }

                    progressDialog.dismiss();
                }
            });
        } else if (view.getId() == R.id.seeCards) {
            startActivity(MyCreditCardsActivity.newIntent(this));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_preferences;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public int getNavigationItemId() {
        return R.id.nav_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.currencyLine).setOnClickListener(this);
        currencyText = (TextView) findViewById(R.id.currencyInfo);

        // The stored currency's iso3 is shown at once and later used to preselect the dialog row.
        currency = PriritroApplication.getInstanceOrThrow().getCurrency();
        currencyText.setText(currency.iso3);

        ((TextView)findViewById(R.id.versionInfo)).setText(getString(R.string.version_info, "3.0.8 - release"));

        cardsButton = findViewById(R.id.seeCards);

        // Without a session token the cards link is INVISIBLE, keeping its space, which is also
        // how logout hides it.
        cardsButton.setVisibility(!PriritroApplication.getInstance().hasSessionToken() ? View.INVISIBLE : View.VISIBLE);

        cardsButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout item exists only for a logged-in session.
        if (PriritroApplication.getInstance().hasSessionToken()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.disconnect, menu);
            logoutItem = menu.findItem(R.id.action_logout);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            logout();
            return true;
        }

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // finish is called, but the item still falls through to the superclass handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * which is the row index, in the same order as currencies. The field and label are updated
     * before the save completes, so if saving fails the new currency stays on screen while the
     * error handler reports the failure.
     */
    private DialogInterface.OnClickListener currencyClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            di.dismiss();

            currency = currencies.get(which);

            currencyText.setText(currency.iso3);

            // save the selected currency
            new CurrencySaver(PreferencesActivity.this)
                    .setCurrency(currency)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onComplete() {
                            Snackbar.make(findViewById(R.id.preferences_layout), R.string.information_saved, Snackbar.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ErrorHandler.handle(PreferencesActivity.this, e);
                        }
                    });
        }
    };

    /**
     * Adds EXTRA_IS_HOST, taken from SessionHelper's host-mode flag for the given context.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, PreferencesActivity.class);
        i.putExtra("EXTRA_IS_HOST", SessionHelper.isHostMode(context));
        return i;
    }
}
