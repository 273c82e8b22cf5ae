// Stand-in for Google Play services Tasks' OnCompleteListener. API: onComplete(Task<T>).
package com.google.android.gms.tasks;

/**
 * Called with a task once it has completed.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
