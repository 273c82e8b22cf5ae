package com.selvinex.sdk.base.plugin;

import android.app.Activity;

/**
 * An ad plug-in that also needs the host activity's pause and resume.
 */
public interface IAdVideoListenerLife extends IAdVideoListener {
    void onPause(Activity activity);

    void onResume(Activity activity);

    void setConsentStatusResult(IAdVideoListenerResult result);
}
