/*
 * Stand-in for Google Pay's AutoResolveHelper (see Wallet): the payment sheet's answer comes back
 * to the activity as the result of the request code, carrying the payment data or the failure.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    static final String ACTION = "com.google.android.gms.wallet.PAYMENT_SHEET";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        Intent answer = new Intent(ACTION);
        if (task.isSuccessful()) {
            answer.putExtra(PaymentData.EXTRA, task.getResult().toJson());
        } else {
            Exception error = task.getException();
            answer.putExtra("status", error instanceof ApiException ? ((ApiException) error).getStatusCode() : 8);
        }
        // The answer is sent as an activity start. The real helper waits for the task, shows a
        // resolution if one is needed, and returns RESULT_OK or RESULT_ERROR.
        activity.startActivityForResult(answer, requestCode);
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data.getIntExtra("status", 8));
    }
}
