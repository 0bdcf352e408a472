/*
 * Orders collected phrase items by book name or creation time, ascending or descending, with
 * TIME_DESC as the initial order. The comparator reads sortType each time it compares, so setSort
 * must be called before sortList for the new order to apply. sortList sorts a new copy and never
 * changes the list passed in.
 */
package com.mivatec.feature.home.personal.word;

import android.support.annotation.NonNull;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WordCollectSortController  {

    /**
     * A Collator for Locale.CHINA orders book names by locale rules, not by raw char codes.
     */
    private Collator collator = Collator.getInstance(Locale.CHINA);
    private Sort sortType = Sort.TIME_DESC;
    private Comparator<WordCollectItem> comparator = new Comparator<WordCollectItem>() {
        @Override
        public int compare(WordCollectItem o1, WordCollectItem o2) {
            if (sortType == Sort.NAME_ASC) {
                return collator.compare(o1.getBookName(), o2.getBookName());
            } else if (sortType == Sort.NAME_DESC) {
                return collator.compare(o2.getBookName(), o1.getBookName());
            } else if (sortType == Sort.TIME_ASC) {
                // Integer.compareTo avoids the overflow that subtracting two large createTime
                // values could cause.
                return Integer.valueOf(o1.getCreateTime()).compareTo(o2.getCreateTime());
            } else {
                return Integer.valueOf(o2.getCreateTime()).compareTo(o1.getCreateTime());
            }
        }
    };

    public WordCollectSortController setSort(@NonNull Sort sort) {
        sortType = sort;

        return this;
    }

    /**
     * Collections.sort is stable, so items with equal names or times keep their earlier relative
     * order. A null or empty input is returned as the same object, not a copy.
     */
    public List<WordCollectItem> sortList(List<WordCollectItem> data) {
        if (data != null && !data.isEmpty()) {
            ArrayList<WordCollectItem> list = new ArrayList<>();
            list.addAll(data);

            Collections.sort(list, comparator);

            return list;
        }

        return data;
    }

    public enum Sort {
        NAME_ASC(0),
        NAME_DESC(1),
        TIME_ASC(2),
        TIME_DESC(3);

        private int mValue;

        Sort(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Maps 3 to TIME_DESC, 0 to NAME_ASC and 1 to NAME_DESC; every other value, including 2
         * and out-of-range numbers such as 7, yields TIME_ASC.
         */
        public static Sort convert(int value) {
            if (value == TIME_DESC.getValue())
                return TIME_DESC;

            if (value == NAME_ASC.getValue()) {
                return NAME_ASC;
            }

            if (value == NAME_DESC.getValue()) {
                return NAME_DESC;
            }

            return TIME_ASC;
        }
    }
}
