/*
 * Implements IPayCore by passing each call straight to a PayCoreModel created with the presenter;
 * the constructor also registers that same model with Core.
 */
package com.melnetro.android.bookcontent.presenter;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;
import com.melnetro.android.bookcontent.model.IPayCoreModel;
import com.melnetro.android.bookcontent.model.PayCoreModel;

public class PayCore extends Core implements IPayCore {

	/** model */
	private IPayCoreModel mCoreModel = new PayCoreModel();
	
	public PayCore(Context context) {
		super.setCoreModel(mCoreModel);
	}

	/**
	 * 取全书目录
	 * @param uId
	 * @param bId
	 * @param chapterId
	 */
	@Override
	public void getAllCatalog(final String uId, final String bId, final String chapterId ) {
		mCoreModel.downloadCatalog(uId, bId, chapterId);
	}

	@Override
	public void setCoreBusiness(PayCoreBusinessListener coreBusiness) {
		mCoreModel.setCoreBusiness(coreBusiness);
	}

	/**
	 * 得到章节内容，如果不存在，则进行下载
	 * @param uId
	 * @param bookId
	 * @param bookChapterId
	 * @return
	 */
	@Override
	public PayChapterInfo getChapterInfo(Context context, String uId, String bookId, String bookChapterId, final boolean isSystemTask) {
		// The model takes isSystemTask before the chapter id, so the arguments are reordered here.
		return mCoreModel.getChapterInfo(context, uId, bookId, isSystemTask, bookChapterId);
	}

}
