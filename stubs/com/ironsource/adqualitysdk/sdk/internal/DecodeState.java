// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: shared state of the
// string routine in NetworkChangeReceiver (a state holder only).
package com.ironsource.adqualitysdk.sdk.internal;

final class DecodeState {
    static final Object lock = new Object();
    static int key;
    static int index;

    private DecodeState() {
    }
}
