// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. API: FirebaseMessaging.getInstance()
// .getToken() -> Task<String> (completed at once with this process's registration token).
// Tests: static `token` (null until first asked; a test may set it), `getTokenCalls` counts
// getToken() calls. No network.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Hands out this device's registration token. Without the Firebase service the token is made
 * here, once per process.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The current registration token; null until the first getToken(). */
    public static String token;
    /** How many times getToken() was called. */
    public static int getTokenCalls;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The registration token, made on first use. */
    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            getTokenCalls++;
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":APA91b"
                        + UUID.randomUUID().toString().replace("-", "");
            }
            return Task.forResult(token);
        }
    }
}
