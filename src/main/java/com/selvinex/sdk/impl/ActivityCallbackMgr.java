/*
 * Keeps one list of lifecycle receivers and relays each game-activity event to them.
 * setActivityCallback fills the list, and every relay method loops over it in order, passing its
 * arguments through unchanged.
 */
package com.selvinex.sdk.impl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each lifecycle event of the game activity to every registered callback, in
 * registration order.
 */
public class ActivityCallbackMgr {
    /**
     * CopyOnWriteArrayList lets a receiver register another during a relay without a
     * ConcurrentModificationException; each loop walks the snapshot taken when it began, so a
     * newcomer misses the event in progress.
     */
    private final List<ActivityCallbackAdapter> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Adds the callback; one already registered is not added again.
     */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        // contains uses equals, so with identity equality the same object registered twice keeps
        // one entry; null is dropped so no relay meets a null receiver.
        if (callback != null && !callbacks.contains(callback)) {
            // Nothing in this class removes an entry, so the list only grows.
            callbacks.add(callback);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (ActivityCallbackAdapter c : callbacks) c.onCreate(savedInstanceState);
    }

    public void onStart() {
        for (ActivityCallbackAdapter c : callbacks) c.onStart();
    }

    public void onPause() {
        for (ActivityCallbackAdapter c : callbacks) c.onPause();
    }

    public void onResume() {
        for (ActivityCallbackAdapter c : callbacks) c.onResume();
    }

    public void onNewIntent(Intent intent) {
        for (ActivityCallbackAdapter c : callbacks) c.onNewIntent(intent);
    }

    public void onStop() {
        for (ActivityCallbackAdapter c : callbacks) c.onStop();
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter c : callbacks) c.onDestroy();
    }

    public void onRestart() {
        for (ActivityCallbackAdapter c : callbacks) c.onRestart();
    }

    public void onBackPressed() {
        for (ActivityCallbackAdapter c : callbacks) c.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityCallbackAdapter c : callbacks) c.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbackAdapter c : callbacks) c.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * An exception thrown by one receiver leaves this loop, and the receivers after it do not get
     * the event.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter c : callbacks) c.onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (ActivityCallbackAdapter c : callbacks) c.onWindowFocusChanged(hasFocus);
    }

    public void startActivity(Intent intent) {
        for (ActivityCallbackAdapter c : callbacks) c.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        for (ActivityCallbackAdapter c : callbacks) c.startActivityForResult(intent, requestCode);
    }
}
