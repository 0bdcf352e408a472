package com.melnetro.android.utils.cache;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 临时的数据，页面间传递的数据有时并不适合用bundle 传递，可以借助该 DataHolder 进行数据的传递，读取后即移除。
 * <p/>
 */
public final class DataHolder {

    /**
     * 使用 map 提供创建 key 的时间不可预测的场景下方便使用。
     */
    private static HashMap<String, Object> sMap = new HashMap<>();

    /**
     * Static holder only; not meant to be instantiated.
     */
    private DataHolder() {
    }

    /**
     * 放入 Object 数据
     *
     * @param key  Key
     * @param data Value
     */
    public static void put(String key, Object data) {
        // Null data and empty keys are ignored, so a null can never overwrite a stored value; an
        // existing key is replaced.
        if (data == null || TextUtils.isEmpty(key)) {
            return;
        }
        sMap.put(key, data);
    }

    /**
     * 获取 Object 类型数据
     *
     * @param key Key
     * @return Value
     */
    public static Object get(String key) {
        // Reading removes the entry, so each value can be read once; a second get returns null.
        Object obj = null;
        if (!TextUtils.isEmpty(key)) {
            obj = sMap.get(key);
            sMap.remove(key);
        }
        return obj;
    }

    /**
     * 获取 Int 类型数据
     *
     * @param key          Key
     * @param defaultValue 缺省值
     * @return Value
     */
    public static int getInt(String key, int defaultValue) {
        // The entry is consumed even when its type does not match and the default is returned.
        Object obj = get(key);
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else {
            return defaultValue;
        }
    }


    /**
     * 获取 boolean 类型数据
     *
     * @param key          Key
     * @param defaultValue 默认值
     * @return Value
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        // Same rule as getInt: a non-Boolean value is removed and the default is returned.
        Object obj = get(key);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else {
            return defaultValue;
        }
    }

    /**
     * Remove by key.
     *
     * @param key 需要删除的key
     */
    public static void remove(String key) {
        sMap.remove(key);
    }

    /**
     * 移除所有元素
     */
    public static void removeAll() {
        sMap.clear();
    }
}
