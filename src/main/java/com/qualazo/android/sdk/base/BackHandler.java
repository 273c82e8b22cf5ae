/*
 * Lets a fragment report whether it is blocking back navigation.
 */
package com.qualazo.android.sdk.base;

public interface BackHandler {
    boolean isBackBlocked();
}
