/*
 * Empty Decorator whose onHandle leaves the request untouched; subclasses override only what they
 * need.
 */
package com.bravadex.android.network.decorator;

import com.bravadex.android.network.Request;

/**
 * Desc: Decorator的空实现基类
 */
public abstract class AbsDecorator implements Decorator {

    @Override
    public void onHandle(Request request) {

    }

}
