// Stand-in for UT's UTAnalytics (Alibaba UT analytics SDK, not served). No analytics service is
// reached here: the tracker writes what it would report to logcat.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public static class UTTracker {
        private static final String TAG = "UTTracker";

        public void skipPage(Object page) {
            Log.d(TAG, "skipPage " + page);
        }

        public void send(Map<String, String> hit) {
            Log.d(TAG, "send " + hit);
        }

        public void pageAppear(Object page, String pageName) {
            Log.d(TAG, "pageAppear " + pageName);
        }

        public void pageDisAppear(Object page) {
            Log.d(TAG, "pageDisAppear " + page);
        }

        public void updateNextPageProperties(Map<String, String> properties) {
            Log.d(TAG, "updateNextPageProperties " + properties);
        }
    }
}
