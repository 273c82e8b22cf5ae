package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game project's activity on the Cocos2d-x engine.
 */
public class AppActivity extends Cocos2dxActivity {
}
