/*
 * Reacts to a broadcast by resending pending network requests once the active network is
 * connected. It takes the list from requestStorage.a(), sends each item through the
 * RequestManager, and on each completion calls requestStorage.a(request.a()). The only exception
 * is a failure whose exception is of type b, for which that call is skipped. Nothing happens when
 * there is no connectivity service, no connected network, no items or no request manager.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.h_2;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager==null) {
            return;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Without an active, connected network the items are not sent at all.
        if (info==null||!info.isConnected()) {
            return;
        }
        h_2 requestStorage = com.pushwoosh.a.y.d();
        List<a> requests = requestStorage.a();
        if (requests.isEmpty()) {
            return;
        }
        RequestManager requestManager = NetworkModule.getRequestManager();
        if (requestManager==null) {
            return;
        }
        // Each item is sent on its own; its completion callback decides only for that item.
        for (a request : requests) {
            requestManager.sendRequest(request, (Result result) -> {
                // A failure carrying an exception of type b returns early, so requestStorage.a is
                // not called for that item; any other result, success or failure, reaches that
                // call.
                if (!result.isSuccess() && result.getException() instanceof com.pushwoosh.internal.network.b) {
                    return;
                }
                requestStorage.a(request.a());
            });
        }
    }
}
