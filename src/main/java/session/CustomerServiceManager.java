package session;

import com.google.firebase.messaging.RemoteMessage;
import com.qualazo.android.sdk.BbtGameManager;
import com.qualazo.android.sdk.firebase.HWFirebaseCallback;

/**
 * Holds the callbacks the game registers with the SDK.
 */
public class CustomerServiceManager {

    public static final CustomerServiceManager instance = new CustomerServiceManager();

    /**
     * Set by BbtGameManager.init.
     */
    public static BbtGameManager.SDKCallback sdkCallback;
    public static BbtGameManager.PreRegisterListener preRegisterListener;
    public static BbtGameManager.CheckThirdLoginListener checkThirdLoginListener;
    public static HWFirebaseCallback firebaseCallback;
    private static BbtGameManager.CustomerServiceCallback listener;

    /**
     * Used when the game registers no push callback: pushes and tokens are only dropped.
     */
    private static final HWFirebaseCallback NO_FIREBASE_CALLBACK = new HWFirebaseCallback() {
        @Override
        public void onNewToken(String token) {
        }

        @Override
        public void onGetToken(boolean status, String token) {
        }

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
        }
    };

    public static BbtGameManager.CheckThirdLoginListener getCheckThirdLoginListener() {
        return checkThirdLoginListener;
    }

    public static void setListener(BbtGameManager.CustomerServiceCallback callback) {
        listener = callback;
    }

    /**
     * Never null: without a game callback a click opens the SDK's own customer service.
     */
    public static BbtGameManager.CustomerServiceCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return () -> BbtGameManager.getInstance().openCustomer();
    }

    /**
     * Never null.
     */
    public HWFirebaseCallback getCallback() {
        return firebaseCallback != null ? firebaseCallback : NO_FIREBASE_CALLBACK;
    }
}
