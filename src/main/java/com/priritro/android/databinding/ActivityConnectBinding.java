/*
 * Inflates activity_connect and looks each view up once, so the log-in and sign-up screens reach
 * the views as fields. The root is inflated without a parent, so the caller must set it as the
 * content view itself.
 */
package com.priritro.android.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.priritro.android.R;

/**
 * The views of activity_connect that the log-in and sign-up screens drive (written by hand: the
 * build has no data-binding compiler).
 */
public class ActivityConnectBinding {
    public final View root;
    public final View scrollView;
    public final View welcomeText;
    public final View connectByMailView;
    public final View emailField;
    public final View passwordField;
    public final View passwordConfirmField;
    public final View loginButton;
    public final View lostPasswordButton;

    private ActivityConnectBinding(View root) {
        this.root = root;
        // findViewById gives null for an id that the layout lacks, which leaves that field null.
        scrollView = root.findViewById(R.id.scrollView);
        welcomeText = root.findViewById(R.id.welcomeText);
        connectByMailView = root.findViewById(R.id.connectByMailView);
        emailField = root.findViewById(R.id.emailField);
        passwordField = root.findViewById(R.id.passwordField);
        passwordConfirmField = root.findViewById(R.id.passwordConfirmField);
        loginButton = root.findViewById(R.id.loginButton);
        lostPasswordButton = root.findViewById(R.id.lostPasswordButton);
    }

    public static ActivityConnectBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's own layout params from the XML are dropped.
        return new ActivityConnectBinding(inflater.inflate(R.layout.activity_connect, null, false));
    }
}
