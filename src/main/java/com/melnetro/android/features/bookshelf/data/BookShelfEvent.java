/*
 * Carries one bookshelf event: which of three kinds it is, whether the bookmark list should
 * refresh, and a count of affected marks.
 */
package com.melnetro.android.features.bookshelf.data;

import com.melnetro.android.NoProGuard;

public class BookShelfEvent implements NoProGuard {
    public static final int EVENT_SYNC_BOOKMARK = 0x00;     //同步书签
    public static final int EVENT_CHECK_UPDATE = 0x01;      //检查更新
    public static final int EVENT_CHECK_DISCOUNT = 0x02;    //检查打折

    public int event = EVENT_SYNC_BOOKMARK;
    public boolean refreshBookMarkList = false;
    public int affectMarkNum = 0;
}
