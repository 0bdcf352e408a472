/*
 * Converts org.json containers into plain Java collections and drops empty entries. Each method
 * returns null, not an empty collection, when its input is null or has no entries, so callers must
 * check for null. Results are new HashMap or HashSet instances, so JSON order is not kept.
 */
package com.melnetro.android.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiConfigParser {

    @Nullable
    public static Map<String, JSONArray> parseArrayMap(JSONObject jObj) {
        // A non-empty object whose values are all non-arrays or empty arrays still yields an empty
        // map, not null.
        if (jObj != null && jObj.length() > 0) {
            Map<String, JSONArray> map = new HashMap<>();
            Iterator<String> keyIter = jObj.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // optJSONArray gives null for a missing or non-array value, so
                // {"a":[1],"b":"x","c":[]} yields only key "a".
                JSONArray jArr = jObj.optJSONArray(key);
                if (jArr != null && jArr.length() > 0) {
                    map.put(key, jArr);
                }
            }
            return map;
        } else {
            return null;
        }
    }

    @Nullable
    public static Map<String, String> parseStringMap(JSONObject jObj) {
        if (jObj != null && jObj.length() > 0) {
            Map<String, String> map = new HashMap<>();
            Iterator<String> keyIter = jObj.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // optString turns a non-string value into text, for example 5 becomes "5", and
                // gives "" for a missing key, which is skipped.
                String val = jObj.optString(key);
                if (!TextUtils.isEmpty(val)) {
                    map.put(key, val);
                }
            }
            return map;
        } else {
            return null;
        }
    }

    @Nullable
    public static Set<String> parseStringSet(JSONArray jArr) {
        if (jArr != null && jArr.length() > 0) {
            Set<String> set = new HashSet<>();
            for (int i = 0; i < jArr.length(); i++) {
                // Duplicates collapse in the set, so ["a","a",""] yields {"a"}.
                String val = jArr.optString(i);
                if (!TextUtils.isEmpty(val)) {
                    set.add(val);
                }
            }
            return set;
        } else {
            return null;
        }
    }
}
