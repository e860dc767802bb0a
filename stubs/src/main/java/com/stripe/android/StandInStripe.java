/*
 * Stand-in for Stripe (stripe-android 10.x calls; not served): what the stand-in SDK answers.
 * By default every payment step fails; only a test's own call makes them succeed. Nothing is paid.
 */
package com.stripe.android;

public final class StandInStripe {
    static boolean succeeds;

    private StandInStripe() {
    }

    /** For tests only: whether card creation and payment authentication succeed. */
    public static void setSucceeds(boolean value) {
        succeeds = value;
    }
}
