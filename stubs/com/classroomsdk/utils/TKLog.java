// Stand-in for the TalkCloud classroom SDK's logger (com.classroomsdk.utils.TKLog): debug lines
// to logcat.
package com.classroomsdk.utils;

import android.util.Log;

public class TKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
