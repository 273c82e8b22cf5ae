package com.ironsource.adqualitysdk.sdk.internal;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.Map;

public final class DefaultConfig extends AbstractConfig {

    // Rolling counters that drive the opaque branch checks in each method.
    private static int sCursor;
    private static int sPhase = 1;
    private static int sShift = 36;

    public DefaultConfig(String name) {
        super(name);
    }

    @Override
    public final String getName() {
        int next = sCursor + 33;
        sPhase = next % 128;
        String name = decryptString(false, "\uffff\b\ufffb\ufffc\u0006\uffff\ufffe", 106 - View.MeasureSpec.getSize(0), 6 - (ExpandableListView.getPackedPositionForChild(0, 0) > 0L ? 1 : (ExpandableListView.getPackedPositionForChild(0, 0) == 0L ? 0 : -1)), 7 - KeyEvent.getDeadChar(0, 0)).intern();
        int after = sCursor + 35;
        sPhase = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return name;
    }

    @Override
    final Class resolveClass(String fullClassName) {
        int next = sCursor + 23;
        int phase = next % 128;
        sPhase = phase;
        if (next % 2 == 0) {
            int i = 24 / 0;
        }
        phase += 65;
        sCursor = phase % 128;
        if (phase % 2 != 0) {
            throw null;
        }
        return null;
    }

    @Override
    final Map<String, AbstractConfig.Entry> getEntries() {
        HashMap<String, AbstractConfig.Entry> map = new HashMap<>();
        int next = sPhase + 55;
        sCursor = next % 128;
        if (next % 2 != 0) {
            int i = 84 / 0;
        }
        return map;
    }

    @Override
    public final boolean isReady() {
        int next = sPhase + 43;
        sCursor = next % 128;
        return true;
    }

    @Override
    public final boolean isActive() {
        int phase = sPhase;
        int first = phase + 31;
        sCursor = first % 128;
        int second = phase + 53;
        sCursor = second % 128;
        if (second % 2 != 0) {
            throw null;
        }
        return true;
    }

    // Decodes an obfuscated string: shifts every char, rotates the array left, then optionally reverses it.
    private static String decryptString(boolean exceptionTypeLen, String exceptionType, int shiftModifier, int arrayLen, int shift) {
        char[] chars = (char[]) (exceptionType != null ? exceptionType.toCharArray() : exceptionType);
        synchronized (DecryptionState.sLock) {
            char[] chars2 = new char[arrayLen];
            DecryptionState.sIndex = 0;
            while (DecryptionState.sIndex < arrayLen) {
                DecryptionState.sCurrent = chars[DecryptionState.sIndex];
                chars2[DecryptionState.sIndex] = (char) (DecryptionState.sCurrent + shiftModifier);
                chars2[DecryptionState.sIndex] = (char) (chars2[DecryptionState.sIndex] - sShift);
                DecryptionState.sIndex++;
            }
            if (shift > 0) {
                DecryptionState.sShift = shift;
                char[] chars3 = new char[arrayLen];
                System.arraycopy(chars2, 0, chars3, 0, arrayLen);
                System.arraycopy(chars3, 0, chars2, arrayLen - DecryptionState.sShift, DecryptionState.sShift);
                System.arraycopy(chars3, DecryptionState.sShift, chars2, 0, arrayLen - DecryptionState.sShift);
            }
            if (exceptionTypeLen) {
                char[] chars4 = new char[arrayLen];
                DecryptionState.sIndex = 0;
                while (DecryptionState.sIndex < arrayLen) {
                    chars4[DecryptionState.sIndex] = chars2[(arrayLen - DecryptionState.sIndex) - 1];
                    DecryptionState.sIndex++;
                }
                chars2 = chars4;
            }
            return new String(chars2);
        }
    }
}
