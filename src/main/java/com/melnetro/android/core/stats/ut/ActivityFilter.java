/*
 * Decides which page state classes and which activity classes are left out of tracking.
 */
package com.melnetro.android.core.stats.ut;

import android.text.TextUtils;

import com.mivatec.feature.download.BookDownloadPagerState;
import com.mivatec.feature.download.DownloadActivity;
import com.mivatec.feature.home.HomeActivity;
import com.melnetro.android.app.ViewPagerBaseState;

import java.lang.reflect.Modifier;

public class ActivityFilter {

    /**
     * Abstract classes are always skipped. The other checks compare simple names only, so a class
     * in any package whose simple name matches is skipped too.
     */
    public static boolean isSkippedPage(Class<?> clazz) {
        if (Modifier.isAbstract(clazz.getModifiers())) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), ViewPagerBaseState.class.getSimpleName())) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), BookDownloadPagerState.class.getSimpleName())) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), "SimpleActionBarState")) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), "ViewPagerBaseStateImpl")) {
            return true;
        }

        return false;
    }

    /**
     * Applies the same rules to activities: abstract classes are skipped, plus HomeActivity,
     * DownloadActivity and one class named by a string, all matched by simple name.
     */
    public static boolean isSkippedActivity(Class<?> clazz) {
        if (Modifier.isAbstract(clazz.getModifiers())) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), "MelneTroActivityLifecycleCallbacks")) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), HomeActivity.class.getSimpleName())) {
            return true;
        }

        if (TextUtils.equals(clazz.getSimpleName(), DownloadActivity.class.getSimpleName())) {
            return true;
        }

        return false;
    }

}
