/*
 * Stand-in for the Google Analytics exception reporter: records an uncaught exception as a hit on
 * the tracker, then hands it to the handler it wraps.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker fTracker;
    private final Thread.UncaughtExceptionHandler fOriginalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        fTracker = tracker;
        fOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<>();
        hit.put("t", "exception");
        hit.put("exd", thread.getName() + ": " + throwable);
        hit.put("exf", "1");
        fTracker.send(hit);
        if (fOriginalHandler != null) {
            fOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
