/*
 * Writes debug messages to Android's log; a null message is written as "null".
 */
package com.caldanor.imp.api;

import android.util.Log;

/**
 * 引擎的日志输出
 */
public class iLog {

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }
}
