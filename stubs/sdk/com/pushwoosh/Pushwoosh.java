/*
 * Stand-in for the push service SDK's entry point: the served com.pushwoosh:pushwoosh (4.12.2 at
 * most) has no such class, and the push service can't be had here. It only counts the
 * registrations the app asks for; no push ever arrives.
 */
package com.pushwoosh;

public class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private int registrationRequests;

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications() {
        registrationRequests++;
    }

    public int getRegistrationRequests() {
        return registrationRequests;
    }
}
