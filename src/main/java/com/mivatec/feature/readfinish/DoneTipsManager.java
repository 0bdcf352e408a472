/*
 * Builds a list of tip pairs, each a Chinese text and an English text, once in the constructor,
 * then hands out one picked at random. The list comes from a JSON array in the config setting
 * "config_key_doneTips" when that yields at least one entry; otherwise it is filled from two
 * string-array resources paired by index.
 */
package com.mivatec.feature.readfinish;

import android.content.Context;
import android.text.TextUtils;

import com.mivatec.feature.action.handler.ConfigSettings;
import com.mivatec.feature.readfinish.bean.EmptyTipInfo;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tips管理类
 */
public class DoneTipsManager {

    /**
     * Filled only by loadTips during construction and not changed afterwards.
     */
    private List<EmptyTipInfo> tipsList = new ArrayList<>();

    public DoneTipsManager() {
        loadTips();
    }

    private void loadTips() {
        List<EmptyTipInfo> tips = parseTipsFromConfig();
        //如果配置为空或者没有设置，则使用本地string resources
        if (tips == null || tips.isEmpty()) {
            Context appContext = MelneTroApplication.getAppContext();
            String[] zhTips = appContext.getResources().getStringArray(R.array.tips_word_list_ch);
            String[] enTips = appContext.getResources().getStringArray(R.array.tips_word_list_en);
            for (int i = 0; i < zhTips.length; i++) {
                String zh = zhTips[i];
                // The Chinese array sets the count: with 5 Chinese and 3 English entries, tips 3
                // and 4 get an empty English text, and extra English entries are ignored.
                String en = i < enTips.length ? enTips[i] : "";
                tipsList.add(new EmptyTipInfo(zh, en));
            }
        } else {
            tipsList.addAll(tips);
        }
    }

    /**
     * Returns null, not an empty list, for an unset value, an empty array or malformed JSON, so
     * loadTips treats all three the same way; missing "ch" or "en" keys become empty strings
     * through optString.
     */
    private List<EmptyTipInfo> parseTipsFromConfig() {
        String tips = ConfigSettings.getInstance().getString("config_key_doneTips", "");
        if (TextUtils.isEmpty(tips)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(tips);
            int length = array.length();
            if (length <= 0) {
                return null;
            }
            List<EmptyTipInfo> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // A non-object array entry throws a JSONException here, which the catch handles
                // by falling back to local tips.
                JSONObject item = array.getJSONObject(i);
                String ch = item.optString("ch");
                String en = item.optString("en");
                list.add(new EmptyTipInfo(ch, en));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public EmptyTipInfo randomTip() {
        // Needs a non-empty list, since nextInt(0) throws IllegalArgumentException; the list is
        // empty only when the config gives nothing and the Chinese resource array is empty.
        int index = new Random().nextInt(tipsList.size());
        return tipsList.get(index);
    }
}
