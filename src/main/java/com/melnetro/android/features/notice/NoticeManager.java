package com.melnetro.android.features.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notices that are still to be shown; a notice the user closes is removed.
 */
public class NoticeManager {

    private static NoticeManager instance;

    private final List<NoticeData> notices = new ArrayList<NoticeData>();

    public static synchronized NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * Drops the instance and its notices, e.g. when the main screen is destroyed.
     */
    public static synchronized void release() {
        instance = null;
    }

    public synchronized void removeNotice(NoticeData notice) {
        notices.remove(notice);
    }
}
