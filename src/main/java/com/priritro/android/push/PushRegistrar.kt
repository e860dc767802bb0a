/*
 * Links the push SDK to the app's user. registerUser asks for pushes first and then sets the user
 * id as its decimal string. unregisterUser stops pushes and sets no id.
 */
package com.priritro.android.push

import android.content.Context
import com.pushwoosh.Pushwoosh

/**
 * Registers this device for pushes and links it to the logged-in user.
 */
object PushRegistrar {
    @JvmStatic
    fun registerUser(context: Context, userId: Long) {
        Pushwoosh.getInstance().registerForPushNotifications()
        Pushwoosh.getInstance().setUserId(userId.toString())
    }

    @JvmStatic
    fun unregisterUser(context: Context) {
        Pushwoosh.getInstance().unregisterForPushNotifications()
    }
}
