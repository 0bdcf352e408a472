/*
 * Passes chapter-content updates, catalog downloads and context lookups straight through to the
 * CoreBusinessListener stored by setCoreBusiness, and adds no logic of its own.
 */
package com.melnetro.android.bookcontent.interceptor;

import android.content.Context;

import com.melnetro.android.bookcontent.controller.CoreBusinessListener;

public class CoreBaseInterceptor implements ICoreBaseInterceptor {

    
    /**
     * setCoreBusiness has to run before any forwarding method, since each one calls through this
     * field without a null check.
     */
    private CoreBusinessListener mCoreBusiness;

    public void setCoreBusiness(CoreBusinessListener coreRootListener) {
        mCoreBusiness = coreRootListener;
        
    }
    /**
     * 更新chapter数据
     * 
     * @param txtFile 章节内容
     * */
    public void updateChapterData(String bookId, String uid, String cid, String txtFile) {
        mCoreBusiness.updateChapterData(bookId, uid, cid, txtFile);
        
    }
    public boolean downloadCatalog(String uid, String bookId, int catalogFetchType) {
        
        return mCoreBusiness.downloadCatalog(uid, bookId, catalogFetchType);
    }
    
    public Context getContext(){
        return mCoreBusiness.getContext();
    }
    

}
