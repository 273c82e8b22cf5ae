// Stands in for the Cocos2d-x engine's helper: the engine's sensors and audio that it resumes and
// pauses do not exist here.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void onResume() {
    }

    public static void onPause() {
    }
}
