// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the base of
// DefaultConfig.
package com.ironsource.adqualitysdk.sdk.internal;

import java.util.Map;

/**
 * A named configuration with its entries.
 */
abstract class AbstractConfig {

    private final String name;

    AbstractConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    abstract Class resolveClass(String fullClassName);

    abstract Map<String, Entry> getEntries();

    public abstract boolean isReady();

    public abstract boolean isActive();

    /**
     * One configuration entry.
     */
    static class Entry {
    }
}
