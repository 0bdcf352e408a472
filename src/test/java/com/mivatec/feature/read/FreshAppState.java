package com.mivatec.feature.read;

import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.database.DatabaseManager;
import com.melnetro.android.utils.PreferenceCustomUtils;
import com.melnetro.android.utils.Singleton;
import com.mivatec.feature.action.handler.ConfigSettings;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.readtime.ReadStateManager;
import com.mivatec.feature.readtime.ReadTimeManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application and data folder: the singletons the reading jobs use, which hold the old context,
 * database, preferences, account or records, are dropped so the app builds them again as on a fresh start.
 */
public final class FreshAppState {

    public static void reset() throws Exception {
        clear(DatabaseManager.class, "instance");
        clear(ReadStateManager.class, "instance");
        clear(ReadTimeManager.class, "instance");
        clear(ReaderSettings.class, "sInstance");
        clear(ConfigSettings.class, "instance");
        Field settings = PreferenceCustomUtils.class.getDeclaredField("sSettings");
        settings.setAccessible(true);
        ((Map<?, ?>) settings.get(null)).clear();
        Field manager = AccountManagerHolder.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        ((Singleton<?>) manager.get(null)).clear();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
