/*
 * Static init hooks: one takes the Application, the other a Context plus a main-process flag.
 */
package com.melnetro.android.features.developer;

import android.app.Application;
import android.content.Context;

public class DevelopInitializer {
    public static void initApplication(Application application){
    }

    public static void initContext(Context context, boolean isForMainProcess) {
    }
}
