// Stand-in for the Taobao login SDK's DefaultTaobaoAppProvider (not served): the app's data
// provider with the switches the app sets.
package com.taobao.login4android.login;

import com.ali.user.mobile.app.dataprovider.DataProvider;

public class DefaultTaobaoAppProvider extends DataProvider {
    private boolean needWindVaneInit;
    private boolean useSeparateThreadPool;

    public void setNeedWindVaneInit(boolean needWindVaneInit) {
        this.needWindVaneInit = needWindVaneInit;
    }

    public void setIsTaobaoApp(boolean isTaobaoApp) {
        this.isTaobaoApp = isTaobaoApp;
    }

    public void setUseSeparateThreadPool(boolean useSeparateThreadPool) {
        this.useSeparateThreadPool = useSeparateThreadPool;
    }
}
