/*
 * Base presenter that keeps the model a subclass hands over through setCoreModel.
 */
package com.melnetro.android.bookcontent.presenter;

import com.melnetro.android.bookcontent.model.ICoreModel;

public class Core implements ICore {
	
	private ICoreModel mCoreModel;

	void setCoreModel(ICoreModel coreModel) {
		mCoreModel = coreModel;
	}
}
