/*
 * Shows one store entry image with an optional red dot. On tap it opens the screen that matches
 * the entry's type and clears the dot. Type 0 opens the category list, and type 1 opens the book
 * list center and also saves the click time; other types only clear the dot.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.books.AllCategoryActivity;
import com.mivatec.feature.home.books.BookListCenterActivity;
import com.mivatec.feature.home.store.bean.StoreEntry;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.PreferenceUtils;
import com.melnetro.android.utils.Utility;

public class EntryItemView extends RelativeLayout{

    private ImageView redDot;
    private NetImageView imageView;
    private StoreEntry entry;

    public EntryItemView(Context context) {
        this(context,null);
    }

    public EntryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry != null) {
                    if (entry.getType() == 0) {
                        AllCategoryActivity.start(getContext());
                        UTRecordApi.record("Page_Shuguan","sg_fenlei_enter");
                    } else if (entry.getType() == 1) {
                        BookListCenterActivity.start(getContext());
                        // The saved time comes from Utility.getSystemTimeSeconds, so any reader of
                        // last_click_sheet_time must compare it in seconds.
                        PreferenceUtils.setLong("last_click_sheet_time", Utility.getSystemTimeSeconds());
                        UTRecordApi.record("Page_Shuguan","sg_shudan_enter");
                    }
                    // Clearing the flag on the bean keeps the dot hidden if the same entry is
                    // bound again through setDate.
                    entry.setRedDot(false);
                }
                // The view's dot is hidden even when no entry is bound.
                if (redDot.isShown()){
                    redDot.setVisibility(GONE);
                }
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_store_entry_item, this);
        redDot = (ImageView) findViewById(R.id.entry_red);
        imageView = (NetImageView) findViewById(R.id.entry_image);
    }

    public void setImageSize(int width, int height){
        // Changes the existing layout params in place; EntryView calls this from its constructor,
        // before the view is first laid out.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
    }

    public void setDate(StoreEntry entry){
        // A null entry is ignored, so the previously bound entry, image and dot stay as they were.
        if(entry == null){
            return;
        }
        this.entry = entry;
        imageView.setImageUrl(entry.getImageUrl());
        redDot.setVisibility(entry.isRedDot()? View.VISIBLE : View.GONE);

    }
}
