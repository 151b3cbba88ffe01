/*
 * Stand-in for the push SDK's in-app resource, as far as the app's code calls it: its key a() and
 * its version d().
 */
package com.pushwoosh.inapp.d.b;

public class b {

    private final String key;
    private final long version;

    public b(String key, long version) {
        this.key = key;
        this.version = version;
    }

    public String a() {
        return key;
    }

    public long d() {
        return version;
    }
}
