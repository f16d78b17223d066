package com.telvevel.msigdragondashboard2;

import android.app.Activity;
import android.util.Log;

/**
 * Uncaught-exception handler each screen installs: it logs the exception with its stack trace and
 * finishes that screen. The process is left running.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ExceptionHandler", activity.getClass().getSimpleName() + " on " + thread.getName(), ex);
        activity.finish();
    }
}
