/*
 * Response headers are kept as one flat array of alternating names and values, filled once from a
 * Builder and never changed afterwards. Lookups scan that array linearly and match names
 * case-insensitively. get scans from the end so the newest value wins, while values scans from the
 * start to keep arrival order.
 */
package com.bravadex.android.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Http返回头，不可修改；同名的头可以有多个值（如Set-Cookie），按收到的顺序保存，名字不区分大小写
 */
public final class Headers {

    /**
     * 名字和值交替存放：name0, value0, name1, value1...
     */
    private final String[] mNamesAndValues;

    private Headers(Builder builder) {
        // toArray copies into a new array, so later adds on the same Builder do not reach this
        // instance.
        mNamesAndValues = builder.mNamesAndValues.toArray(new String[builder.mNamesAndValues.size()]);
    }

    /**
     * 返回该名字的最后一个值，没有时返回null
     */
    public String get(String name) {
        // Starts at the last name slot; with pairs a,1,b,2,a,3 a lookup of "A" matches at index 4
        // and returns 3.
        for (int i = mNamesAndValues.length - 2; i >= 0; i -= 2) {
            if (mNamesAndValues[i].equalsIgnoreCase(name)) {
                return mNamesAndValues[i + 1];
            }
        }
        return null;
    }

    /**
     * 返回该名字的全部值，没有时返回空列表
     */
    public List<String> values(String name) {
        List<String> result = null;
        for (int i = 0; i < mNamesAndValues.length; i += 2) {
            if (mNamesAndValues[i].equalsIgnoreCase(name)) {
                if (result == null) {
                    // Allocated only on the first match, so a name with no match returns the
                    // shared empty list.
                    result = new ArrayList<>(2);
                }
                result.add(mNamesAndValues[i + 1]);
            }
        }
        return result != null ? Collections.unmodifiableList(result)
                : Collections.<String>emptyList();
    }

    public static final class Builder {
        private final List<String> mNamesAndValues = new ArrayList<>(20);

        /**
         * 最后一次加入的头名字，供只给值的add使用
         */
        private String mLastName;

        public Builder add(String name, String value) {
            if (name == null) {
                throw new IllegalArgumentException("name == null");
            }
            mNamesAndValues.add(name);
            // A null value is stored as an empty string, so a present name never yields null.
            mNamesAndValues.add(value != null ? value : "");
            mLastName = name;
            return this;
        }

        /**
         * 给上一次加入的头再加一个值（同名头的后续值，如第二个Set-Cookie）
         */
        public Builder add(String value) {
            if (mLastName == null) {
                throw new IllegalStateException("no header name before value: " + value);
            }
            return add(mLastName, value);
        }

        public Headers build() {
            return new Headers(this);
        }
    }
}
