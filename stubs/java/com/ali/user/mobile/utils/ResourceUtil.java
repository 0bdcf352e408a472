// Stand-in for the Ali user SDK's ResourceUtil (not served): the app's drawables by name.
package com.ali.user.mobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

public class ResourceUtil {
    /** The drawable of that name, or null when the app has none. */
    public static Drawable findDrawableById(String name) {
        Context context = DataProviderFactory.getApplicationContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
