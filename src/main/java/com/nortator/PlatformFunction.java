package com.nortator;

import android.os.Process;

/**
 * 平台功能
 */
public class PlatformFunction {

    /**
     * Ends the game's own process.
     */
    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
