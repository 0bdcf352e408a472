/*
 * Static recording entry points for pages and domains, with optional parameters and an
 * immediate-send flag. JsonResponseAdapter calls sendLogIfReady after each parsed response. Every
 * method body here is empty, so these calls have no effect.
 */
package com.melnetro.android.core.log.statistics.api;

import android.content.Context;

import java.util.Map;

public class WaRecordApi {
    public static void onAppResume(Context aContext) {
    }

    public static void onAppPause(Context aContext) {
    }

    public static void record(String pageName) {
    }

    public static void record(String pageName, String domain) {
    }

    public static void record(String aPageName, String aDomain, Map<String, String> aParamsMap) {
    }

    public static synchronized void record(String pageName, String domain, boolean ifRecordImmediately) {
    }

    public static synchronized void record(String aPageName, String aDomain, Map<String, String> aParamsMap, boolean ifRecordImmediately) {
    }

    private static void recordPage(String pageName) {
    }

    public static void sendLogIfReady() {
    }
}
