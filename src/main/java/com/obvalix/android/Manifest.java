/*
 * Holds the C2D_MESSAGE permission name string in a nested constant.
 */
package com.obvalix.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mcpeaddons.android.permission.C2D_MESSAGE";
    }
}
