/*
 * Builds a store module that shows a title, a vertical list of book lists and an optional
 * full-width button below them. initViews creates the three children and adds them in that order,
 * so the title sits on top and the button at the bottom. setData fills them from one module info
 * and keeps that info in a field that the button's click handler reads when it is tapped. Tapping
 * a row opens that book list's detail page, while the button and the title's right action both
 * open the book list center.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatec.feature.bean.BookListInfo;
import com.mivatec.feature.home.books.BookListCenterActivity;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.books.adapter.BookListAdapter;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.AdapterLinearLayout;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;

public class BookListModuleView extends BaseModuleView {
    private ModuleTitleView titleView;
    private AdapterLinearLayout bookListView;
    private BookListAdapter bookAdapter;
    private TextView moreButton;

    /**
     * Latest module passed to setData; the button's click handler reads it at tap time, so a later
     * setData changes which track info that handler uses.
     */
    private BaseStoreModuleInfo moduleInfo;

    public BookListModuleView(Context context) {
        this(context, null);
    }

    public BookListModuleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews(final Context context) {
        titleView = new ModuleTitleView(context);

        bookListView = new AdapterLinearLayout(context);
        bookListView.setOrientation(AdapterLinearLayout.VERTICAL);
        bookAdapter = new BookListAdapter(context);
        bookListView.setAdapter(bookAdapter);
        bookListView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int index) {
                // The row is looked up in the adapter by the clicked index at tap time, so it
                // reflects the data given by the most recent updateData call.
                BookListInfo bookListInfo = bookAdapter.getBook(index);
                BookListDetailActivity.open(context, bookListInfo.getId(), bookListInfo.getName());

                // This event is recorded on every row tap with the list id, unlike the button
                // click, which records only when the module carries track info.
                HashMap<String, String> args = new HashMap<>(1);
                args.put("id", String.valueOf(bookListInfo.getId()));
                UTRecordApi.record("Page_Shuguan", "sg_shudan", args);
            }
        });

        LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(titleView, attrs);

        attrs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 6dp margin above and below separates the list from the title and from the button.
        int margin = Utility.dip2px(context, 6);
        attrs.setMargins(0, margin, 0, margin);
        this.addView(bookListView, attrs);

        moreButton = new TextView(context);
        moreButton.setBackgroundResource(R.drawable.bg_button_white_selector);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setTextColor(getResources().getColor(R.color.text_color_word_collected_button));

        // The button is 48dp tall, with 14dp side margins and a 34dp bottom margin that leaves
        // space under the module.
        attrs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility.dip2px(context, 48));
        int h = Utility.dip2px(context, 14);
        int b = Utility.dip2px(context, 34);
        attrs.setMargins(h, 0, h, b);
        this.addView(moreButton, attrs);
    }

    @Override
    public void setData(BaseStoreModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;

        titleView.setLeftTitle(moduleInfo.getTitle());
        titleView.setTitleDesc(moduleInfo.getTitleDesc());
        titleView.setRightTitle(moduleInfo.getRightTitle(), getTitleRightClickListener(moduleInfo));
        bookAdapter.updateData(moduleInfo.getData());

        String buttonText = moduleInfo.getButtonText();
        // Empty or null button text hides the button with GONE, so it takes no space; otherwise
        // the text and a new click listener are set on each call.
        if (!TextUtils.isEmpty(buttonText)) {
            moreButton.setVisibility(VISIBLE);
            moreButton.setText(buttonText);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookListCenterActivity.start(getContext());

                    ModuleTrackInfo trackInfo = BookListModuleView.this.moduleInfo.getTrackInfo();
                    if (trackInfo != null) {
                        UTRecordApi.record("Page_Shuguan", trackInfo.getMoreClickEvent());
                    }
                }
            });
        } else {
            moreButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onTitleRightClick(@NonNull BaseStoreModuleInfo moduleInfo) {
        super.onTitleRightClick(moduleInfo);

        // Runs after the superclass handling, then opens the book list center whatever the module
        // contents are.
        BookListCenterActivity.start(getContext());
    }
}
