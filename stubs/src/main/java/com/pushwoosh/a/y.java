/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served), under the name the app calls: d() is the SDK's request
 * storage.
 */
package com.pushwoosh.a;

import com.pushwoosh.internal.network.h_2;

public class y {
    private static final h_2 STORAGE = new h_2();

    public static h_2 d() {
        return STORAGE;
    }
}
