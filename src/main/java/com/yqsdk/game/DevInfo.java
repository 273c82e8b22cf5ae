package com.yqsdk.game;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The current game activity, held weakly.
 */
public class DevInfo {
    public static WeakReference<Activity> context;
}
