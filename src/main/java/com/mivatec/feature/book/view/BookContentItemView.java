/*
 * Row view that shows a piece of content text with an optional source line below it. bindContent
 * fills both views and shows the source whenever it is non-empty. A pre-draw listener then hides
 * the source while the text spans more than three lines, and shows it again once the text fits.
 */
package com.mivatec.feature.book.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatec.feature.bean.BookContentInfo;
import com.melnetro.android.main.R;

public class BookContentItemView extends LinearLayout {
    private TextView contentName;
    private TextView contentFrom;

    public BookContentItemView(Context context) {
        this(context, null);
    }

    public BookContentItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_detail_other_content_item, this);

        contentName = findViewById(R.id.book_detail_content_name);
        contentFrom = findViewById(R.id.book_detail_content_from);

        // 内容超过3行时隐藏出处
        contentName.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every draw, so it follows line-count changes after a rebind;
                // returning true lets the frame draw. Example: a four-line text hides the source,
                // and a later two-line text with a non-empty source brings it back.
                int line = contentName.getLineCount();
                if (line <= 3) {
                    // 显示出处
                    if (!TextUtils.isEmpty(contentFrom.getText()) && contentFrom.getVisibility() != VISIBLE) {
                        contentFrom.setVisibility(VISIBLE);
                    }

                } else {
                    if (contentFrom.getVisibility() != GONE) {
                        contentFrom.setVisibility(GONE);
                    }
                }

                return true;
            }
        });
    }

    public void bindContent(BookContentInfo contentInfo) {
        contentName.setText(contentInfo.getContent());

        String from = contentInfo.getContentFrom();
        // When the source is empty, the source line is cleared and hidden.
        if (!TextUtils.isEmpty(from)) {
            String fromText = getContext().getString(R.string.book_detail_content_from, from);
            contentFrom.setText(fromText);
            contentFrom.setVisibility(VISIBLE);
        } else {
            contentFrom.setText(null);
            contentFrom.setVisibility(GONE);
        }
    }

    /**
     * Overwrites the width in the container's existing layout params without requesting a layout,
     * so the new width applies on the next layout pass.
     */
    public void setContainerWidthFull(int screenWidth) {
        findViewById(R.id.book_detail_content_container)
                .getLayoutParams().width = screenWidth;
    }
}
