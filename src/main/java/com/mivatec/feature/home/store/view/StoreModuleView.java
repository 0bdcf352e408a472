/*
 * Contract for store module views: setData fills a view from typed module info, plus onDestroy.
 */
package com.mivatec.feature.home.store.view;

import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.StoreBanner;

public interface StoreModuleView<T extends StoreBanner> {
    void setData(BaseStoreModuleInfo<T> moduleInfo);
    
    void onDestroy();
}
