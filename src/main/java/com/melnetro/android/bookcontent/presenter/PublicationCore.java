/*
 * Implements IPublicationCore as a thin layer over one PublicationCoreModel. The listener, book
 * download and chapter lookup calls all go to that model, and their results are returned
 * unchanged. The constructor also stores the model in Core.
 */
package com.melnetro.android.bookcontent.presenter;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.bookcontent.model.IPublicationCoreModel;
import com.melnetro.android.bookcontent.model.PublicationCoreModel;
import com.melnetro.android.reader.model.EpubOnlineInfo;

public class PublicationCore extends Core implements IPublicationCore {
    /** publication model */
    private IPublicationCoreModel mPublicationCoreModel = new PublicationCoreModel();

    public PublicationCore(Context context) {
        super.setCoreModel(mPublicationCoreModel);
    }

    @Override
    public void setCoreBusiness(PublicationCoreBusinessListener coreBusiness) {
        mPublicationCoreModel.setCoreBusiness(coreBusiness);
    }
    /**
     * 下载图书
     * @param publicationBookId
     */
    @Override
    public PublicationBookFetch downloadBook(Context context, final String userId, final String publicationBookId){

        // The result comes straight from the model, with no checks added at this layer.
        return mPublicationCoreModel.downloadBook(context, userId, publicationBookId);
    }
    /**
     * 得到章节内容，如果不存在，则进行下载
     * @param context
     * @param userId
     * @param onlineInfo
     * @return
     */
    @Override
    public PayChapterInfo getChapterInfo(Context context, String userId, EpubOnlineInfo onlineInfo) {
        return mPublicationCoreModel.getChapterInfo(context, userId, onlineInfo);
    }
}
