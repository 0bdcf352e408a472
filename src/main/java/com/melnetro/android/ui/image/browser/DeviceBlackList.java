package com.melnetro.android.ui.image.browser;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 设备黑名单
 */

public class DeviceBlackList {

    /**
     * 需要将列入黑名单的机型加入此 map 中
     */
    private static final HashMap<String, String> sBlackMap = new HashMap<>();

    static {
        // Only one model per manufacturer fits in this map; putting the same manufacturer again
        // replaces the earlier model.
        sBlackMap.put("YuLong", "8085");
    }

    /**
     * 是否在黑名单中
     *
     * @param manufacturer 厂商
     * @param model 型号
     * @return true，在黑名单中
     */
    public static boolean isInBlackList(String manufacturer, String model) {
        // An unknown manufacturer yields null, and TextUtils.equals(null, model) is true only when
        // model is also null.
        String blackModel = sBlackMap.get(manufacturer);
        return TextUtils.equals(blackModel, model);

    }
}
