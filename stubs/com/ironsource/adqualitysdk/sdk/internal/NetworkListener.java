// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: the listener
// NetworkChangeReceiver notifies.
package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Told when the network connection changes.
 */
interface NetworkListener {
    void onNetworkChange();
}
