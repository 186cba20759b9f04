// Stand-in for the uni-app runtime (DCloud): finishes the start once InitRunnable's steps are done.
package io.dcloud;

import io.dcloud.common.adapter.util.Logger;

class InitCallback implements Runnable {
    private final InitRunnable init;

    InitCallback(InitRunnable init) {
        this.init = init;
    }

    @Override
    public void run() {
        Logger.d(init.owner.mainPathTag, "started restored=" + (init.bundle != null));
    }
}
