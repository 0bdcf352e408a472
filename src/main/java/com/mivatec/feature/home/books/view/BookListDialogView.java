/*
 * Content view for the book download dialog: a height-capped list of BookState rows plus two text
 * buttons. The list is backed by a BookSectionAdapter created once, and setList pushes each new
 * list into it. Clicks on both buttons go through one listener, which forwards them to the
 * caller's BookListActionListener: the jump view calls onClickJump and the finish view calls
 * onClickCancel. Until a listener is set, taps do nothing.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatec.feature.home.books.adapter.BookSectionAdapter;
import com.mivatec.feature.home.books.state.BookState;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.MaxHeightListView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * 下载图书列表对话框的自定义视图
 */
public class BookListDialogView extends LinearLayout {

    private Context mContext;
    private MaxHeightListView listView;
    private BookSectionAdapter adapter;
    private TextView jumpView;
    private TextView finishView;
    private BookListActionListener actionListener;

    public BookListDialogView(Context context) {
        this(context, null);
    }

    public BookListDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.md_view_download_booklist, this);
        setOrientation(VERTICAL);
        listView = (MaxHeightListView) findViewById(R.id.download_booklist_view);
        jumpView = (TextView) findViewById(R.id.download_booklist_jump);
        finishView = (TextView) findViewById(R.id.download_booklist_finish);

        jumpView.setOnClickListener(clickListener);
        finishView.setOnClickListener(clickListener);

        // Caps the list height at 240dp, converted to pixels.
        listView.setMaxHeight(Utility.dip2px(context, 240));
        adapter = new BookSectionAdapter(context);
        listView.setAdapter(adapter);
    }

    public void setList(List<BookState> list) {
        adapter.updateData(list);
    }

    public void setActionListener(BookListActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (actionListener != null) {
                // Identity checks against the two views pick the callback; any other view triggers
                // neither.
                if (v == jumpView) {
                    actionListener.onClickJump();
                } else if (v == finishView) {
                    actionListener.onClickCancel();
                }
            }
        }
    };

    public interface BookListActionListener {
        void onClickJump();

        void onClickCancel();
    }

}
