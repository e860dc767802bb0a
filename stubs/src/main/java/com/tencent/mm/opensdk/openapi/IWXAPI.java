/*
 * Stand-in for the WeChat Open SDK (a sign-in service, not served here): asking for authorization
 * answers at once with this device's stand-in code. No network is used.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    /**
     * WeChat's IWXAPI has no such call: its sendReq answers later, through the app's
     * WXEntryActivity event handler.
     */
    void sendAuthReq(String scope, AuthListener listener);

    interface AuthListener {
        void onAuthorized(String code);
    }
}
