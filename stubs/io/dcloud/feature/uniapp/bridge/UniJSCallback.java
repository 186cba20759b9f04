// Stand-in for the uni-app runtime (DCloud): the script's callback, handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
