package com.melnetro.android.reader.api;

/**
 * Holds the string key for changing the page-turn mode.
 */
public class ReaderSettingsConstant {

    /** 更改翻页模式. */
    public static final String CHANGE_PAGE_TURN_MODE = "reader_change_page_turn_mode";
}
