// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: shared state of the
// string routines in BroadcastManagerProxy and SdkConfig (a state holder only).
package com.ironsource.adqualitysdk.sdk.internal;

final class DecoderState {
    static final Object lock = new Object();
    static int index;
    static char value;

    private DecoderState() {
    }
}
