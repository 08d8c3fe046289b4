/*
 * Stand-in for the crash-report service's client (com.nullwire.trace.ExceptionHandler), which no
 * registry serves. It installs an uncaught-exception handler that logs the trace and hands the
 * exception on to the handler that was there before; it sends nothing to the given URL.
 */
package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

public class ExceptionHandler {

    public static void register(Context context, final String url) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("ExceptionHandler", "Uncaught exception in " + thread.getName(), ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
