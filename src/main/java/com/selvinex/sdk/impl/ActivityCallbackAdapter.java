/*
 * Supplies one method per game-activity event that ActivityCallbackMgr calls on each registered
 * receiver, so a receiver subclasses this and inherits empty handlers.
 */
package com.selvinex.sdk.impl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * No-op receiver of the game activity's lifecycle; plug-ins override the events they need.
 */
public class ActivityCallbackAdapter {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The arrays arrive as the activity got them; grantResults lines up index by index with
     * permissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Empty like the rest, so this call launches nothing; an override decides what to do with the
     * intent.
     */
    public void startActivity(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }
}
