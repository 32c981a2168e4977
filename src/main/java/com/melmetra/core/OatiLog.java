package com.melmetra.core;

import android.util.Log;

/**
 * The app's logger: every message goes to android.util.Log at error level.
 */
public class OatiLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
