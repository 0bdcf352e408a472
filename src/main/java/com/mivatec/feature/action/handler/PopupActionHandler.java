/*
 * Turns the "popup" array into NoticeItem objects and hands them to a NoticeDisplayer for the
 * given Activity, which shows at most one of them. Only arrays are handled; a popup object falls
 * to the empty onObject and is ignored.
 */
package com.mivatec.feature.action.handler;

import android.app.Activity;

import com.mivatec.feature.action.JsonActionHandler;
import com.mivatec.feature.action.notice.NoticeDisplayer;
import com.mivatec.feature.action.notice.NoticeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupActionHandler extends JsonActionHandler {
    /**
     * Kept only to build the displayer; when it is null, NoticeDisplayer shows nothing.
     */
    private final Activity mActivity;

    /**
     * 构造函数
     *
     * @param activity 需要弹窗的Activity
     */
    public PopupActionHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onArray(String action, JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        int length = array.length();
        List<NoticeItem> noticeList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject msgObj = array.optJSONObject(i);
            // Elements that are not objects are skipped. Absent fields come out as 0 or an empty
            // string, so {"style":1,"content":"Hi"} yields id 0 and key 0.
            if (msgObj != null) {
                NoticeItem notice = new NoticeItem();
                int id = msgObj.optInt("id");
                int key = msgObj.optInt("key");
                int style = msgObj.optInt("style");
                String content = msgObj.optString("content");
                String msgAction = msgObj.optString("action");
                notice.setId(id);
                notice.setKey(key);
                notice.setStyle(style);
                notice.setContent(content);
                notice.setAction(msgAction);
                noticeList.add(notice);
            }
        }
        // When no element is valid, no displayer is created.
        if (!noticeList.isEmpty()) {
            NoticeDisplayer displayer = new NoticeDisplayer(mActivity);
            displayer.showNotices(noticeList);
        }
    }

    @Override
    public String getAction() {
        return "popup";
    }
}
