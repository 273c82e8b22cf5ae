package com.qualazo.android.sdk.listener;

/**
 * Receives the customer-service feedback read state: 1 unread, 0 nothing new or failure.
 */
public interface BBTFeedbackListener {
    void getFeedbackStateFinish(int state);
}
