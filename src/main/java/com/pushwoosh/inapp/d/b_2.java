/*
 * Reports whether a resource is already held locally. Its key resource.a() is used to look up a
 * stored record in the repository and a file in the file store. The result is true only when a
 * record exists, its d() equals the incoming resource's d(), and the file is non-null and exists
 * on disk.
 */
package com.pushwoosh.inapp.d;

import android.support.annotation.WorkerThread;

import com.pushwoosh.inapp.d.b.b;
import com.pushwoosh.inapp.e.c;
import com.pushwoosh.inapp.e.d;

import java.io.File;

class b_2 {

    private final d repository;
    private final c fileStore;

    b_2(d repository, c fileStore) {
        this.repository = repository;
        this.fileStore = fileStore;
    }

    /**
     * Marked for worker threads, as both lookups and the exists() check may touch storage.
     */
    @WorkerThread
    public boolean a(b resource) {
        boolean result = false;

        b storedResource = repository.a(resource.a());
        File file = fileStore.c(resource.a());
        if (storedResource != null) {
            if (storedResource.d() == resource.d()) {
                if (file != null && file.exists()) {
                    result = true;
                }

            }
        }

        return result;
    }

}
