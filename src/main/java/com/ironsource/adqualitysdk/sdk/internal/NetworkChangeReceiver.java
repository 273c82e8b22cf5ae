/*
 * Listens for one system broadcast and, on each delivery, hands the intent and context to a
 * NetworkChangeReceiver$5 task run through TaskRunner.execute. The constructor registers the
 * receiver on the application context and unregister() removes it, so the two must be paired on
 * one instance. Listeners live in a set guarded by this object's monitor; notifyListeners() calls
 * each listener's onNetworkChange() on a snapshot taken under that lock. isConnected() asks
 * ConnectivityManager for the active network, and the registered flag is written only through
 * access$17700 and read through isRegistered().
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    // Counters that drive the control-flow checks in every method.
    static int syntheticRequired = 0;
    static int fieldName = 1;
    // XOR key used by decode().
    private static long closingParen;
    /**
     * Tag passed to every Logger call in this class, decoded once during class initialisation.
     */
    static String logTag;
    /**
     * Kept so that unregister() calls unregisterReceiver on the same context that registerReceiver
     * used in the constructor.
     */
    private Context applicationContext;
    /**
     * Changed only via setRegistered and read via isRegistered; both synchronize on this, so
     * writes from one thread are seen by readers on another.
     */
    private boolean registered = false;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once.
     */
    private Set<NetworkListener> listeners = new HashSet<>();

    static {
        // Must precede the decode call below, because decode reads closingParen.
        initSeed();
        // MeasureSpec.getMode(0) masks 0 and yields 0, so the key here is 15473.
        logTag = decode("", View.MeasureSpec.getMode(0) + 15473).intern();
        int i = syntheticRequired + 17;
        fieldName = i % 128;
        if ((i % 2 == 0 ? 80 : 77) != 77) {
            throw null;
        }
    }

    /**
     * Lets code outside this class reach the private static isConnected check.
     */
    static boolean access$14500(NetworkChangeReceiver receiver, Context context) {
        int i = fieldName + 99;
        syntheticRequired = i % 128;
        boolean z;
        if ((i % 2 != 0 ? 60 : 79) != 60) {
            z = isConnected(context);
        } else {
            z = isConnected(context);
            int i1 = 99 / 0;
        }
        int i1 = fieldName + 107;
        syntheticRequired = i1 % 128;
        int i2 = i1 % 2;
        return z;
    }

    /**
     * Gives code outside this class read access to logTag.
     */
    static String access$16500() {
        int i = syntheticRequired + 61;
        fieldName = i % 128;
        if ((i % 2 == 0 ? 6 : 62) != 62) {
            throw null;
        }
        return logTag;
    }

    /**
     * Gives code outside this class the private, synchronized setRegistered.
     */
    static void access$17700(NetworkChangeReceiver receiver, boolean z) {
        int i = syntheticRequired + 93;
        fieldName = i % 128;
        int i1 = i % 2 == 0 ? 62 : 42;
        receiver.setRegistered(z);
        if (i1 == 62) {
            throw null;
        }
        int i2 = syntheticRequired + 115;
        fieldName = i2 % 128;
        if ((i2 % 2 == 0 ? 1 : 0) != 0) {
            ((NetworkChangeReceiver) null).superHashCode();
            throw null;
        }
    }

    public NetworkChangeReceiver(Context context) {
        // The application context outlives any activity context passed in, so the registration is
        // not tied to a short-lived component.
        this.applicationContext = context.getApplicationContext();
        Logger.log(logTag, decode("", (Process.getThreadPriority(0) + 20 >> 6) + 35969).intern());
        IntentFilter filter = new IntentFilter();
        float complexToFloat = TypedValue.complexToFloat(0);
        // complexToFloat(0) is 0.0f, so the comparison yields 0 and the key is 28789.
        filter.addAction(decode("", (complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1)) + 28789).intern());
        // Registration happens immediately, so a constructed instance is live until unregister()
        // is called; the registered flag is not changed here.
        this.applicationContext.registerReceiver(this, filter);
    }

    /**
     * Does not touch the registered flag; calling it a second time makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    public final void unregister() {
        int i = fieldName + 109;
        syntheticRequired = i % 128;
        int i1 = i % 2;
        this.applicationContext.unregisterReceiver(this);
        int i2 = fieldName + 105;
        syntheticRequired = i2 % 128;
        if ((i2 % 2 != 0 ? 33 : 31) != 33) {
            return;
        }
        int i3 = 26 / 0;
    }

    /**
     * Synchronized on the same monitor as copyListeners, so a listener added during a notification
     * is seen only by the next snapshot.
     */
    public final synchronized void addListener(NetworkListener listener) {
        int i = fieldName + 79;
        syntheticRequired = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 1) {
            this.listeners.add(listener);
            int i1 = syntheticRequired + 5;
            fieldName = i1 % 128;
            if ((i1 % 2 == 0 ? 25 : 61) != 61) {
                try {
                    int i2 = 16 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        this.listeners.add(listener);
        try {
            ((NetworkChangeReceiver) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Removing a listener that is not present leaves the set unchanged.
     */
    public final synchronized void removeListener(NetworkListener listener) {
        int i = fieldName + 29;
        syntheticRequired = i % 128;
        int i1 = i % 2;
        this.listeners.remove(listener);
        int i2 = fieldName + 25;
        syntheticRequired = i2 % 128;
        if ((i2 % 2 != 0 ? 57 : 10) == 10) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Copies the set while holding the lock, so callers can iterate and call listeners without the
     * lock; a listener may then add or remove listeners from inside its callback without a
     * ConcurrentModificationException.
     */
    private synchronized Set<NetworkListener> copyListeners() {
        HashSet<NetworkListener> set = new HashSet<>(listeners);
        int i = fieldName + 109;
        syntheticRequired = i % 128;
        int i1 = i % 2;
        return set;
    }

    /**
     * Order follows HashSet iteration, not insertion; with no listeners nothing is called, and an
     * exception from one listener stops the rest of the loop.
     */
    public final void notifyListeners() {
        Iterator<NetworkListener> iterator = this.copyListeners().iterator();
        int i = fieldName + 3;
        syntheticRequired = i % 128;
        int i1 = i % 2;
        while ((iterator.hasNext() ? 97 : 79) == 97) {
            int i2 = syntheticRequired + 55;
            fieldName = i2 % 128;
            if ((i2 % 2 == 0 ? 96 : 93) != 96) {
                iterator.next().onNetworkChange();
                continue;
            }
            iterator.next().onNetworkChange();
            int i3 = 25 / 0;
        }
        int i2 = fieldName + 25;
        syntheticRequired = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Walks a fresh snapshot of the listeners without calling any method on them.
     */
    public final void visitListeners() {
        int i = fieldName + 19;
        syntheticRequired = i % 128;
        if ((i % 2 != 0 ? 1 : 0) == 1) {
            this.copyListeners().iterator();
            ((NetworkChangeReceiver) null).superHashCode();
            throw null;
        }
        Iterator<NetworkListener> iterator = this.copyListeners().iterator();
        int i1 = syntheticRequired + 69;
        fieldName = i1 % 128;
        int i2 = i1 % 2;
        while ((iterator.hasNext() ? 83 : 46) != 46) {
            iterator.next();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // onReceive returns as soon as the task is queued; the intent and context travel with the
        // task.
        TaskRunner.execute(new NetworkChangeReceiver$5(this, intent, context));
        int i = syntheticRequired + 19;
        fieldName = i % 128;
        if ((i % 2 == 0 ? 0 : 1) != 1) {
            throw null;
        }
    }

    /**
     * Synchronized so the value matches the last setRegistered write from any thread.
     */
    public final synchronized boolean isRegistered() {
        int i = syntheticRequired;
        int i1 = i + 103;
        fieldName = i1 % 128;
        int i2 = i1 % 2;
        boolean z = registered;
        int i3 = i + 89;
        fieldName = i3 % 128;
        int i4 = i3 % 2;
        return z;
    }

    private synchronized void setRegistered(boolean value) {
        int i = fieldName;
        int i1 = i + 73;
        syntheticRequired = i1 % 128;
        int i2 = i1 % 2;
        registered = value;
        int i3 = i + 19;
        syntheticRequired = i3 % 128;
        if ((i3 % 2 != 0 ? 32 : 38) != 38) {
            try {
                int i4 = 50 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns true only when an active NetworkInfo exists and reports isConnected(); a null
     * context or no active network gives false.
     */
    private static boolean isConnected(Context context) {
        int i = fieldName + 31;
        syntheticRequired = i % 128;
        int i1 = i % 2;
        NetworkInfo info = getActiveNetworkInfo2(context);
        if ((info != null ? 32 : 68) != 32 || !info.isConnected()) {
            int i2 = fieldName + 115;
            syntheticRequired = i2 % 128;
            int i3 = i2 % 2;
            return false;
        }
        // ImageFormat.getBitsPerPixel(0) is -1, so the two keys are 9199 and 16699; the network
        // type name sits between the two decoded pieces.
        Logger.info(logTag, new StringBuilder()
                .append(decode("", 9198 - ImageFormat.getBitsPerPixel(0)).intern())
                .append(info.getTypeName())
                .append(decode("", 16698 - ImageFormat.getBitsPerPixel(0)).intern())
                .toString());
        int i2 = fieldName + 31;
        syntheticRequired = i2 % 128;
        int i3 = i2 % 2;
        return true;
    }

    /**
     * A null context short-circuits to null before any system service lookup, which isConnected
     * treats as offline.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        int i = syntheticRequired;
        int i1 = i + 35;
        int i2 = i1 % 128;
        fieldName = i2;
        int i3 = i1 % 2;
        if ((context != null ? 0 : 1) != 0) {
            i += 113;
            fieldName = i % 128;
            if ((i % 2 == 0 ? 65 : 2) != 2) {
                ((NetworkChangeReceiver) null).superHashCode();
                throw null;
            }
            return null;
        }
        i2 += 47;
        syntheticRequired = i2 % 128;
        int i4 = i2 % 2;
        // getWindowTouchSlop() is far below 256, so shifting right by 8 gives 0 and the key is
        // 62459; getActiveNetworkInfo() may itself return null when no default network exists.
        return ((ConnectivityManager) context.getSystemService(decode("",
                (ViewConfiguration.getWindowTouchSlop() >> 8) + 62459).intern())).getActiveNetworkInfo();
    }

    // Decodes an obfuscated string constant by XOR with the index, the given key and the seed.
    private static String decode(String value, int key) {
        // Each output character is the input character XOR index*key XOR the seed, cast to char so
        // only the low 16 bits survive; at index 0 the index*key term is 0.
        char[] chars = (char[]) (value != null ? value.toCharArray() : value);
        String result;
        // DecodeState fields are shared static state, so the lock keeps concurrent decodes from
        // overwriting each other's index and key.
        synchronized (DecodeState.lock) {
            DecodeState.key = key;
            char[] decoded = new char[chars.length];
            DecodeState.index = 0;
            while (DecodeState.index < chars.length) {
                decoded[DecodeState.index] = (char) (int) (chars[DecodeState.index] ^ DecodeState.index * DecodeState.key ^ closingParen);
                DecodeState.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    /**
     * Called from the static initialiser before any decode, which every string in this class
     * depends on.
     */
    static void initSeed() {
        closingParen = -8861012980202999188L;
    }

    // Only ever called on a null receiver, which raises a NullPointerException.
    private int superHashCode() {
        return super.hashCode();
    }
}
