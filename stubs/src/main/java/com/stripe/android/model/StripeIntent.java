/* Stand-in for Stripe's StripeIntent (see StandInStripe). */
package com.stripe.android.model;

public class StripeIntent {
    /**
     * There are fewer statuses than in Stripe's enum, which also has Succeeded and Processing.
     */
    public enum Status { RequiresConfirmation, RequiresAction, Canceled }

    private final Status status;

    public StripeIntent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
