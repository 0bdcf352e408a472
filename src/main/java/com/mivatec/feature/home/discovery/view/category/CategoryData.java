/*
 * Holds a category summary parsed from JSON: a colour string, a book count and a list of cover
 * URLs. fromJson returns null for a null object. Missing colour and count fields fall back to the
 * optString and optInt defaults.
 */
package com.mivatec.feature.home.discovery.view.category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryData {

    private String color;
    private List<String> bookCovers;
    private int count;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<String> getBookCovers() {
        return bookCovers;
    }

    public void setBookCovers(List<String> bookCovers) {
        this.bookCovers = bookCovers;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static CategoryData fromJson(JSONObject jsonObject) {
        CategoryData data = null;
        if (jsonObject == null) {
            return data;
        }
        data = new CategoryData();

        data.setColor(jsonObject.optString("color"));
        data.setCount(jsonObject.optInt("bookCount"));
        JSONArray covers = jsonObject.optJSONArray("bookCovers");
        // A missing "bookCovers" field, or one that is not an array, gives a length of 0 and no
        // covers.
        int len = covers == null ? 0 : covers.length();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            urls.add(covers.optString(i));
        }
        // With no covers, bookCovers stays null rather than becoming an empty list;
        // CategoryLayout.setData treats both the same as no data.
        if (len > 0) {
            data.setBookCovers(urls);
        }

        return data;
    }
}
