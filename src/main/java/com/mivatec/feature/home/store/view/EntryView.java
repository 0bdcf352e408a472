/*
 * Lays out the category and book list entries side by side, with equal image sizes derived from
 * the screen width, and binds the first two entries of a module to them.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.StoreEntry;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class EntryView extends LinearLayout implements StoreModuleView {

    private EntryItemView categoryEntry;
    private EntryItemView sheetEntry;

    public EntryView(Context context) {
        this(context,null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.md_view_store_entry, this);
        setOrientation(HORIZONTAL);
        int horizontalMargin = Utility.dip2px(context, 12);
        int verticalMargin = Utility.dip2px(context, 14);
        int horizontalGap = Utility.dip2px(context, 10);
        setPadding(horizontalMargin, verticalMargin, horizontalMargin, 0);
        categoryEntry = (EntryItemView) findViewById(R.id.entry_category);
        sheetEntry = (EntryItemView) findViewById(R.id.entry_sheet);
        // Each image gets half of the width left after both side margins and the gap, and its
        // height follows a 170:60 ratio. For a 1080 px screen with 36 px margins and a 30 px gap,
        // width is (1080 - 72 - 30) / 2 = 489 and height is 489 * 60 / 170 = 172 after integer
        // division.
        int imageWidth = (Utility.getScreenWidth(context) - 2*horizontalMargin - horizontalGap) / 2;
        int imageHeight = imageWidth*60/170;
        categoryEntry.setImageSize(imageWidth, imageHeight);
        sheetEntry.setImageSize(imageWidth, imageHeight);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setData(BaseStoreModuleInfo storeModuleInfo) {
        List<StoreEntry> data = storeModuleInfo.getData();
        // Null or empty data leaves both entries as they were, and entries past the second are
        // ignored.
        if (data == null || data.isEmpty()){
            return;
        }
        StoreEntry entry = data.get(0);
        categoryEntry.setDate(entry);
        if (data.size() > 1){
            entry = data.get(1);
            sheetEntry.setDate(entry);
        }
    }
}
