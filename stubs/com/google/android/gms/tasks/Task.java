// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task), as the Firebase
// stand-ins hand out results. API: isSuccessful(), getResult(),
// addOnCompleteListener(OnCompleteListener<T>) -- the task is already complete when it is handed
// out, and the listener is called at once on the caller's thread.
package com.google.android.gms.tasks;

/**
 * A result that is already known.
 */
public class Task<TResult> {

    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    /** A task that succeeded with the given value. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    /** Calls the listener with this (complete) task. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
