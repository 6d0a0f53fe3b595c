// Stand-in for the cocos2d-x engine's JS bridge: there is no script engine, so each script sent to the
// game is printed to standard output and kept in a list that the start and the tests read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        scripts.add(value);
        System.out.println("[to game] " + value);
        return 0;
    }
}
