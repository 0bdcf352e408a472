/*
 * Common type for book rows, so a caller can bind a BookInfo and adjust horizontal padding and
 * night mode without knowing which layout the subclass inflates.
 */
package com.mivatec.feature.home.books.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mivatec.feature.bean.BookInfo;

public abstract class BookItemBase extends RelativeLayout {

    public BookItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setHorizontalPadding(int left, int right);

    public abstract void setData(BookInfo bookInfo);

    public abstract void setNightMode(boolean nightMode);

}
