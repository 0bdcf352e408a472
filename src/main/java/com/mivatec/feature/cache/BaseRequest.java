package com.mivatec.feature.cache;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the request/parser classes: small JSON and list helpers their static parse methods
 * share. Fetching itself goes through NetworkRequest in the subclasses.
 */
public class BaseRequest {

    /**
     * The array's entries as strings; a null array gives an empty list.
     */
    protected static List<String> parseArray(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The book names of a sheet's "books" array.
     */
    protected static List<String> parseSheetBooks(JSONArray array) {
        return parseArray(array);
    }

    protected static boolean isArrayEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    protected static boolean isEmptyArray(JSONArray array) {
        return isArrayEmpty(array);
    }

    protected static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    protected static boolean isEmptyList(List list) {
        return isListEmpty(list);
    }
}
