// Stand-in for the uni-app runtime (DCloud): sets up its image loaders; here it logs each one.
package io.dcloud.common.util;

import android.content.Context;
import android.util.Log;

public class ImageLoaderUtil {
    public static void initImageLoader(Context context) {
        Log.i("ImageLoaderUtil", "initImageLoader");
    }

    public static void initImageLoaderL(Context context) {
        Log.i("ImageLoaderUtil", "initImageLoaderL");
    }
}
