/*
 * Stand-in for the push SDK's file store of in-app resources: c(key) gives the File that holds the
 * resource of that key, under the store's folder, whether or not it exists yet.
 */
package com.pushwoosh.inapp.e;

import java.io.File;

public class c {

    private final File folder;

    public c(File folder) {
        this.folder = folder;
    }

    public File c(String key) {
        return new File(folder, key);
    }
}
