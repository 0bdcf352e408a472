/*
 * Setters for reader display preferences: theme, night mode, orientation, page-turn mode, spacing,
 * font size and brightness.
 */
package com.melnetro.android.reader.view;

import com.melnetro.android.reader.model.ThemeInfo;

public interface IReaderSetting {

    void setTheme(ThemeInfo theme);

    void setNightMode(boolean mode);

    void setVerticalScreen(boolean vertical, boolean changeScreen);

    void setPageTuringMode(int mode);

    void setSpaceStyle(int style);

    void setFontSize(int size);

    void setReaderBrightness(int progress);
}
