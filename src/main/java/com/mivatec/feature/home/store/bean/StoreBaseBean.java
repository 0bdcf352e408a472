/*
 * Empty common supertype that bounds the item type of BaseStoreModuleInfo.
 */
package com.mivatec.feature.home.store.bean;

public class StoreBaseBean {
    public StoreBaseBean() {

    }
}
