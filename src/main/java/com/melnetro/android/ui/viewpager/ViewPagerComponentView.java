package com.melnetro.android.ui.viewpager;

import android.view.View;

/**
 * One page of a {@link MultiTypePageAdapterImpl}: its view, and the object (a state, say) that
 * owns the view, if any.
 */
public class ViewPagerComponentView<V extends View> {
    public V view;
    public Object component;
}
