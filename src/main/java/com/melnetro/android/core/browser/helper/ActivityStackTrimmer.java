/*
 * Keeps the activity stack from holding too many browser screens. trimBrowserStack walks the stack
 * from ActivityStackManager top to bottom, counting BrowserActivity instances. When it reaches the
 * sixth, it finishes one activity and stops, so each call removes at most one.
 */
package com.melnetro.android.core.browser.helper;

import android.app.Activity;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityStackManager;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.utils.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

public final class ActivityStackTrimmer {

    //保留的 ActionBarActivity Class
    private static final Map<Class<? extends ActionBarActivity>, Object>
            keepAliveActivities = new HashMap<Class<? extends ActionBarActivity>, Object>(3);

    static {
        // Lookups use the exact runtime class, so a BrowserActivity subclass counts toward the
        // limit but is never kept.
        keepAliveActivities.put(BrowserActivity.class, null);
    }

    public static void trimBrowserStack(BrowserActivity activity) {
        Activity[] activities = ActivityStackManager.getActivityStack();
        int length = ArrayUtils.length(activities);

        if (length <= 5) {
            return;
        }

        int browserNum = 0; // BrowserActivity 的实例数
        int lastLaterKeep
                = -1;   // 最近一个不需要保留的 BrowserActivity 在栈中的位置

        // 从栈顶到栈底
        for (int i = length - 1; i >= 0; i--) {
            Activity act = activities[i];

            boolean keep = false;

            if (BrowserActivity.class.isInstance(act)) {
                // 是 BrowserActivity
                keep = keepAliveActivities.containsKey(act.getClass());
                browserNum++;
            }

            // A kept sixth browser spares itself by finishing the nearest non-kept one seen above
            // it; with seven plain BrowserActivity screens all are kept, lastLaterKeep stays -1,
            // and the sixth from the top is finished.
            if (browserNum > 5) {
                if (keep && lastLaterKeep != -1) {
                    activities[lastLaterKeep].finish();
                } else {
                    act.finish();
                }
                break;
            }

            if (!keep && act != activity && BrowserActivity.class.isInstance(act)) {
                lastLaterKeep = i;
            }
        }
    }
}
