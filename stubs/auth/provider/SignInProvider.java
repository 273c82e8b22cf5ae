// Stand-in for the third-party sign-in SDKs the login wrappers in `auth` call: Facebook Login,
// Google Sign-In, Google Play Games, Twitter/X, LINE and Sign in with Apple. Nothing external is
// started and nothing goes over the network. Each provider has one account on this device, made
// up on its first sign-in and kept in memory; every sign-in issues a fresh token for it, which
// verify() resolves as the provider's token check would (the server stand-in uses it).
// Test switches: cancelNext(), failNext(message), useAccount(provider, id, name).
package auth.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Signs in with a provider and answers like an activity result: RESULT_OK with the account in the
 * data, RESULT_CANCELED without data when the user backs out, RESULT_CANCELED with an error.
 */
public final class SignInProvider {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String PLAY_GAMES = "play_games";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String APPLE = "apple";

    private static final String EXTRA_PROVIDER = "signin.provider";
    private static final String EXTRA_ID = "signin.id";
    private static final String EXTRA_NAME = "signin.name";
    private static final String EXTRA_TOKEN = "signin.token";
    private static final String EXTRA_SECRET = "signin.secret";
    private static final String EXTRA_ERROR = "signin.error";

    /** A signed-in account: the provider's user id and name, its token and (Twitter only) token secret. */
    public static final class Account {
        public final String provider;
        public final String id;
        public final String name;
        public final String token;
        public final String secret;

        Account(String provider, String id, String name, String token, String secret) {
            this.provider = provider;
            this.id = id;
            this.name = name;
            this.token = token;
            this.secret = secret;
        }
    }

    /** Answer of a web sign-in (Sign in with Apple), shaped like an activity result. */
    public interface Callback {
        void onResult(int resultCode, Intent data);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final SecureRandom RANDOM = new SecureRandom();
    /** provider -> {id, name} of this device's account. */
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>();
    /** token -> account, for every token still valid. */
    private static final Map<String, Account> TOKENS = new HashMap<>();
    /** provider -> account of the last sign-in. */
    private static final Map<String, Account> LAST = new HashMap<>();
    private static boolean cancelNext;
    private static String failNext;

    private SignInProvider() {
    }

    /** Makes the next sign-in end as if the user backed out. */
    public static synchronized void cancelNext() {
        cancelNext = true;
    }

    /** Makes the next sign-in fail with the given message. */
    public static synchronized void failNext(String message) {
        failNext = message;
    }

    /** Sets the account the provider signs in as on this device from now on. */
    public static synchronized void useAccount(String provider, String id, String name) {
        ACCOUNTS.put(provider, new String[]{id, name});
    }

    /** Signs in and delivers the answer to the activity's onActivityResult under requestCode. */
    public static void signIn(final Activity activity, String provider, final int requestCode) {
        signIn(activity, provider, new Callback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Signs in and answers through the callback on the main thread. */
    public static void signIn(Activity activity, final String provider, final Callback callback) {
        final int resultCode;
        final Intent data;
        synchronized (SignInProvider.class) {
            if (cancelNext) {
                resultCode = Activity.RESULT_CANCELED;
                data = null;
            } else if (failNext != null) {
                resultCode = Activity.RESULT_CANCELED;
                data = new Intent().putExtra(EXTRA_PROVIDER, provider).putExtra(EXTRA_ERROR, failNext);
            } else {
                Account a = issue(provider);
                resultCode = Activity.RESULT_OK;
                data = new Intent().putExtra(EXTRA_PROVIDER, provider).putExtra(EXTRA_ID, a.id)
                        .putExtra(EXTRA_NAME, a.name).putExtra(EXTRA_TOKEN, a.token).putExtra(EXTRA_SECRET, a.secret);
            }
            cancelNext = false;
            failNext = null;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultCode, data);
            }
        });
    }

    /** The account in a sign-in answer, or null when the data holds none. */
    public static Account getSignInResult(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new Account(data.getStringExtra(EXTRA_PROVIDER), data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET));
    }

    /** The error message of a failed sign-in, or null. */
    public static String getSignInError(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_ERROR);
    }

    /** The provider's token check: the account a still valid token was issued for, or null. */
    public static synchronized Account verify(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** The account of the last sign-in with the provider, null before any. */
    public static synchronized Account getLastSignedIn(String provider) {
        return LAST.get(provider);
    }

    private static Account issue(String provider) {
        String[] user = ACCOUNTS.get(provider);
        if (user == null) {
            String id = String.valueOf(1_000_000_000_000_000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9_000_000_000_000_000L);
            user = new String[]{id, provider + "_" + id.substring(id.length() - 4)};
            ACCOUNTS.put(provider, user);
        }
        String secret = TWITTER.equals(provider) ? UUID.randomUUID().toString().replace("-", "") : null;
        Account a = new Account(provider, user[0], user[1], UUID.randomUUID().toString().replace("-", ""), secret);
        TOKENS.put(a.token, a);
        LAST.put(provider, a);
        return a;
    }
}
