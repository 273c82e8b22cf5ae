// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the context a command
// runs in (a parameter type only).
package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Where a command runs.
 */
interface CommandContext {
}
