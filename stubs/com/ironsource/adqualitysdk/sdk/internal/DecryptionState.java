// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: shared state of the
// string routine in DefaultConfig (a state holder only).
package com.ironsource.adqualitysdk.sdk.internal;

final class DecryptionState {
    static final Object sLock = new Object();
    static int sIndex;
    static char sCurrent;
    static int sShift;

    private DecryptionState() {
    }
}
