// Stands in for the Cocos2d-x engine's JavaScript bridge: there is no JS engine here, so each script
// the app asks it to evaluate is printed and recorded.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * Every script passed to evalString, in order.
     */
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    public static int evalString(String script) {
        System.out.println("[engine] " + script);
        evaluated.add(script);
        return 0;
    }
}
