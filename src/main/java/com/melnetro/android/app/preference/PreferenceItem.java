package com.melnetro.android.app.preference;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnetro.android.main.R;

/**
 * A settings row with a value the user changes on the screen, read back when the screen is left
 * ({@link #hasChanged()}). The setters chain with the row's own type.
 *
 * @param <T> the row's own type
 */
public abstract class PreferenceItem<T extends PreferenceItem<T>> extends Preference {

    /**
     * Told each time the user changes the row's value.
     */
    public interface OnChangeListener {
        void onChange(PreferenceItem item);
    }

    private boolean mNightMode;
    private boolean mSummaryVisible = true;
    private OnChangeListener mOnChangeListener;

    public PreferenceItem(Context context, String key) {
        super(context, key);
    }

    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }

    /**
     * Whether the value differs from the one the row started with.
     */
    public abstract boolean hasChanged();

    public boolean isNightMode() {
        return mNightMode;
    }

    public T setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        notifyChanged();
        return self();
    }

    public T setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
        return self();
    }

    public T setCallback(PreferenceHost host) {
        setHost(host);
        return self();
    }

    @Override
    public T setTitle(String title) {
        super.setTitle(title);
        return self();
    }

    public T setDividerVisible(boolean visible) {
        setShowDividers(visible);
        return self();
    }

    public T setSummaryVisible(boolean visible) {
        mSummaryVisible = visible;
        notifyChanged();
        return self();
    }

    public T setArrowVisible(boolean visible) {
        setShowRightArrow(visible);
        return self();
    }

    public T setLayoutId(int layoutId) {
        setLayoutResId(layoutId);
        return self();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (!mSummaryVisible) {
            View summary = view.findViewById(R.id.preference_summary);
            if (summary != null) {
                summary.setVisibility(View.GONE);
            }
        }
        TextView title = (TextView) view.findViewById(R.id.preference_title);
        if (title != null) {
            title.setTextColor(view.getResources().getColor(mNightMode ? R.color.dialog_title_night : R.color.dialog_title));
        }
    }

    protected void dispatchChange() {
        notifyChanged();
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange(this);
        }
    }
}
