/*
 * Stand-in for the push SDK's store of in-app resources: a(key) gives the stored resource of that
 * key, or null.
 */
package com.pushwoosh.inapp.e;

import com.pushwoosh.inapp.d.b.b;

import java.util.HashMap;
import java.util.Map;

public class d {

    private final Map<String, b> resources = new HashMap<>();

    public d(b... stored) {
        for (b resource : stored) {
            resources.put(resource.a(), resource);
        }
    }

    public b a(String key) {
        return resources.get(key);
    }
}
