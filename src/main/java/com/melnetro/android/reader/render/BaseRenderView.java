/*
 * Holds the context and the shared IReaderRender, which subclasses ask for page size, rotation and
 * background while drawing.
 */
package com.melnetro.android.reader.render;

import android.content.Context;

public abstract class BaseRenderView implements IRenderView {
    protected Context mContext;
    protected IReaderRender mReaderRender;

    public BaseRenderView(Context context, IReaderRender render) {
        mContext = context;
        mReaderRender = render;
    }

}
