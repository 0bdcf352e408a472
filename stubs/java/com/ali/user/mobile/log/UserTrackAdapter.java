// Stand-in for the Ali user SDK's UserTrackAdapter (not served): page and click tracking, through UT.
package com.ali.user.mobile.log;

import android.app.Activity;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

public class UserTrackAdapter {
    public static void updatePageName(Activity activity, String pageName) {
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, pageName);
    }

    public static void pageDisAppear(Activity activity) {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
    }

    public static void sendControlUT(String pageName, String controlName) {
        UTAnalytics.getInstance().getDefaultTracker().send(new UTHitBuilders.UTControlHitBuilder(pageName, controlName).build());
    }
}
