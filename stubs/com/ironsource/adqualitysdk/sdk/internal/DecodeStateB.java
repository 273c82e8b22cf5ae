// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: shared state of a
// string routine in CommandHandler (a state holder only).
package com.ironsource.adqualitysdk.sdk.internal;

final class DecodeStateB {
    static final Object lock = new Object();
    static int length;
    static int index;

    private DecodeStateB() {
    }
}
