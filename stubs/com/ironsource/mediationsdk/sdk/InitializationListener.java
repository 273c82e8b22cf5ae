// Stand-in for the IronSource SDK's InitializationListener, called by IronSource.init.
package com.ironsource.mediationsdk.sdk;

/**
 * Called once the SDK has started.
 */
public interface InitializationListener {
    void onInitializationComplete();
}
