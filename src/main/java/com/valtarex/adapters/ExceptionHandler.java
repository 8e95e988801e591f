/*
 * Keeps one handler as the process default: it records which screen last called Set and chains to
 * whatever default handler existed before the first call.
 */
package com.valtarex.adapters;

import android.app.Activity;
import android.util.Log;

/**
 * Uncaught-exception handler installed by a screen in onCreate. It logs the crash with the
 * screen's name and then hands it on to the handler that was in place before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private String screen;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void Set(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Reusing an installed instance keeps repeated calls from wrapping handlers inside each
        // other; only the screen name changes.
        ExceptionHandler handler = (current instanceof ExceptionHandler) ? (ExceptionHandler) current : new ExceptionHandler(current);
        handler.screen = activity.getClass().getSimpleName();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ExceptionHandler", "Uncaught exception in " + screen, ex);
        // With no earlier handler the crash is only logged.
        if (previous != null) previous.uncaughtException(thread, ex);
    }
}
