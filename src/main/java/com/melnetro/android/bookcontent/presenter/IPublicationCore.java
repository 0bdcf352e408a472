/*
 * Presenter contract for publication books: registering a business listener, downloading a whole
 * book into a PublicationBookFetch, and fetching chapter info located through an EpubOnlineInfo.
 */
package com.melnetro.android.bookcontent.presenter;

import android.content.Context;

import com.melnetro.android.bookcontent.bean.PayChapterInfo;
import com.melnetro.android.bookcontent.bean.PublicationBookFetch;
import com.melnetro.android.bookcontent.controller.PublicationCoreBusinessListener;
import com.melnetro.android.reader.model.EpubOnlineInfo;

public interface IPublicationCore extends ICore {

	public void setCoreBusiness(final PublicationCoreBusinessListener coreBusiness) ;

	public PublicationBookFetch downloadBook(Context context, final String userId,final String publicationBookId);
	
	public PayChapterInfo getChapterInfo(Context context, final String uId, final EpubOnlineInfo onlineInfo);

}
