// Stand-in for the uni-app runtime (DCloud): its log, over android.util.Log.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
