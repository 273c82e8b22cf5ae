package com.qualazo.android.sdk.listener;

/**
 * Told when the rating flow ends: 1 the store page was opened, 0 no rating asked, 2 no store app.
 */
public interface MarkingListener {
    void markingFinish(int result);
}
