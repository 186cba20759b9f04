package com.nordelor.tec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread, or on one background thread with the result handed back on the
 * main thread.
 */
public final class ThreadUtils {
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Tasks run one after another, in the order they were given.
     */
    public static <T> void executeBySingle(Task<T> task) {
        SINGLE.execute(task);
    }

    public abstract static class Task<T> implements Runnable {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            try {
                T result = doInBackground();
                runOnUiThread(() -> onSuccess(result));
            } catch (Throwable t) {
                runOnUiThread(() -> onFail(t));
            }
        }
    }
}
