package com.priritro.android.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Reuses the shared ConnectActivity screen in a login-only mode.
 */
public class LoginActivity extends ConnectActivity{

    public static Intent createIntent(Context context){

        return new Intent(context, LoginActivity.class);
    }

    /**
     * Subscription is not offered from this screen, and reaching it throws at once.
     */
    @Override
    public void subscribeByMail(View view) {
        throw new UnsupportedOperationException("Login activity should not implement subscription.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first. The lines below then hide the welcome and retype fields and enable the
        // login controls.
        super.onCreate(savedInstanceState);

        // show login views
        getBinding().welcomeText.setVisibility(View.GONE); // welcome text
        getBinding().emailField.setEnabled(true); // textfield email
        getBinding().passwordField.setEnabled(true); // textfield pass
        getBinding().loginButton.setEnabled(true); // button login
        getBinding().lostPasswordButton.setEnabled(true); // button lost pass
        getBinding().passwordConfirmField.setVisibility(View.GONE); // password (re-type)
    }

}
