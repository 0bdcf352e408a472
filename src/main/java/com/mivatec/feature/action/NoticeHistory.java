/*
 * Remembers per user which notices were shown, as true flags in the "notice_history" preferences.
 * The key joins user id, token and number, so user "42", token "_notice_" and 7 give
 * "42_notice_7", and each user's flags stay separate.
 */
package com.mivatec.feature.action;

import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.utils.PreferenceCustomUtils;

public class NoticeHistory {

    public static boolean isNoticeShown(String tokenSuffix, int noticeKey) {
        String userId = AccountActions.getUserId();
        String key = buildKey(tokenSuffix, userId, noticeKey);
        return PreferenceCustomUtils.getBoolean("notice_history", key, false);
    }

    /**
     * 表示本次展示了该feed, 以后不再展示
     */
    public static void markNoticeShown(String tokenSuffix, int noticeKey) {
        String userId = AccountActions.getUserId();
        String key = buildKey(tokenSuffix, userId, noticeKey);
        PreferenceCustomUtils.setBoolean("notice_history", key, true);
    }

    private static String buildKey(String tokenPrefix, String userId, int key) {
        return userId + tokenPrefix + key;

    }


}
