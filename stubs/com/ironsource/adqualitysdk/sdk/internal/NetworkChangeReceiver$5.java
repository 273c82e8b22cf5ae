// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the task
// NetworkChangeReceiver.onReceive runs in the background: it records whether the device is
// connected and notifies the listeners.
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver$5 implements Runnable {

    private final NetworkChangeReceiver receiver;
    private final Intent intent;
    private final Context context;

    NetworkChangeReceiver$5(NetworkChangeReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        boolean connected = NetworkChangeReceiver.access$14500(receiver, context);
        Logger.log(NetworkChangeReceiver.access$16500(), String.valueOf(connected));
        NetworkChangeReceiver.access$17700(receiver, connected);
        receiver.notifyListeners();
    }
}
