// Stand-in for the uni-app runtime (DCloud): its launcher activity, which runs the app's start
// step InitRunnable in onCreate.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivityBase extends Activity {
    public Activity that;
    public String appId;
    public String mainPathTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
        new InitRunnable(this, savedInstanceState).run();
    }

    /** Takes the app id from the launching intent's "appid" extra. */
    static void initFromIntent(MainActivityBase host, Intent intent) {
        host.appId = intent.getStringExtra("appid");
    }

    static void runAfterInit(MainActivityBase owner, Runnable callback) {
        callback.run();
    }
}
