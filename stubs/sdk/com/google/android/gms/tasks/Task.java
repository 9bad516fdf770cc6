// Stand-in for Play services' Task: an operation's outcome, handed to listeners on the main
// thread once known. The stand-ins only ever make tasks that are already complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The listener runs on the main thread after this call returns, and only if the task
     * succeeded and the activity is not finishing by then.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            post(activity, () -> listener.onSuccess(result));
        }
        return this;
    }

    /** Like addOnSuccessListener, for a failed task. */
    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            post(activity, () -> listener.onFailure(exception));
        }
        return this;
    }

    private static void post(Activity activity, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                call.run();
            }
        });
    }
}
