package com.pushwoosh.inapp.d;

import android.support.annotation.WorkerThread;

import com.pushwoosh.inapp.d.b.b;

import java.io.File;

class b_2 {

    private final com.pushwoosh.inapp.e.d a;
    private final com.pushwoosh.inapp.e.c b;

    b_2(com.pushwoosh.inapp.e.d repository, com.pushwoosh.inapp.e.c fileStore) {
        this.a = repository;
        this.b = fileStore;
    }

    /**
     * Returns true only when an entry for resource.a() is found, its d() matches the given
     * resource's d(), and the file for the same key exists. Every other case gives false.
     */
    @WorkerThread
    public boolean a(b resource) {
        boolean result = false;

        b tmpResource =
                this.a.a(resource.a());
        File tmpFile = this.b.c(resource.a());
        if (tmpResource != null) {
            if (tmpResource.d() == resource.d()) {
                if (tmpFile != null && tmpFile.exists()) {
                    result = true;
                }

            }
        }

        return result;
    }

}
