// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the base of
// CommandHandler, with the typed argument lookup it uses.
package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

/**
 * Base of a command: reads typed arguments from the command's parameter list.
 */
abstract class AbstractCommand {

    /** The argument at index if it is of the given type, else null. */
    protected static <T> T getArg(List<Object> params, int index, Class<T> type) {
        if (params == null || index < 0 || index >= params.size()) {
            return null;
        }
        Object value = params.get(index);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
