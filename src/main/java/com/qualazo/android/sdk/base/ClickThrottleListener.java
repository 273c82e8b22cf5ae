/*
 * Wraps a click listener and drops clicks that arrive within 1500 ms of the last one passed on.
 */
package com.qualazo.android.sdk.base;

import android.view.View;

public class ClickThrottleListener implements View.OnClickListener{

    private final View.OnClickListener delegate;

    private long lastClickTime = 0;

    public ClickThrottleListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if(System.currentTimeMillis() - lastClickTime < 1500){
            return;
        }
        delegate.onClick(v);
        // The time is stored after the delegate returns, so the window starts when handling ends.
        // Example: handled at 0 ms, clicks at 1000 ms are dropped and at 1600 ms pass; the first
        // click always passes.
        lastClickTime = System.currentTimeMillis();
    }
}
