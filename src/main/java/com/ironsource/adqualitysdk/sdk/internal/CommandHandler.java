/*
 * Holds twelve string values on an instance and exposes them through one command entry point.
 * handleCommand receives a command name and parameters, decodes a set of constant names at call
 * time, matches the name first by hash and then by equality, and maps it to an index that picks a
 * setter, a getter or a JSON export. Setter commands take the first parameter as a String and the
 * call returns null, while getter commands return the stored field. Every accessor also advances
 * two static counters shared by all instances, so calls on any object move the same state.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields can be reached from outside only through handleCommand, because every field and
 * accessor here is private.
 */
public class CommandHandler extends AbstractCommand implements com.ironsource.adqualitysdk.sdk.internal.CommandInterface{

    /**
     * useFirstTable and useSecondTable choose which input decryptString reads; with both true as
     * initialised, the byte branch runs and the other two branches are not reached.
     */
    private static boolean useFirstTable = true;
    /**
     * stateCounter and stateIndex are shared by every instance and thread without locking; each
     * accessor adds a constant to one of them and stores the sum modulo 128, so both stay in
     * 0..127 (stateIndex starts at 0).
     */
    private static int stateCounter = 1;
    private static int stateIndex;
    /**
     * Checked only when useFirstTable is false; it then selects the char-array branch of
     * decryptString over the int-code branch.
     */
    private static boolean useSecondTable = true;
    /**
     * Subtracted from every table entry decryptString reads, after the lookup.
     */
    private static int tableOffset = 280;
    /**
     * decryptString indexes this table with each input value shifted by its offset argument, then
     * subtracts tableOffset from the entry it finds.
     */
    private static char[] charTable = {};
    /**
     * Passed to DecodeState2.decodeChars and also multiplied by each position in decryptWithKey's
     * XOR loop.
     */
    private static long key = 6757866249858676587L;

    /**
     * Nine of these twelve values are exported by toJson; label, hash and token are reachable only
     * through their getters.
     */
    private String label;
    private String token;
    private String hash;
    private String tag;
    private String title;
    private String name;
    private String category;
    private String signature;
    private String reason;
    private String target;
    private String source;
    private String kind;

