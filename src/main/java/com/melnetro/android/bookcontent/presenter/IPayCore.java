/*
 * Presenter contract for paid books: starting a catalog download, registering the listener for
 * business callbacks, and returning one chapter's info for a user.
 */
package com.melnetro.android.bookcontent.presenter;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.controller.PayCoreBusinessListener;

public interface IPayCore extends ICore {

	public void getAllCatalog(final String uId, final String bId, final String chapterId) ;

	public void setCoreBusiness(final PayCoreBusinessListener coreBusiness) ;

	public PayChapterInfo getChapterInfo(Context context, final String uId, final String bookId, 
			final String chapterId, final boolean isSystemTask);
}
