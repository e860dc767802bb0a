/*
 * Stand-in for RateThisApp (not served): counts the app's launches and the days since its first one, and once both
 * reach the configured numbers asks the user to rate the app (rate now, later, never).
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static Config config = new Config(7, 10);

    public static class Config {
        final int days;
        final int launches;
        int title;
        int message;
        int cancel;
        int no;
        int yes;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public void setCancelButtonText(int cancel) {
            this.cancel = cancel;
        }

        public void setNoButtonText(int no) {
            this.no = no;
        }

        public void setYesButtonText(int yes) {
            this.yes = yes;
        }
    }

    public static void init(Config value) {
        config = value;
    }

    /** One more launch; the first one starts the days. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1);
        if (!prefs.contains("first")) editor.putLong("first", System.currentTimeMillis());
        editor.apply();
    }

    /** Asks for a rating once the launches and days are reached (not after "never"); true when it asked. */
    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong("first", System.currentTimeMillis())) / 86_400_000L;
        if (prefs.getBoolean("never", false) || prefs.getInt("launches", 0) < config.launches || days < config.days) return false;
        // Config ids left at 0 are passed on as they are, whereas the real library uses its own
        // default texts for them.
        new AlertDialog.Builder(context).setTitle(config.title).setMessage(config.message)
                .setPositiveButton(config.yes, (dialog, which) -> {
                    prefs.edit().putBoolean("never", true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNeutralButton(config.cancel, (dialog, which) -> prefs.edit().remove("first").putInt("launches", 0).apply())
                .setNegativeButton(config.no, (dialog, which) -> prefs.edit().putBoolean("never", true).apply())
                .show();
        return true;
    }
}
