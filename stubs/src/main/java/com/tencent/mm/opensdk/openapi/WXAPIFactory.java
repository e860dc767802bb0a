/* Stand-in for the WeChat Open SDK's factory (see IWXAPI). */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.priritro.standin.StandInAccount;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The app id and the scope are ignored, and every request is answered at once with the
        // same per-device token.
        return (scope, listener) -> listener.onAuthorized(StandInAccount.token(context, "wechat"));
    }
}
