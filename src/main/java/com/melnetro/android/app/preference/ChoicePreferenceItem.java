/*
 * A settings row for a ChoiceSetting. It remembers the index it started with, shows the chosen
 * text on the right, and on click opens a single-choice dialog built from the setting's choices. A
 * pick writes straight into the setting and tells the listeners.
 */
package com.melnetro.android.app.preference;

import android.content.Context;
import android.view.View;

import com.melnetro.android.reader.view.ChoiceSetting;
import com.melnetro.android.ui.dialog.SingleChoiceDialog;

/**
 * A settings row with one of several choices; its right text shows the current one, and a click
 * offers them all in a single-choice dialog.
 */
public class ChoicePreferenceItem extends PreferenceItem<ChoicePreferenceItem> {
    private final Context mContext;
    private ChoiceSetting mChoiceSetting;
    /**
     * The index when setChoiceSetting was called; hasChanged compares mCurrentIndex against it.
     */
    private int mDefaultIndex = -1;
    private int mCurrentIndex = -1;

    public ChoicePreferenceItem(Context context, String key) {
        super(context, key);
        mContext = context;
    }

    /**
     * Its selected index is the one the row starts with.
     */
    public ChoicePreferenceItem setChoiceSetting(ChoiceSetting setting) {
        mChoiceSetting = setting;
        // Both indexes start equal. If the setting starts at 1 and the user picks 2, hasChanged is
        // true. Picking 1 again makes it false.
        mDefaultIndex = mCurrentIndex = setting != null ? setting.getSelectedIndex() : -1;
        if (setting != null) {
            setTitle(setting.getTitle());
            updateRightText();
        }
        return this;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public boolean hasChanged() {
        return mCurrentIndex != mDefaultIndex;
    }

    private void updateRightText() {
        String[] choices = mChoiceSetting != null ? mChoiceSetting.getChoices() : null;
        // An index outside the choices leaves the right text as it was.
        if (choices != null && mCurrentIndex >= 0 && mCurrentIndex < choices.length) {
            setRightText(choices[mCurrentIndex]);
        }
    }

    @Override
    protected void onClick(View view) {
        String[] choices = mChoiceSetting != null ? mChoiceSetting.getChoices() : null;
        // With no setting or no choices, the click does nothing.
        if (choices == null) {
            return;
        }
        SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(mContext);
        for (int i = 0; i < choices.length; i++) {
            builder.addItem(new SingleChoiceDialog.SingleChoiceData(i, choices[i]));
        }
        builder.setDefaultSelectedPosition(mCurrentIndex).setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mCurrentIndex = position;
                // The setting is updated before dispatchChange, so a listener reading it sees the
                // new choice.
                mChoiceSetting.setSelectedIndex(position);
                updateRightText();
                dispatchChange();
            }
        });
        builder.setTitle(mChoiceSetting.getTitle()).setNightMode(isNightMode()).show();
    }
}
