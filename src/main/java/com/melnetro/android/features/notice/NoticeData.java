package com.melnetro.android.features.notice;

/**
 * One notice for the notice bar: the text shown and the page a click opens (may be empty).
 */
public class NoticeData {
    public String text;
    public String url;
}
