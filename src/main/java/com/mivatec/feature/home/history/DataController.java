/*
 * Holds the current filter and sort choice for a list of reading-history records and applies both
 * in one pass. filterAndSort keeps all, unfinished or finished records by isDone, then orders the
 * copy with a comparator that reads the current sort field at comparison time. Setters are
 * chainable and invoke a change hook before storing a new value. Sort and Filter map to and from
 * int codes, so a choice can be stored as a number and restored with convert.
 */
package com.mivatec.feature.home.history;

import android.support.annotation.NonNull;

import com.mivatec.feature.home.history.db.ReadHistoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataController {

    /**
     * Int codes run from 0 to 3; convert maps any unknown code, such as 7 or -1, to TIME_ASC.
     */
    public enum Sort {
        TIME_ASC(0), TIME_DESC(1), PERCENT_ASC(2), PERCENT_DESC(3);

        private int mValue = 0;

        Sort(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static Sort convert(int value) {
            if (value == TIME_DESC.getValue()) {
                return TIME_DESC;
            } else if (value == PERCENT_ASC.getValue()) {
                return PERCENT_ASC;
            } else if (value == PERCENT_DESC.getValue()) {
                return PERCENT_DESC;
            }

            return TIME_ASC;
        }
    }

    public enum Filter {
        ALL(0), READING(1), FINISH(2);

        private int mValue = 0;

        Filter(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Codes other than 1 and 2 map to ALL.
         */
        public static Filter convert(int value) {
            if (value == READING.getValue()) {
                return READING;
            } else if (value == FINISH.getValue()) {
                return FINISH;
            }

            return ALL;
        }
    }

    /**
     * Descending orders swap the two operands rather than negating the result. The long difference
     * is reduced to -1, 0 or 1, so with PERCENT_ASC, percents 30 and 70 give 30 - 70 = -40 and
     * return -1.
     */
    private Comparator<ReadHistoryInfo> sortComparator = new Comparator<ReadHistoryInfo>() {
        @Override
        public int compare(ReadHistoryInfo info1, ReadHistoryInfo info2) {
            long value1 = 0;
            long value2 = 0;

            if (sort == Sort.PERCENT_ASC) {
                value1 = info1.getReadPercent();
                value2 = info2.getReadPercent();
            } else if (sort == Sort.PERCENT_DESC) {
                value1 = info2.getReadPercent();
                value2 = info1.getReadPercent();
            } else if (sort == Sort.TIME_DESC) {
                value1 = info2.getUpdateTime();
                value2 = info1.getUpdateTime();
            } else {
                value1 = info1.getUpdateTime();
                value2 = info2.getUpdateTime();
            }

            long result = value1 - value2;
            return result < 0 ? -1 : (result > 0 ? 1 : 0);
        }
    };

    private Filter filter = Filter.ALL;
    /**
     * The default order is newest update first.
     */
    private Sort sort = Sort.TIME_DESC;

    public DataController() {
        reload();
    }

    public DataController setFilter(@NonNull Filter filter) {
        // The hook runs only on a real change and before the field is assigned, so inside it
        // this.filter still holds the old choice.
        if (!filter.equals(this.filter)) {
            onFilterChanged(filter);
        }

        this.filter = filter;
        return this;
    }

    public Filter getFilter() {
        return filter;
    }

    public Sort getSort() {
        return sort;
    }

    public DataController setSort(@NonNull Sort sort) {
        if (!this.sort.equals(sort)) {
            onSortChanged(sort);
        }

        this.sort = sort;
        return this;
    }

    private void onFilterChanged(@NonNull Filter filter) {

    }

    private void onSortChanged(@NonNull Sort sort) {

    }

    private void reload() {

    }

    /**
     * Null or empty input is returned as the same reference. Otherwise a new list is built, so the
     * caller's list is never reordered.
     */
    public List<ReadHistoryInfo> filterAndSort(List<ReadHistoryInfo> records) {
        if (records == null || records.isEmpty()) {
            return records;
        }

        List<ReadHistoryInfo> result = new ArrayList<>();
        if (filter == Filter.ALL) {
            result.addAll(records);
        } else {
            for (ReadHistoryInfo record : records) {
                if (filter == Filter.READING) {
                    if (!record.isDone()) {
                        result.add(record);
                    }
                } else if (filter == Filter.FINISH) {
                    if (record.isDone()) {
                        result.add(record);
                    }
                }
            }
        }

        Collections.sort(result, sortComparator);

        return result;
    }
}
