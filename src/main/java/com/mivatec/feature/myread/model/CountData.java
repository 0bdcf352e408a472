/*
 * Holds the five reading counters and turns them into display rows. Each row pairs a counter with
 * an icon, a title and a unit taken from three parallel resource arrays. buildItems fixes the row
 * order, and the same index into all three arrays picks the resources for one row.
 */
package com.mivatec.feature.myread.model;

import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class CountData {
    private int markCompleteCount;
    private int collectBookCount;
    private int collectWordCount;
    private int collectBookListCount;
    private int useDays;

    /**
     * The three arrays are parallel. Index 0 to 4 stands for mark complete, collected books,
     * collected words, collected book lists and days of use, in the order buildItems passes them.
     */
    private final int[] iconResIds = new int[]{
            R.drawable.icon_data_mark_complete, R.drawable.icon_data_collect_book, R.drawable.icon_data_collect_word,
            R.drawable.icon_data_collect_book_list, R.drawable.icon_data_use_day};
    private final int[] titleResIds = new int[]{R.string.count_mark_complete, R.string.collect_book,
            R.string.collect_book_word, R.string.collect_book_list, R.string.use_days};
    /**
     * The first two rows share the same book unit string.
     */
    private final int[] unitResIds = new int[]{R.string.unit_book, R.string.unit_book, R.string.unit_word,
            R.string.unit_book_list, R.string.unit_day};

    public void setMarkCompleteCount(int markCompleteCount) {
        this.markCompleteCount = markCompleteCount;
    }

    public void setCollectBookCount(int collectBookCount) {
        this.collectBookCount = collectBookCount;
    }

    public void setCollectWordCount(int collectWordCount) {
        this.collectWordCount = collectWordCount;
    }

    public void setCollectBookListCount(int collectBookListCount) {
        this.collectBookListCount = collectBookListCount;
    }

    public void setUseDays(int useDays) {
        this.useDays = useDays;
    }

    /**
     * Always returns five rows in a fixed order; counters that were never set show as 0, the int
     * default.
     */
    public List<CountItem> buildItems() {
        List<CountItem> items = new ArrayList<>(5);
        items.add(createItem(0, markCompleteCount));
        items.add(createItem(1, collectBookCount));
        items.add(createItem(2, collectWordCount));
        items.add(createItem(3, collectBookListCount));
        items.add(createItem(4, useDays));
        return items;
    }

    /**
     * index must stay within 0 to 4 for all three arrays; a larger value throws
     * ArrayIndexOutOfBoundsException.
     */
    private CountItem createItem(int index, int value) {
        CountItem item = new CountItem();
        item.setIconRes(iconResIds[index]);
        item.setTitleRes(titleResIds[index]);
        item.setUnitRes(unitResIds[index]);
        item.setValue(value);
        return item;
    }

    /**
     * One display row: resource ids for the icon, title and unit text, plus the number to show.
     */
    public static class CountItem {
        private int iconRes;
        private int titleRes;
        private int mValue;
        private int unitRes;

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getValue() {
            return mValue;
        }

        public void setValue(int mValue) {
            this.mValue = mValue;
        }

        public int getUnitRes() {
            return unitRes;
        }

        public void setUnitRes(int unitRes) {
            this.unitRes = unitRes;
        }
    }
}
