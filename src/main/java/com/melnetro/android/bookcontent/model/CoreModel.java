/*
 * Base model that stores the interceptor passed to setCoreInterceptor; PayCoreModel forwards its
 * own interceptor here through super.
 */
package com.melnetro.android.bookcontent.model;

import com.melnetro.android.bookcontent.interceptor.ICoreBaseInterceptor;

/**
 * 阅读器业务核心抽象Model类
 */
public class CoreModel implements ICoreModel {

    private ICoreBaseInterceptor mCoreBaseInterceptor;

    @Override
    public void setCoreInterceptor(ICoreBaseInterceptor coreBaseInterceptor) {
        mCoreBaseInterceptor = coreBaseInterceptor;
    }

}
