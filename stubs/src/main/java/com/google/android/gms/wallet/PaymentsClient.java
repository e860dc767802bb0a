/* Stand-in for Google Pay's PaymentsClient (see Wallet). */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    PaymentsClient() {
    }

    /** Not ready, unless a test made Google Pay available. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Decided from the flag and the card method alone; the real client asks Google Play
        // services.
        return Tasks.forResult(Wallet.available && request.allowedPaymentMethods.contains(WalletConstants.PAYMENT_METHOD_CARD));
    }

    /** The payment sheet's answer: a card token, or a failure unless a test made Google Pay available. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!Wallet.available) return Tasks.forException(new ApiException(new Status(8, "Google Pay is not available")));
        return Tasks.forResult(new PaymentData("{\"apiVersion\":2,\"paymentMethodData\":{\"type\":\"CARD\","
                + "\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"tok_standin_googlepay\"}}}"));
    }
}
