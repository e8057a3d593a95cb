package com.fenroza.app;

import android.content.Context;

import java.util.Collections;

/**
 * The uncaught-exception handler SplashActivity installs: it sends the crash to the tracker, then
 * hands it to the handler that was the default before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final AppComponent tracker;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashReporter(AppComponent tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (tracker != null) {
            tracker.send(Collections.singletonMap("&exd", thread.getName() + ": " + error));
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
