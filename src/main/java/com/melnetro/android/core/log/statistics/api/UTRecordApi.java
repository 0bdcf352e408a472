/*
 * Sends click events and page appear/disappear notifications to the UTAnalytics default tracker
 * through static methods. The resume calls store the page key in sCurrentPage, and record falls
 * back to that page when it is given no page name. Before sending, record hands its parameter map
 * to the wrapper given to initialize, so initialize has to run before the first record call.
 */
package com.melnetro.android.core.log.statistics.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.utils.LogUtils;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.HashMap;
import java.util.Map;

public class UTRecordApi {
    private static final boolean DEBUG = AppConfig.DEBUG;
    public static final String PAGE_DEFAULT = "page_mivatec";
    public static final String TAG = "UTRecordApi";
    /**
     * Set only by initialize. record calls it without a null check, so record throws
     * NullPointerException until a wrapper has been stored.
     */
    private static IUTRecordWapper iIUTRecordWapper = null;
    /**
     * Public switch read by checkEnable. When it is false, record drops every event, but page
     * appear and disappear calls still reach the tracker.
     */
    public static boolean ENABLED = true;
    /**
     * Holds the last key passed to onStateResume or onActivityResume and may become null or empty.
     * In that case record resets it to PAGE_DEFAULT before using it.
     */
    public static String sCurrentPage = PAGE_DEFAULT;
    private static Context mAppContext = BaseApplication.getAppContext();

    public static void initialize(Context context, IUTRecordWapper aIUTRecordWapper) {
        iIUTRecordWapper = aIUTRecordWapper;
    }

    public static void debugSee(String abRule) {
    }

    public static void record(String pageName, String actionId) {
        record(pageName, actionId, null);
    }

    /**
     * Example: after onActivityResume(activity, "home"), record(null, "tap", null) sends a control
     * hit on page "home" with a new map that holds only what the wrapper adds. An empty actionId,
     * or ENABLED set to false, skips the send.
     */
    public static void record(String pageName, String actionId, Map<String, String> paramsMap) {
        if (!checkEnable() || TextUtils.isEmpty(actionId)) {
            if (DEBUG) {
                LogUtils.i(TAG, "UT-CLICK: record fail, actionId is: " + pageName + "-" + actionId);
                return;
            }
            return;
        }
        if (TextUtils.isEmpty(pageName)) {
            if (TextUtils.isEmpty(sCurrentPage)) {
                sCurrentPage = PAGE_DEFAULT;
            }
            pageName = sCurrentPage;
        }
        if (paramsMap == null) {
            // A fresh map gives the wrapper somewhere to add common parameters. A caller's
            // non-null map is handed to the wrapper and the builder as the same object.
            paramsMap = new HashMap<>();
        }
        iIUTRecordWapper.addCommonParams(paramsMap);
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageName, actionId);
        builder.setProperties(paramsMap);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("UT-CLICK: record, pageId: ");
            sb.append(pageName);
            sb.append(", actionId: ");
            sb.append(actionId);
            sb.append(", paramMap:");
            sb.append(paramsMap != null ? paramsMap.toString() : null);
            Log.i(TAG, sb.toString());
        }
    }

    /**
     * Same as onActivityResume but accepts any page object; pair it with onStatePause on the same
     * object.
     */
    public static void onStateResume(Object aPageObject, String aPageKey) {
        sCurrentPage = aPageKey;
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(aPageObject, aPageKey);
        if (DEBUG) {
            Log.d(TAG, "UT-PAGE: onStateResume:" + aPageObject + ", key= " + aPageKey);
        }
    }

    public static void onStatePause(Object aPageObject) {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(aPageObject);
        if (DEBUG) {
            Log.d(TAG, "UT-PAGE: onStatePause :" + aPageObject);
        }
    }

    public static void onActivityResume(Activity aPageObject, String aPageKey) {
        sCurrentPage = aPageKey;
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(aPageObject, aPageKey);
        if (DEBUG) {
            Log.d(TAG, "UT-PAGE: onActivityResume:" + aPageObject + ", key= " + aPageKey);
        }
    }

    public static void onActivityPause(Activity aPageObject) {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(aPageObject);
        if (DEBUG) {
            Log.d(TAG, "UT-PAGE: onActivityPause :" + aPageObject);
        }
    }

    public static void updateNextPageProperties(Map<String, String> aProperties) {
        UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(aProperties);
    }

    private static boolean checkEnable() {
        return ENABLED;
    }
}
