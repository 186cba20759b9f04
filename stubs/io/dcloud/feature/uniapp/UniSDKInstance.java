// Stand-in for the uni-app runtime (DCloud): the host's side of the script bridge. It finds a module
// by the name it is registered under in assets/dcloud_uniplugins.json and calls its @UniJSMethod
// methods as the app's script would.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Calls {@code method} of the module registered as {@code module}, with the JSON arguments in
     * order; a {@link UniJSCallback} parameter takes {@code callback}. A method with
     * {@code uiThread = true} is posted to the main thread and gives null; any other gives its value.
     */
    public Object callModuleMethod(String module, String method, String jsonArgs, UniJSCallback callback)
            throws Exception {
        UniModule instance = (UniModule) Class.forName(moduleClass(module)).getDeclaredConstructor().newInstance();
        instance.mUniSDKInstance = this;
        for (Method m : instance.getClass().getMethods()) {
            UniJSMethod jsMethod = m.getAnnotation(UniJSMethod.class);
            if (jsMethod == null || !m.getName().equals(method)) {
                continue;
            }
            JSONArray args = JSON.parseArray(jsonArgs);
            Class<?>[] types = m.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = types[i] == UniJSCallback.class ? callback : args.getObject(i, types[i]);
            }
            if (!jsMethod.uiThread()) {
                return m.invoke(instance, params);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    m.invoke(instance, params);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            return null;
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    private String moduleClass(String module) throws Exception {
        try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : registry.getJSONArray("nativePlugins")) {
                for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject entry = (JSONObject) plugin;
                    if ("module".equals(entry.getString("type")) && module.equals(entry.getString("name"))) {
                        return entry.getString("class");
                    }
                }
            }
        }
        throw new ClassNotFoundException("no module registered as " + module);
    }
}
