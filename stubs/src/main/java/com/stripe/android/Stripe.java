/*
 * Stand-in for Stripe's client (see StandInStripe). A valid card becomes a payment method whose
 * id carries its brand, last four digits and expiry for the API stand-in; payment
 * authentication (3-D Secure) answers on the screen's next activity result.
 */
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import java.util.Calendar;

public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;

    public Stripe(Context context, String publishableKey) {
        // Only null is rejected; Stripe's own check also refuses a blank key or a secret key.
        if (publishableKey == null) throw new IllegalArgumentException("No publishable key");
    }

    /**
     * Answers at once on the calling thread, with no network call; Stripe's client creates the
     * payment method through its API and calls back later.
     */
    public void createPaymentMethod(PaymentMethodCreateParams params, ApiResultCallback<PaymentMethod> callback) {
        if (!StandInStripe.succeeds) {
            callback.onError(new IllegalStateException("Your card was declined."));
            return;
        }
        PaymentMethodCreateParams.Card card = params.getCard();
        if (card == null) {
            callback.onSuccess(new PaymentMethod("pm_standin_googlepay"));
            return;
        }
        Calendar now = Calendar.getInstance();
        if (!card.isValid(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)) {
            callback.onError(new IllegalArgumentException("Your card's details are incorrect."));
            return;
        }
        callback.onSuccess(new PaymentMethod("pm_standin_" + card.brand() + "_" + card.last4() + "_"
                + card.expiryMonth + "_" + card.expiryYear));
    }

    /** Starts the authentication screen; its answer comes back through onPaymentResult. */
    public void authenticatePayment(Activity activity, String clientSecret) {
        activity.startActivityForResult(new Intent("com.stripe.android.AUTHENTICATE")
                .putExtra("client_secret", clientSecret), PAYMENT_REQUEST_CODE);
    }

    /** @return whether the result was a payment authentication's. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) return false;
        if (StandInStripe.succeeds) {
            callback.onSuccess(new PaymentIntentResult(new StripeIntent(StripeIntent.Status.RequiresConfirmation)));
        } else {
            callback.onError(new IllegalStateException("The authentication of the payment failed."));
        }
        return true;
    }
}
