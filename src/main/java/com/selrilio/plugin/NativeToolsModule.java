/*
 * Exposes two methods to uni-app JavaScript. One shows a toast built from the options' title on
 * the UI thread and reports success through an optional callback; the other returns a success
 * object synchronously.
 */
package com.selrilio.plugin;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selrilio.utils.ToastUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class NativeToolsModule extends UniModule {
    /**
     * Public and mutable; NativePageActivity uses it as its result code.
     */
    public static int REQUEST_CODE = 1000;
    String TAG = "NativeToolsModule";

    @UniJSMethod(uiThread = true)
    public void showToast(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "autoValidate--" + options);
        ToastUtils toast = new ToastUtils(this.mUniSDKInstance.getContext());
        toast.InitToast();
        toast.setText(options.getString("title"));
        toast.show();
        // The callback is optional; without it the toast still shows.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }
}
