// Stand-in for the Ali user SDK's DataProviderFactory (not served): the provider and context the
// login SDK was started with (Login.init); an empty provider before that.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

public class DataProviderFactory {
    private static volatile DataProvider dataProvider = new DataProvider();
    private static volatile Context applicationContext;

    public static void setDataProvider(DataProvider provider, Context context) {
        dataProvider = provider;
        applicationContext = context.getApplicationContext();
        provider.setContext(applicationContext);
    }

    public static DataProvider getDataProvider() {
        return dataProvider;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
