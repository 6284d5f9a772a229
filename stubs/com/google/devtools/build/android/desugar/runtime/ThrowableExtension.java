// Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension (runtime helper
// emitted by Android's desugar tool, not a library here). The app calls only printStackTrace.
package com.google.devtools.build.android.desugar.runtime;

/** Plain JDK behaviour. */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
