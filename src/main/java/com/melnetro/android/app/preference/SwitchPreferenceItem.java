/*
 * A settings row whose value is an on/off flag. The switch widget only shows the value, and a
 * click anywhere on the row flips it.
 */
package com.melnetro.android.app.preference;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.melnetro.android.main.R;

/**
 * A settings row with an on/off switch; a click on the row flips it.
 */
public class SwitchPreferenceItem extends PreferenceItem<SwitchPreferenceItem> {
    private boolean mChecked;
    private boolean mDefaultChecked;

    public SwitchPreferenceItem(Context context, String key) {
        super(context, key);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Does not touch the default. Callers set both the current value and the starting value that
     * hasChanged uses.
     */
    public SwitchPreferenceItem setChecked(boolean checked) {
        mChecked = checked;
        notifyChanged();
        return this;
    }

    /**
     * The value the row starts with, which {@link #hasChanged()} compares against.
     */
    public SwitchPreferenceItem setDefaultChecked(boolean defaultChecked) {
        mDefaultChecked = defaultChecked;
        return this;
    }

    @Override
    public boolean hasChanged() {
        return mChecked != mDefaultChecked;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkBox = view.findViewById(R.id.preference_content_right_checkbox);
        if (checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
            // The switch ignores clicks, so the row's onClick is the only way to flip the value.
            checkBox.setClickable(false);
            if (checkBox instanceof CompoundButton) {
                ((CompoundButton) checkBox).setChecked(mChecked);
            }
        }
    }

    @Override
    protected void onClick(View view) {
        // dispatchChange calls notifyChanged, which redraws the row with the new state, and then
        // tells the change listener.
        mChecked = !mChecked;
        dispatchChange();
    }
}
