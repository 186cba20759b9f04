// Stand-in for the uni-app runtime (DCloud): sets up the app's file paths; here it logs the root.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.util.Log;

public class DeviceInfo {
    public static void initPath(Context context) {
        Log.i("DeviceInfo", "initPath " + context.getFilesDir());
    }
}
