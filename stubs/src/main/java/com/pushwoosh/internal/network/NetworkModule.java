/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served): the SDK's request sender.
 */
package com.pushwoosh.internal.network;

public class NetworkModule {
    private static final RequestManager REQUEST_MANAGER = new RequestManager();

    public static RequestManager getRequestManager() {
        return REQUEST_MANAGER;
    }
}
