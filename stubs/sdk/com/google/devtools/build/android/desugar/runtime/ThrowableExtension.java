/*
 * Stand-in for the desugar runtime's ThrowableExtension (not served): printStackTrace prints the
 * trace to standard error.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
