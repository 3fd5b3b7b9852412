/*
 * Debug logging gated by one process-wide flag that is off by default; d joins tip and log with a
 * space.
 */
package com.brirolor.cocassistlib.solly.util;

import android.util.Log;

/**
 * Solley的Log打印，仅在调试模式下输出
 */
public class SolleyLog {

    /**
     * volatile, so a change made on one thread is seen by other threads.
     */
    private static volatile boolean sInDebugMode = false;

    /**
     * 设置是否为调试模式
     */
    public static void setInDebugMode(boolean inDebugMode) {
        sInDebugMode = inDebugMode;
    }

    /**
     * 调试模式下打印 "tip log"
     */
    public static void d(String tag, String tip, String log) {
        if (sInDebugMode) {
            Log.d(tag, tip + " " + log);
        }
    }
}
