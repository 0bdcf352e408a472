/*
 * Carries text size and night mode changes, and each setter also raises its changed flag. A
 * receiver should check isTextSizeChanged or isNightModeChanged before trusting a value, since an
 * unset text size reads DEFAULT_TEXT_SIZE_LEVEL and an unset night mode reads false.
 */
package com.mivatec.feature.read.event;

import com.mivatec.feature.read.setting.ReaderSettings;

public class ReadSettingEvent {
    private boolean mTextSizeChanged;
    private boolean mNightModeChanged;
    private int mTextSizeLevel = ReaderSettings.DEFAULT_TEXT_SIZE_LEVEL;
    private boolean mIsNightMode;

    public boolean isTextSizeChanged() {
        return mTextSizeChanged;
    }

    public void setTextSizeLevel(int textSizeLevel) {
        mTextSizeChanged = true;
        mTextSizeLevel = textSizeLevel;
    }

    public boolean isNightModeChanged() {
        return mNightModeChanged;
    }

    public void setNightMode(boolean isNightMode) {
        mNightModeChanged = true;
        mIsNightMode = isNightMode;
    }

    public int getTextSizeLevel() {
        return mTextSizeLevel;
    }

    public boolean isNightMode() {
        return mIsNightMode;
    }
}
