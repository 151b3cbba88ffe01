/*
 * What Android, the app's host, gives the app on a phone, given here under Robolectric for the
 * tests and the start: the stand-in server at the address of the app's setting api_base_url, the
 * store's billing service (the stand-in, answering unpaid) for the app's bindService, and Retrofit
 * callbacks on the main looper.
 */
package com.obvalix.standin;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.obvalix.android.MPCE;
import com.obvalix.android.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class StandInHost {

    public static final String PRICE = "$1.99";

    private StandInHost() {
    }

    /**
     * Readies the host before the app's first screen starts; returns the billing service the app
     * will bind.
     */
    public static StandInBillingService prepare() throws IOException {
        // Retrofit takes the runtime for Android, and so calls back on the main looper, only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start(app.getString(R.string.api_base_url));
        StandInBillingService billing = new StandInBillingService(Collections.singletonMap(MPCE.PRODUCT_ID, PRICE));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing);
        return billing;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most; answers whether it
     * held.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
