/*
 * Drives the sign-in screens on Robolectric against the fake server that AppTestCase exposes as
 * api, checking both the screen results and the stored session. Each test builds its activity
 * through the activity's own createIntent, performs real clicks or types text, and then reads
 * three things: the result code the activity set, whether it is finishing, and what
 * PriritroApplication and SessionHelper now hold. Tests that read init-driven links or form data
 * first run InitService.loadInit() to completion, so the screens are built with that data loaded.
 */
package com.priritro.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.OnBoardingActivity;
import com.priritro.android.activities.WebViewActivity;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.services.InitService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Onboarding, log-in, lost password, social sign-in, sign-up choice and the e-mail sign-up form. */
public class ConnectionTest extends AppTestCase {

    /**
     * Sets the text directly on the field; this fires the field's text watchers just as typing
     * would, but shows no keyboard.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the link covering the first occurrence of text, as a tap on that word would.
     */
    private static void clickSpan(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // The text must occur in the view and start inside a ClickableSpan; otherwise the [0]
        // lookup below throws and the test fails.
        int start = spanned.toString().indexOf(text);
        spanned.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views and click listeners exist before a test touches them.
     */
    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(PriritroApplication.getInstance()))
                .setup().get();
    }

    /**
     * Onboarding has three pages; a cancelled log-in leaves it open, while a sign-up result closes
     * it.
     */
    @Test
    public void onboardingOpensLogInAndSignUpAndClosesOnTheirSuccess() {
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingActivity.createIntent(PriritroApplication.getInstance(), true)).setup();
        OnBoardingActivity onboarding = controller.get();
        ViewPager pager = onboarding.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.indicator).getVisibility());

        onboarding.onLoginClicked();
        // Onboarding starts the log-in screen for a result with request code 42, which is the code
        // it later reads in its result callback.
        ShadowActivity.IntentForResult login = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(42, login.requestCode);
        // A cancelled result must not close onboarding, so the user can still choose to sign up.
        shadowOf(onboarding).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(onboarding.isFinishing());

        onboarding.onSubscribeClicked();
        ShadowActivity.IntentForResult signUp = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // Only a success code from the child screen, here the signed-up one, makes onboarding
        // finish.
        shadowOf(onboarding).receiveResult(signUp.intent, ConnectActivity.Companion.getResultSignedUp(), null);
        assertTrue(onboarding.isFinishing());
    }

    /**
     * A successful e-mail log-in must do three things: store the session token, cache the user
     * returned by the server, and close the screen with the logged-in result.
     */
    @Test
    public void logInByEmailStoresTheTokenAndTheUser() {
        LoginActivity screen = loginScreen();
        type(screen, R.id.emailField, "alice@example.com");
        type(screen, R.id.passwordField, "secret12");

        screen.findViewById(R.id.loginButton).performClick();

        // The token and the cached user are read right after the click, so the fake server's reply
        // has already been handled by the time performClick returns.
        assertTrue(PriritroApplication.getInstance().hasSessionToken());
        assertEquals("Alice", SessionHelper.getUser(screen).firstname);
        assertEquals(ConnectActivity.Companion.getResultLoggedIn(), shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * A missing password is caught on the device, before any request is sent; a wrong password
     * reaches the server and its error text is shown.
     */
    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersError() {
        LoginActivity screen = loginScreen();
        type(screen, R.id.emailField, "alice@example.com");
        screen.findViewById(R.id.loginButton).performClick();
        // With only the e-mail filled in, the screen shows a dialog instead of logging in, so no
        // token is stored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(PriritroApplication.getInstance().hasSessionToken());

        type(screen, R.id.passwordField, "wrong");
        screen.findViewById(R.id.loginButton).performClick();
        // This toast text is the server's own error message, which the screen passes through
        // unchanged.
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lostPasswordAsksForANewOneForTheEmailGiven() throws InterruptedException {
        LoginActivity screen = loginScreen();
        type(screen, R.id.emailField, "hugo@example.com");
        screen.findViewById(R.id.lostPasswordButton).performClick();
        // The renewal request completes off the main thread, so the loop polls up to 100 times, 20
        // ms apart, about 2 s in all. If nothing arrives in that time, get(0) below throws.
        for (int i = 0; i < 100 && api.accounts.passwordRenewals.isEmpty(); i++) Thread.sleep(20);
        assertEquals("hugo@example.com", api.accounts.passwordRenewals.get(0));
    }

    /**
     * Facebook, WeChat and Weibo complete at once and report a sign-up. Google goes through a
     * started activity. Facebook used a second time reports a log-in.
     */
    @Test
    public void socialSignInsLogTheUserIn() {
        int[] buttons = {R.id.loginFacebook, R.id.wechatConnect, R.id.weiboButton};
        for (int button : buttons) {
            // Clearing user data before each button makes every social sign-in start logged out,
            // so each one creates its own account.
            PriritroApplication.getInstance().clearUserData();
            LoginActivity screen = loginScreen();
            screen.findViewById(button).performClick();
            assertEquals(ConnectActivity.Companion.getResultSignedUp(), shadowOf(screen).getResultCode());
            assertTrue(PriritroApplication.getInstance().hasSessionToken());
        }

        LoginActivity screen = loginScreen();
        screen.findViewById(R.id.loginGoogle).performClick();
        ShadowActivity.IntentForResult google = shadowOf(screen).getNextStartedActivityForResult();
        // The request intent is fed back as the result data, which is enough for the screen to
        // finish its Google sign-in.
        shadowOf(screen).receiveResult(google.intent, Activity.RESULT_OK, google.intent);
        assertTrue(screen.isFinishing());

        // The same Facebook account logs in to the account it created.
        LoginActivity again = loginScreen();
        again.findViewById(R.id.loginFacebook).performClick();
        // The account created by the Facebook button in the loop already exists, so the result is
        // now the logged-in code.
        assertEquals(ConnectActivity.Companion.getResultLoggedIn(), shadowOf(again).getResultCode());
    }

    /**
     * The sign-up choice keeps its buttons disabled until the terms are accepted. Its links open
     * the terms page or a mail chooser. The e-mail entry opens the form and turns the form's
     * success into a sign-up result.
     */
    @Test
    public void signUpChoiceGatesTheButtonsWithTheTermsAndOpensTheLinks() {
        // The terms link is built from the init data, so init has to be fully loaded before the
        // screen is created.
        InitService.loadInit().blockingGet();
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class,
                SubscribeActivity.createIntent(PriritroApplication.getInstance())).setup().get();
        // Before the terms box is ticked, no sign-up button can be used.
        assertFalse(screen.findViewById(R.id.loginFacebook).isEnabled());
        ((TextView) screen.findViewById(R.id.acceptTerms)).performClick();
        assertTrue(screen.findViewById(R.id.loginGoogle).isEnabled());

        clickSpan(screen.findViewById(R.id.acceptTerms), screen.getString(R.string.login_creation_terms_of_use));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The terms link opens the in-app web view, with the address taken from the init data.
        assertEquals("http://127.0.0.1:8765/site/terms", web.getStringExtra(WebViewActivity.EXTRA_URL));

        clickSpan(screen.findViewById(R.id.legalMentions), screen.getString(R.string.opt_in_legal_mentions_mail));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The legal-mentions mail link is sent through a chooser instead of a single mail app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        ((android.view.ViewGroup) screen.findViewById(R.id.signUpView)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult form = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SubscribeFormActivity.class.getName(), form.intent.getComponent().getClassName());
        // The form receives the terms acceptance as the "tos" extra, so it does not ask for it
        // again.
        assertTrue(form.intent.getBooleanExtra("tos", false));
        // The form's success code is mapped to the signed-up code here, so the screen that opened
        // sign-up sees one uniform result.
        shadowOf(screen).receiveResult(form.intent, ConnectActivity.Companion.loginSuccessResultCode(), null);
        assertEquals(ConnectActivity.Companion.getResultSignedUp(), shadowOf(screen).getResultCode());

        // A social sign-up takes the news-by-e-mail choice too.
        SubscribeActivity social = Robolectric.buildActivity(SubscribeActivity.class,
                SubscribeActivity.createIntent(PriritroApplication.getInstance())).setup().get();
        ((TextView) social.findViewById(R.id.acceptTerms)).performClick();
        ((TextView) social.findViewById(R.id.acceptMails)).performClick();
        social.findViewById(R.id.loginFacebook).performClick();
        assertEquals(ConnectActivity.Companion.getResultSignedUp(), shadowOf(social).getResultCode());
        // The newest user record on the fake server belongs to this Facebook sign-up, and it must
        // carry the ticked news-by-e-mail choice.
        com.google.gson.JsonArray users = api.data.getAsJsonArray("users");
        assertTrue(users.get(users.size() - 1).getAsJsonObject().get("newsletter").getAsBoolean());
    }

    /**
     * The form lists every missing or invalid field in a single dialog. A city is chosen from a
     * search. A valid form registers the user and logs them in.
     */
    @Test
    public void signUpFormValidatesThenRegistersWithTheCityFound() {
        InitService.loadInit().blockingGet();
        SubscribeFormActivity form = Robolectric.buildActivity(SubscribeFormActivity.class,
                SubscribeFormActivity.createIntent(PriritroApplication.getInstance(), false, true)).setup().get();
        type(form, R.id.firstName, "Zoe");
        type(form, R.id.password, "abc");
        // Here the last name and e-mail are empty and the password has 3 characters, so the dialog
        // lists the last-name rule and the 6-character password rule, but not the first-name rule.
        form.findViewById(R.id.connectButton).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(form.getString(R.string.login_incomplete_form_lastname)));
        assertTrue(message.getText().toString().contains(form.getString(R.string.login_incomplete_form_password, 6)));
        assertFalse(message.getText().toString().contains(form.getString(R.string.login_incomplete_form_firstname)));
        ShadowDialog.getLatestDialog().dismiss();

        form.findViewById(R.id.placeAutoCompleteTextView).performClick();
        // The city search is shown as a fragment; running the pending transactions attaches it at
        // once, so its views can be found.
        form.getSupportFragmentManager().executePendingTransactions();
        type(form, R.id.cityQuery, "lyo");
        ListView results = form.findViewById(R.id.cityResults);
        // On the fake server the query matches one city. Tapping row 0 picks it, closes the search
        // and copies the label into the field.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results, 0, 0);
        form.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Lyon, France", ((TextView) form.findViewById(R.id.placeAutoCompleteTextView)).getText().toString());

        type(form, R.id.lastName, "Moreau");
        type(form, R.id.email, "zoe@example.com");
        // This password has 10 characters, which passes the 6-character minimum.
        type(form, R.id.password, "longenough");
        form.findViewById(R.id.connectButton).performClick();

        assertEquals(ConnectActivity.Companion.loginSuccessResultCode(), shadowOf(form).getResultCode());
        assertEquals("Zoe", SessionHelper.getUser(form).firstname);
        assertTrue(PriritroApplication.getInstance().hasSessionToken());
        // A clean registration must show no error toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
