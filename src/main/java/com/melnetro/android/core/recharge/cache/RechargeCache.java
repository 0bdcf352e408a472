/*
 * Persists recharge data per module in a SharedPreferences file named from the module id. It
 * stores the raw JSON of the method list and of the per-method price lists, plus the method list
 * version and the default method and price ids. When nothing is stored, reads fall back to bundled
 * asset JSON and write that text back, so later reads come from preferences, and then parse it
 * into model objects. Prices and default price ids are keyed by method id, and only "1" (Alipay
 * keys) and "4" (WeChat keys) are handled.
 */
package com.melnetro.android.core.recharge.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.recharge.model.RechargeInfo;
import com.melnetro.android.core.recharge.model.RechargeItems;
import com.melnetro.android.core.recharge.remote.RechargeInfoParser;
import com.melnetro.android.core.recharge.remote.RechargeItemsParser;
import com.melnetro.android.utils.FileUtils;

public class RechargeCache {

    private static SharedPreferences getPrefs(String moduleId) {
        // Each module id gets its own file, for example module "a" uses "recharge_cache_a", so
        // modules never share keys.
        return MelneTroApplication.getAppContext().getSharedPreferences("recharge_cache_" + moduleId, Context.MODE_PRIVATE);
    }

    public static void saveModes(String moduleId, String value) {
        // Empty or null text is not stored, so an existing cached list is never overwritten with
        // nothing.
        if (!TextUtils.isEmpty(value)) {
            putString(moduleId, "rechargeModes", value);
        }
    }

    public static RechargeInfo getModes(String moduleId) {
        String value = getString(moduleId, "rechargeModes");
        if (TextUtils.isEmpty(value)) {
            //如果缓存没有取到数据，尝试从preset文件夹拷贝默认数据
            value = FileUtils.assetFileToString("preset/recharge/rechargeMode.json");
            if (!TextUtils.isEmpty(value)) {
                saveModes(moduleId, value);
            }
        }

        RechargeInfo modeInfo = null;
        if (!TextUtils.isEmpty(value)) {
            // Returns null when neither preferences nor the asset gave text; otherwise it returns
            // whatever the parser returns.
            modeInfo = RechargeInfoParser.parseRechargeInfo(value);
        }
        return modeInfo;
    }

    public static void savePrice(String moduleId, String modeId, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.equals("1", modeId)) {
                putString(moduleId, "alipayPrice", value);
            } else if (TextUtils.equals("4", modeId)) {
                putString(moduleId, "weixinPrice", value);
            }
        }
    }

    public static RechargeItems getPrice(String moduleId, String modeId) {
        // Starts empty, so an unsupported method id skips both lookups, finds no asset either, and
        // returns null.
        String value = "";
        if (TextUtils.equals("1", modeId)) {
            value = getString(moduleId, "alipayPrice");
        } else if (TextUtils.equals("4", modeId)) {
            value = getString(moduleId, "weixinPrice");
        }

        if (TextUtils.isEmpty(value)) {
            //如果缓存没有取到数据，尝试从preset文件夹拷贝默认数据
            if (TextUtils.equals("1", modeId)) {
                value = FileUtils.assetFileToString("preset/recharge/rechargeAlipayPrice.json");
            } else if (TextUtils.equals("4", modeId)) {
                value = FileUtils.assetFileToString("preset/recharge/rechargeWxPrice.json");
            }

            if (!TextUtils.isEmpty(value)) {
                savePrice(moduleId, modeId, value);
            }
        }

        RechargeItems items = null;
        if (!TextUtils.isEmpty(value)) {
            items = RechargeItemsParser.parseRechargeItems(value);
        }

        return items;
    }

    /**
     * 缓存模式列表版本
     * */
    public static void saveModesVersion(String moduleId, String value) {
        if (!TextUtils.isEmpty(value)) {
            putString(moduleId, "rechargeModesVersion", value);
        }
    }

    /**
     * 清空模式列表版本
     * */
    public static void clearModesVersion(String moduleId) {
        // Writes an empty string directly, since saveModesVersion refuses empty values.
        // getModesVersion then returns "", just as when nothing was ever saved.
        putString(moduleId, "rechargeModesVersion", "");
    }

    public static String getModesVersion(String moduleId) {
        return getString(moduleId, "rechargeModesVersion");
    }

    /**
     * 保存默认的充值模式
     * */
    public static void saveDefaultModeId(String moduleId, String value) {
        if (!TextUtils.isEmpty(value)) {
            putString(moduleId, "defaultModeId", value);
        }
    }

    /**
     * 获取默认的充值模式
     * */
    public static String getDefaultModeId(String moduleId) {
        return getString(moduleId, "defaultModeId");
    }

    /**
     * 保存默认的充值方式下的某一价格项
     * */
    public static void saveDefaultPriceId(String moduleId, String modeId, String value) {
        // Other method ids are dropped without notice, matching savePrice.
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.equals("1", modeId)) {
                putString(moduleId, "defaultAlipayPriceId", value);
            } else if (TextUtils.equals("4", modeId)) {
                putString(moduleId, "defaultWeixinPriceId", value);
            }
        }
    }

    private static void putString(String moduleId, String key, String value) {
        // commit writes synchronously on the calling thread, and its success flag is not checked.
        getPrefs(moduleId).edit().putString(key, value).commit();
    }

    private static String getString(String moduleId, String key) {
        // Missing keys read as "", which the getters test with TextUtils.isEmpty to trigger the
        // asset fallback.
        return getPrefs(moduleId).getString(key, "");
    }
}
