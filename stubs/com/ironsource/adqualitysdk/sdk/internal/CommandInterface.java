// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the interface
// CommandHandler implements.
package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

/**
 * Handles one named command with its parameters.
 */
interface CommandInterface {
    Object handleCommand(String command, List<Object> params, CommandContext context);
}
