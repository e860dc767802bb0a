/* Stand-in for Stripe's PaymentMethod (see StandInStripe): its id only. */
package com.stripe.android.model;

public class PaymentMethod {
    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }
}