    /**
     * From the initial state (stateIndex 0) the step is 47, so stateCounter becomes 47 and
     * stateIndex becomes (47 + 5) % 128 = 52.
     */
    private void setTitle(String title) {
        int step = stateIndex + 47;
        int counter = stateCounter = step % 128;
        int parity = step % 2;
        this.title = title;
        int nextStep = counter + 5;
        stateIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Continuing the trace with stateCounter 47: step is 164, stateIndex becomes 36, the step is
     * even so the field is read, and stateCounter becomes (36 + 67) % 128 = 103.
     */
    private String getTitle() {
        int step = stateCounter + 117;
        int index = step % 128;
        stateIndex = index;
        if (step % 2 != 0) {
            throw null;
        }
        String str = this.title;
        index += 67;
        stateCounter = index % 128;
        int parity = index % 2;
        return str;
    }

    /**
     * The field is assigned before the parity test on stateCounter + 111, so the new source is
     * already stored whichever branch follows.
     */
    private void setSource(String source) {
        int step = stateCounter + 111;
        stateIndex = step % 128;
        boolean odd = step % 2 != 0;
        this.source = source;
        if (odd) {
            throw null;
        }
    }

    /**
     * Both counter updates start from the same snapshot of stateIndex, so the second write to
     * stateCounter (index + 115) replaces the first (index + 97).
     */
    private String getSource() {
        int index = stateIndex;
        int step = index + 97;
        stateCounter = step % 128;
        int parity = step % 2;
        String str = this.source;
        int nextStep = index + 115;
        stateCounter = nextStep % 128;
        if (nextStep % 2 == 0) {
            throw null;
        }
        return str;
    }

    /**
     * Both updates derive from the saved stateIndex; for example stateIndex 52 first gives
     * stateCounter 73 and then (52 + 79) % 128 = 3, which is the value kept.
     */
    private void setKind(String kind) {
        int index = stateIndex;
        int step = index + 21;
        stateCounter = step % 128;
        int parity = step % 2;
        this.kind = kind;
        int nextStep = index + 79;
        stateCounter = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * The field is read only when stateCounter + 89 is even; the final stateIndex is the entry
     * value of stateCounter plus 61, modulo 128.
     */
    private String getKind() {
        int counter = stateCounter;
        int step = counter + 89;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            ((CommandHandler) null).superHashCode();
            throw null;
        }
        String str = this.kind;
        counter += 61;
        stateIndex = counter % 128;
        int parity = counter % 2;
        return str;
    }

    /**
     * stateIndex is set from stateCounter + 71, and stateCounter is then rebuilt from that new
     * stateIndex plus 55; stateCounter 1 gives stateIndex 72 and then stateCounter 127.
     */
    private void setLabel(String label) {
        int step = stateCounter + 71;
        int index = stateIndex = step % 128;
        int parity = step % 2;
        this.label = label;
        int nextStep = index + 55;
        stateCounter = nextStep % 128;
        if (nextStep % 2 == 0) {
            int crash = 60 / 0;
        }
    }

    /**
     * Declared to return Object, though it hands back the String field unchanged, which
     * handleCommand returns as is.
     */
    private Object getLabel() {
        int step = stateCounter + 61;
        int index = stateIndex = step % 128;
        int parity = step % 2;
        String str = this.label;
        int nextStep = index + 101;
        stateCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return str;
    }

    /**
     * After the field is stored, stateCounter is recomputed from the new stateIndex plus 71.
     */
    private void setTarget(String target) {
        int step = stateCounter + 87;
        int index = step % 128;
        stateIndex = index;
        boolean odd = step % 2 != 0;
        this.target = target;
        if (odd) {
            int crash = 94 / 0;
        }
        index += 71;
        stateCounter = index % 128;
        int parity = index % 2;
    }

    /**
     * Only stateCounter is written here, from stateIndex + 83 modulo 128.
     */
    private String getTarget() {
        int step = stateIndex + 83;
        stateCounter = step % 128;
        if (step % 2 == 0) {
            ((CommandHandler) null).superHashCode();
            throw null;
        }
        return this.target;
    }

    /**
     * Advances stateCounter from stateIndex + 27 and leaves stateIndex unchanged.
     */
    private void setReason(String reason) {
        int step = stateIndex + 27;
        stateCounter = step % 128;
        boolean even = step % 2 == 0;
        this.reason = reason;
        if (even) {
            throw null;
        }
    }

    /**
     * Both branches read the same field; the step stateIndex + 47 only chooses the branch and sets
     * stateCounter.
     */
    private String getReason() {
        int step = stateIndex + 47;
        stateCounter = step % 128;
        String str;
        if (step % 2 == 0) {
            str = this.reason;
            int crash = 4 / 0;
        } else {
            str = this.reason;
        }
        return str;
    }

    /**
     * From stateIndex 0 this sets stateCounter to 73 and then stateIndex to (73 + 23) % 128 = 96.
     */
    private void setSignature(String signature) {
        int step = stateIndex + 73;
        int counter = stateCounter = step % 128;
        int parity = step % 2;
        this.signature = signature;
        int nextStep = counter + 23;
        stateIndex = nextStep % 128;
        if (nextStep % 2 != 0) {
            throw null;
        }
    }

    /**
     * With stateIndex 96 the step is 141, so stateCounter becomes 13 and stateIndex becomes (13 +
     * 81) % 128 = 94.
     */
    private String getSignature() {
        int step = stateIndex + 45;
        int counter = stateCounter = step % 128;
        int parity = step % 2;
        String str = this.signature;
        int nextStep = counter + 81;
        stateIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return str;
    }

    /**
     * stateIndex is set from stateCounter + 25, and the field is stored before the parity test on
     * that step.
     */
    private void setCategory(String category) {
        int step = stateCounter + 25;
        stateIndex = step % 128;
        boolean odd = step % 2 != 0;
        this.category = category;
        if (odd) {
            int crash = 31 / 0;
        }
    }

    /**
     * Same snapshot pattern as getSource: the second write to stateCounter (index + 5) replaces
     * the first (index + 79).
     */
    private String getCategory() {
        int index = stateIndex;
        int step = index + 79;
        stateCounter = step % 128;
        int parity = step % 2;
        String str = this.category;
        int nextStep = index + 5;
        stateCounter = nextStep % 128;
        if (nextStep % 2 == 0) {
            int crash = 57 / 0;
        }
        return str;
    }

    /**
     * From stateIndex 0 this sets stateCounter to 93 and stateIndex to 108.
     */
    private void setName(String name) {
        int step = stateIndex + 93;
        int counter = stateCounter = step % 128;
        int parity = step % 2;
        this.name = name;
        int nextStep = counter + 15;
        stateIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * With stateIndex 108 the step is 185, so stateCounter becomes 57 and stateIndex becomes 70.
     */
    private String getName() {
        int step = stateIndex + 77;
        int counter = stateCounter = step % 128;
        int parity = step % 2;
        String str = this.name;
        int nextStep = counter + 13;
        stateIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return str;
    }

    /**
     * setTag writes only stateIndex, so a getTag called straight after it, with no call between,
     * sees the same stateCounter and therefore the same step and parity.
     */
    private void setTag(String tag) {
        int step = stateCounter + 31;
        stateIndex = step % 128;
        boolean odd = step % 2 != 0;
        this.tag = tag;
        if (odd) {
            throw null;
        }
    }

    /**
     * Uses the same step, stateCounter + 31, as setTag.
     */
    private String getTag() {
        int step = stateCounter + 31;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return this.tag;
    }

    /**
     * Both stateIndex writes derive from the saved stateCounter, so the kept value is stateCounter
     * + 3 modulo 128 and the +91 result is overwritten.
     */
    private void setHash(String hash) {
        int counter = stateCounter;
        int step = counter + 91;
        stateIndex = step % 128;
        int parity = step % 2;
        this.hash = hash;
        int nextStep = counter + 3;
        stateIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Declared as Object; both branches read the same field, and the parity of stateCounter + 121
     * only chooses which one runs.
     */
    private Object getHash() {
        int step = stateCounter + 121;
        stateIndex = step % 128;
        String str;
        if (step % 2 == 0) {
            str = this.hash;
        } else {
            str = this.hash;
            int crash = 50 / 0;
        }
        return str;
    }

    /**
     * Two chained steps: stateIndex comes from stateCounter + 55, then stateCounter from that
     * index + 73.
     */
    private void setToken(String token) {
        int step = stateCounter + 55;
        int index = step % 128;
        stateIndex = index;
        boolean odd = step % 2 != 0;
        this.token = token;
        if (odd) {
            throw null;
        }
        index += 73;
        stateCounter = index % 128;
        if (index % 2 == 0) {
            throw null;
        }
    }

    /**
     * The final stateIndex is the entry value of stateCounter plus 97, not a chain from the first
     * step.
     */
    private Object getToken() {
        int counter = stateCounter;
        int step = counter + 15;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        String str = this.token;
        counter += 97;
        stateIndex = counter % 128;
        int parity = counter % 2;
        return str;
    }

    /**
     * Builds a fresh object from nine fields with putOpt, which leaves out any key whose value is
     * null, so unset fields are absent rather than JSON null. If a put throws JSONException, the
     * object built so far is returned and the counter step below is skipped.
     */
    private JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt(JsonKeys.TITLE, this.title);
            jSONObject.putOpt(JsonKeys.SOURCE, this.source);
            jSONObject.putOpt(JsonKeys.KIND, this.kind);
            jSONObject.putOpt(JsonKeys.TARGET, this.target);
            jSONObject.putOpt(JsonKeys.REASON, this.reason);
            jSONObject.putOpt(JsonKeys.SIGNATURE, this.signature);
            jSONObject.putOpt(JsonKeys.CATEGORY, this.category);
            jSONObject.putOpt(JsonKeys.NAME, this.name);
            jSONObject.putOpt(JsonKeys.TAG, this.tag);
        } catch (JSONException unused) {
            return jSONObject;
        }
        int step = stateCounter + 49;
        stateIndex = step % 128;
        int parity = step % 2;
        return jSONObject;
    }

    /**
     * Resolves the command in two passes. The first switch narrows by String.hashCode and then
     * confirms with equals against a decoded, interned name, because different strings can share a
     * hash. The second switch turns the resulting index into an accessor call. Below 24, each even
     * index stores the first parameter and the next odd index reads the same field back, while 24
     * exports JSON. A name with an unlisted hash, or one that fails the equals check, yields -1
     * and a null return.
     */
    @Override
    public final Object handleCommand(String data, List<Object> params, CommandContext context) {
        // A null command name throws NullPointerException here, before any lookup.
        int hashCode = data.hashCode();
        // Any case that breaks without assigning keeps this 3, which selects getKind; a match in
        // the -1616003519 case does exactly that.
        int i = 3;
        switch (hashCode) {
            case -2118395364: {
                // Each candidate name is decoded on every call; intern does not affect equals,
                // which compares content.
                if (!data.equals(decryptString(null, null, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 127, "").intern())) {
                    i = -1;
                    break;
                }
                int step = stateIndex + 93;
                stateCounter = step % 128;
                int parity = step % 2;
                i = 7;
                break;
            }
            case -2061646392:
                if (data.equals(decryptString(null, null, KeyEvent.normalizeMetaState(0) + 127, "").intern())) {
                    i = 12;
                    break;
                }
                i = -1;
                break;
            case -1670022962: {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                // The offset is 127 plus the sign (-1, 0 or 1) of the packed position, spelled out
                // with nested conditionals.
                if (data.equals(decryptString(null, null, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 127, "").intern())) {
                    i = 20;
                    break;
                }
                i = -1;
                break;
            }
            case -1616003519:
                if (data.equals(decryptWithKey("", Gravity.getAbsoluteGravity(0, 0) + 1).intern())) {
                    break;
                }
                i = -1;
                break;
            case -1585083924:
                if (data.equals(decryptString(null, null, (ViewConfiguration.getLongPressTimeout() >> 16) + 127, "").intern())) {
                    int step = stateIndex + 71;
                    stateCounter = step % 128;
                    if (step % 2 == 0) {
                        break;
                    }
                    i = 4;
                    break;
                }
                i = -1;
                break;
            case -1581443134: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Here the offset is 128 minus the sign of the elapsed-realtime reading.
                if (data.equals(decryptString(null, null, 128 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), "").intern())) {
                    i = 21;
                    break;
                }
                i = -1;
                break;
            }
            case -1448564938:
                if (data.equals(decryptString(null, null, 127 - View.resolveSizeAndState(0, 0, 0), "").intern())) {
                    i = 19;
                    break;
                }
                i = -1;
                break;
            case -1295434132:
                if (data.equals(decryptString(null, null, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 127, "").intern())) {
                    i = 22;
                    break;
                }
                i = -1;
                break;
            case -1207642840:
                if (data.equals(decryptWithKey("", 1 - TextUtils.indexOf("", "", 0)).intern())) {
                    int step = stateIndex + 123;
                    stateCounter = step % 128;
                    int parity = step % 2;
                    i = 6;
                    break;
                }
                i = -1;
                break;
            case -1027873480:
                if (data.equals(decryptWithKey("", View.MeasureSpec.getMode(0) + 1).intern())) {
                    int step = stateCounter + 69;
                    stateIndex = step % 128;
                    int parity = step % 2;
                    i = 10;
                    break;
                }
                i = -1;
                break;
            case -869156349:
                if (data.equals(decryptString(null, null, 126 - TextUtils.lastIndexOf("", '0', 0, 0), "").intern())) {
                    i = 24;
                    break;
                }
                i = -1;
                break;
            case -841872307:
                if (data.equals(decryptWithKey("", 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    i = 2;
                    break;
                }
                i = -1;
                break;
            case -587837303:
                if (data.equals(decryptString(null, null, ExpandableListView.getPackedPositionGroup(0L) + 127, "").intern())) {
                    i = 16;
                    break;
                }
                i = -1;
                break;
            case -75693804:
                if (data.equals(decryptWithKey("", (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1).intern())) {
                    int step = stateIndex + 97;
                    stateCounter = step % 128;
                    if (step % 2 == 0) {
                        i = 0;
                        break;
                    }
                    i = 1;
                    break;
                }
                i = -1;
                break;
            case 476302072: {
                // Assigns 23 first and falls back to -1 on a mismatch, which gives the same
                // outcome as the other cases.
                boolean equals = data.equals(decryptWithKey("", View.MeasureSpec.makeMeasureSpec(0, 0) + 1).intern());
                i = 23;
                if (!equals) {
                    i = -1;
                }
                break;
            }
            case 684328276:
                if (data.equals(decryptWithKey("", KeyEvent.normalizeMetaState(0) + 1).intern())) {
                    i = 13;
                    break;
                }
                i = -1;
                break;
            case 1014959530:
                if (data.equals(decryptString(null, null, 127 - TextUtils.indexOf("", "", 0, 0), "").intern())) {
                    int step = stateIndex + 43;
                    stateCounter = step % 128;
                    int parity = step % 2;
                    i = 18;
                    break;
                }
                i = -1;
                break;
            case 1076166944:
                if (!data.equals(decryptWithKey("", (ViewConfiguration.getLongPressTimeout() >> 16) + 1).intern())) {
                    i = -1;
                    break;
                }
                i = 9;
                break;
            case 1243605525:
                if (data.equals(decryptWithKey("", (ViewConfiguration.getScrollBarSize() >> 8) + 1).intern())) {
                    i = 17;
                    break;
                }
                i = -1;
                break;
            case 1330288580:
                if (data.equals(decryptString(null, null, 127 - TextUtils.getTrimmedLength(""), "").intern())) {
                    int step = stateCounter + 123;
                    stateIndex = step % 128;
                    int parity = step % 2;
                    i = 11;
                    break;
                }
                i = -1;
                break;
            case 1390601082:
                if (!data.equals(decryptWithKey("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1).intern())) {
                    i = -1;
                    break;
                }
                i = 14;
                break;
            case 1799130848:
                if (data.equals(decryptString(null, null, 127 - View.resolveSize(0, 0), "").intern())) {
                    i = 5;
                    break;
                }
                i = -1;
                break;
            case 1850298156:
                if (!data.equals(decryptString(null, null, Color.argb(0, 0, 0, 0) + 127, "").intern())) {
                    i = -1;
                    break;
                }
                i = 8;
                break;
            case 1951713542:
                if (data.equals(decryptWithKey("", TextUtils.getTrimmedLength("") + 1).intern())) {
                    i = 15;
                    break;
                }
                i = -1;
                break;
            case 1984415776:
                if (data.equals(decryptString(null, null, (byte) KeyEvent.getModifierMetaStateMask() + 128, "").intern())) {
                    i = 0;
                    break;
                }
                i = -1;
                break;
            default:
                i = -1;
                break;
        }
        // Setter cases break to the shared null return, while getter cases and case 24 return
        // their value directly.
        switch (i) {
            case 0:
                setTitle(getArg(params, 0, String.class));
                break;
            case 1:
                return getTitle();
            case 2:
                setKind(getArg(params, 0, String.class));
                break;
            case 3:
                return getKind();
            case 4:
                setLabel(getArg(params, 0, String.class));
                break;
            case 5:
                return getLabel();
            case 6:
                setSource(getArg(params, 0, String.class));
                break;
            case 7:
                return getSource();
            case 8:
                setTarget(getArg(params, 0, String.class));
                break;
            case 9:
                return getTarget();
            case 10:
                setReason(getArg(params, 0, String.class));
                break;
            // Reads the reason and then advances stateCounter from stateIndex + 37 before
            // returning.
            case 11: {
                String reason = getReason();
                int step = stateIndex + 37;
                stateCounter = step % 128;
                int parity = step % 2;
                return reason;
            }
            case 12:
                setSignature(getArg(params, 0, String.class));
                break;
            case 13:
                return getSignature();
            case 14:
                setCategory(getArg(params, 0, String.class));
                break;
            case 15:
                return getCategory();
            case 16:
                setName(getArg(params, 0, String.class));
                break;
            case 17:
                return getName();
            case 18:
                setTag(getArg(params, 0, String.class));
                break;
            case 19:
                return getTag();
            case 20:
                setHash(getArg(params, 0, String.class));
                break;
            case 21:
                return getHash();
            case 22:
                setToken(getArg(params, 0, String.class));
                break;
            case 23:
                return getToken();
            case 24:
                return toJson();
            // An index of -1, like any unlisted index, reaches the final return null, so by return
            // value an unknown command looks the same as a setter call.
            default:
                break;
        }
        return null;
    }

    // Maps the reversed input codes through the character table, shifted by the given offset.
    private static String decryptString(String chars, int[] codes, int offset, String bytes) {
        // All three branches walk the source from its last element to its first, so output
        // position k comes from input position length - 1 - k. The byte branch adds offset to the
        // lookup index, while the char and int branches subtract it.
        try {
            // getBytes with a charset name declares a checked exception; the catch below rethrows
            // it unchecked.
            byte[] byteValues = bytes != null ? bytes.getBytes("") : null;
            char[] charValues = chars != null ? chars.toCharArray() : null;
            String result;
            // The loop index and length are kept in shared DecodeStateB fields, so the lock stops
            // concurrent decodes from overwriting each other's position.
            synchronized (DecodeStateB.lock) {
                char[] table = charTable;
                int shift = tableOffset;
                if (useFirstTable) {
                    char[] out = new char[DecodeStateB.length = byteValues.length];
                    DecodeStateB.index = 0;
                    while (DecodeStateB.index < DecodeStateB.length) {
                        out[DecodeStateB.index] = (char) (table[byteValues[DecodeStateB.length - 1 - DecodeStateB.index] + offset] - shift);
                        DecodeStateB.index++;
                    }
                    return new String(out);
                }
                if (useSecondTable) {
                    char[] out = new char[DecodeStateB.length = charValues.length];
                    DecodeStateB.index = 0;
                    while (DecodeStateB.index < DecodeStateB.length) {
                        out[DecodeStateB.index] = (char) (table[charValues[DecodeStateB.length - 1 - DecodeStateB.index] - offset] - shift);
                        DecodeStateB.index++;
                    }
                    return new String(out);
                }
                char[] out = new char[DecodeStateB.length = codes.length];
                DecodeStateB.index = 0;
                while (DecodeStateB.index < DecodeStateB.length) {
                    out[DecodeStateB.index] = (char) (table[codes[DecodeStateB.length - 1 - DecodeStateB.index] - offset] - shift);
                    DecodeStateB.index++;
                }
                result = new String(out);
            }
            return result;
        } catch (Throwable thrown) {
            // Every failure, including an index outside the table, goes through rethrow unchanged
            // and unchecked.
            throw rethrow(thrown);
        }
    }

    // Decodes the input with the static key; the first four characters are the seed and are skipped.
    private static String decryptWithKey(String encoded, int offset) {
        char[] cArr = encoded != null ? encoded.toCharArray() : null;
        String result;
        // DecodeState2.index and DecodeState2.other are shared statics, so the loop runs under
        // this lock.
        synchronized (DecodeState2.lock) {
            char[] decodeChars = DecodeState2.decodeChars(key, cArr, offset);
            DecodeState2.index = 4;
            while (DecodeState2.index < decodeChars.length) {
                DecodeState2.other = DecodeState2.index - 4;
                // From position 4 on, each character is XORed with one of the first four
                // characters (index % 4) and with the low 16 bits of (index - 4) * key; position
                // 6, for example, uses character 2 and 2 * key.
                decodeChars[DecodeState2.index] = (char) (int) (decodeChars[DecodeState2.index] ^ decodeChars[DecodeState2.index % 4] ^ DecodeState2.other * key);
                DecodeState2.index++;
            }
            // Only the characters after the first four are returned, so an n-character result
            // needs n + 4 decoded characters.
            result = new String(decodeChars, 4, decodeChars.length - 4);
        }
        return result;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged,
        // while callers can write throw rethrow(...) and the compiler treats that path as ending.
        throw (T) thrown;
    }

    private int superHashCode() {
        // Returns the hashCode inherited through AbstractCommand, reached via super.
        return super.hashCode();
    }
}
