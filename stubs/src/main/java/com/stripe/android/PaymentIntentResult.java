/* Stand-in for Stripe's PaymentIntentResult (see StandInStripe). */
package com.stripe.android;

import com.stripe.android.model.StripeIntent;

public class PaymentIntentResult {
    /**
     * Only the intent is kept; Stripe's result also reports the flow's outcome.
     */
    private final StripeIntent intent;

    PaymentIntentResult(StripeIntent intent) {
        this.intent = intent;
    }

    public StripeIntent getIntent() {
        return intent;
    }
}
