// Stand-in for the uni-app runtime (DCloud): reports an app event; here it logs it.
package io.dcloud;

import android.content.Context;
import android.util.Log;

class EventReporter {
    static void report(Context context, String appId, String event, String extra) {
        Log.i("EventReporter", event + " appid=" + appId + " extra=" + extra);
    }
}
