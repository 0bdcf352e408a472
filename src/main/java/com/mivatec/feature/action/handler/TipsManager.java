/*
 * Holds the latest tips config in a static field and derives the score mall red dot from it.
 * setConfig replaces the config and recomputes the flag. release drops the config, after which
 * getConfigObject returns null, but it leaves the red dot as it was.
 */
package com.mivatec.feature.action.handler;

import com.mivatec.feature.action.NoticeHistory;
import com.mivatec.feature.action.model.MallGoodsInfo;
import com.melnetro.android.ui.reddot.RedDotManager;

import org.json.JSONObject;

public class TipsManager {
    private static JSONObject configJson;

    public static void setConfig(JSONObject json) {
        configJson = json;
        updateRedDot();
    }

    /**
     * 设置商城角标
     */
    private static void updateRedDot() {
        MallGoodsInfo info = buildItem("scoreMall");
        if (info != null && !NoticeHistory.isNoticeShown("_scoremall_",
                info.getId())) {
            // {"scoreMall":{"id":3}} turns the dot on with that item unless the current user
            // already has the "_scoremall_" flag for id 3. A missing scoreMall entry or a missing
            // id turns the dot off.
            RedDotManager.getInstance().setNewFlag("score_mall", true, info);
        } else {
            RedDotManager.getInstance().setNewFlag("score_mall", false);
        }

    }

    /**
     * 构造积分商城角标信息
     */
    private static MallGoodsInfo buildItem(String key) {
        MallGoodsInfo goodsInfo = null;
        JSONObject json = getConfigObject(key);
        if (json != null && json.has("id")) {
            int id = json.optInt("id");
            String title = json.optString("text");
            String imageUrl = json.optString("icon");
            goodsInfo = new MallGoodsInfo();
            goodsInfo.setId(id);
            goodsInfo.setTitle(title);
            goodsInfo.setImageUrl(imageUrl);
        }
        return goodsInfo;
    }

    public static JSONObject getConfigObject(String key) {
        if (configJson == null) {
            return null;
        }
        return configJson.optJSONObject(key);
    }

    public static void release() {
        configJson = null;
    }
}
