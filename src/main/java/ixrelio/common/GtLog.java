/*
 * Passes info and debug logs through only in testing mode, which needs a successful
 * GtSetting.create first.
 */
package ixrelio.common;

import android.util.Log;

public class GtLog {
    public static void i(String tag, String msg) {
        if (GtSetting.isTesting()) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (GtSetting.isTesting()) {
            Log.d(tag, msg);
        }
    }
}
