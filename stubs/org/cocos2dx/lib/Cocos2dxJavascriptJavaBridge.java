/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here. It logs each
 * script it is handed under one tag, so a run shows what the game's script would have been told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
