/*
 * Exposes the app-wide debug flag that gates this package's verbose logging.
 */
package com.mivatec.feature.readtime;

import com.melnetro.android.AppConfig;

public class DebugConfig {

    public static final boolean DEBUG = AppConfig.DEBUG;
}
