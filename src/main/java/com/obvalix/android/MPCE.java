/*
 * Holds app-wide constants: a license key, the premium product ID, a YouTube key, two ad IDs and
 * AD_SHOW_COUNT, all static so any class can read them.
 */
package com.obvalix.android;

public class MPCE {
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    // the app's product ID for purchasing a "premium upgrade"
    public static final String PRODUCT_ID = "com.mcpeaddons.unlockall";

    public static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

    public static final String FB_INTERSTRATIAL_AD_ID = "YOUR_FB_INTERSTITIAL_AD_ID";

    public static final String FB_NATIVE_AD_ID = "YOUR_FB_NATIVE_AD_ID";

    public static final int AD_SHOW_COUNT = 3;

}
