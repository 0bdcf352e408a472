/*
 * Stand-in for the ConvenientBanner widget library (com.bigkoo.convenientbanner), which no registry
 * serves: a small replacement written from the calls this project makes. One banner page: finds its views
 * once, then shows one data item.
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public abstract class Holder<T> {

    public Holder(View itemView) {
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
