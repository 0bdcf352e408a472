// Stand-in for Orange's OThreadPoolExecutorFactory (Alibaba remote config SDK, not served): the
// pool Orange runs its work on.
package com.taobao.orange;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class OThreadPoolExecutorFactory {
    private static ScheduledExecutorService scheduledExecutor;

    public static synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(1);
        }
        return scheduledExecutor;
    }
}
