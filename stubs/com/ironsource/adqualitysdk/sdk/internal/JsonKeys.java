// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the JSON key names
// CommandHandler writes. The real names are hidden; these are the field names in lower case.
package com.ironsource.adqualitysdk.sdk.internal;

final class JsonKeys {
    static final String TITLE = "title";
    static final String SOURCE = "source";
    static final String KIND = "kind";
    static final String TARGET = "target";
    static final String REASON = "reason";
    static final String SIGNATURE = "signature";
    static final String CATEGORY = "category";
    static final String NAME = "name";
    static final String TAG = "tag";

    private JsonKeys() {
    }
}
