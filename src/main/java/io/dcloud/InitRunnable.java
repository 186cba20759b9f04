/*
 * Runs the activity's startup work in order: sets device paths and two image loaders on the
 * owner's context, reports a "ba_pull" event and reads the launch intent. It then builds the
 * per-app tag from appId, marks the splash trace and hands control to runAfterInit.
 */
package io.dcloud;

import android.os.Bundle;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.splash.SplashTrace;

class InitRunnable implements Runnable {
    final MainActivityBase owner;
    final Bundle bundle;

    InitRunnable(MainActivityBase owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        DeviceInfo.initPath(owner.that);
        ImageLoaderUtil.initImageLoader(owner.that);
        ImageLoaderUtil.initImageLoaderL(owner.that);
        EventReporter.report(owner, null, "ba_pull", null);
        // appId is read only after this call has run.
        MainActivityBase.initFromIntent(owner, owner.getIntent());
        // The per-app path tag also serves as the log tag
        owner.mainPathTag = "Main_Path_" + owner.appId;
        SplashTrace.mark("Main_App");
        Logger.d(owner.mainPathTag, "onCreate appid=" + owner.appId);
        // The callback is given this runnable, which holds both the owner and the bundle.
        MainActivityBase.runAfterInit(owner, new InitCallback(this));
    }
}
