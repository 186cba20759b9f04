// Stand-in for the uni-app runtime (DCloud): the base of a plug-in module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    /** The runtime instance that loaded this module; set by it before any call. */
    public UniSDKInstance mUniSDKInstance;
}
