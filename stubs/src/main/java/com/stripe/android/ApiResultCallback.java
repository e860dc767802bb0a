/* Stand-in for Stripe's ApiResultCallback (see StandInStripe). */
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
