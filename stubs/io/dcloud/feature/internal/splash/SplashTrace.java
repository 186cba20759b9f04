// Stand-in for the uni-app runtime (DCloud): marks a point of the splash screen's timeline in the log.
package io.dcloud.feature.internal.splash;

import android.os.SystemClock;
import android.util.Log;

public class SplashTrace {
    public static void mark(String point) {
        Log.i("SplashTrace", point + " at " + SystemClock.uptimeMillis());
    }
}
