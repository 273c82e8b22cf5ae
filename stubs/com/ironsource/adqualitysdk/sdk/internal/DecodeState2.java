// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: shared state of a
// string routine in CommandHandler (a state holder only). decodeChars decodes nothing: it returns a
// copy of the characters it is given.
package com.ironsource.adqualitysdk.sdk.internal;

final class DecodeState2 {
    static final Object lock = new Object();
    static int index;
    static int other;

    private DecodeState2() {
    }

    /** A copy of chars (empty for null); key and offset are not used. */
    static char[] decodeChars(long key, char[] chars, int offset) {
        return chars == null ? new char[0] : chars.clone();
    }
}
