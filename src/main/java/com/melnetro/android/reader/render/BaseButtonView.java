/*
 * Base for render views that draw a button and must report whether a touch fell on it.
 */
package com.melnetro.android.reader.render;

import android.content.Context;

/**
 * 按钮类型
 */
public abstract class BaseButtonView extends BaseRenderView {

    public BaseButtonView(Context context, IReaderRender render) {
        super(context, render);
    }

    /**
     * 是否点在按钮区域
     * @return true 点在按钮区域
     */
    protected abstract boolean clickOnButtonRegion();

}
