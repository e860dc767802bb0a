/*
 * Stand-in for Stripe (stripe-android 10.x calls; not served): what the stand-in SDK answers.
 * By default every payment step fails; only a test's own call makes them succeed. Nothing is paid.
 */
package com.stripe.android;

public final class StandInStripe {
    static boolean succeeds;

    private StandInStripe() {
    }

    /** Whether a charge goes through: the API stand-in asks before it books. */
    public static boolean succeeds() {
        return succeeds;
    }

    /** For tests only: whether card creation, payment authentication and charges succeed. */
    public static void setSucceeds(boolean value) {
        succeeds = value;
    }
}
