package com.melnetro.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.melnetro.android.utils.OnSingleTapUtils;

/**
 * Item click listener that lets through one tap and drops quick repeats, as
 * {@link OnSingleClickListener} does for views.
 */
public abstract class OnSingleItemClickListener implements AdapterView.OnItemClickListener {
    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (OnSingleTapUtils.isSingleTap(view)) {
            onSingleItemClick(parent, view, position, id);
        }
    }
}
