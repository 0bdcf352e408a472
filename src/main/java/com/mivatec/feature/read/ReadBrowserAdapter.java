/*
 * Supplies the reader's ViewPager with one ReadPageView per chapter, using a single view type and
 * recycled components. Pages are created empty in onInstantiateItem and bound in onConfigItem to
 * the current action listener, book info and the chapter at that position. setData keeps the given
 * list itself, so the caller must call notifyDataSetChanged after changing it.
 */
package com.mivatec.feature.read;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.ChapterInfo;
import com.melnetro.android.ui.viewpager.MultiTypePageAdapterImpl;
import com.melnetro.android.ui.viewpager.ViewPagerComponentView;
import com.melnetro.android.utils.LogUtils;

import java.util.List;

public class ReadBrowserAdapter extends MultiTypePageAdapterImpl {
    private Context mContext;

    private List<ChapterInfo> data;
    private BookResult bookInfo;

    private ReadBrowserBaseView.ReadPageActionListener readPageActionListener;

    public ReadBrowserAdapter(Context context) {
        mContext = context;
        setUseRecycler(true);
    }

    public void setReadPageActionListener(ReadBrowserBaseView.ReadPageActionListener readPageActionListener) {
        this.readPageActionListener = readPageActionListener;
    }

    public void setData(List<ChapterInfo> data) {
        this.data = data;
    }

    public void setBookInfo(BookResult bookInfo) {
        this.bookInfo = bookInfo;
    }

    public List<ChapterInfo> getData() {
        return data;
    }

    private int getDataSize() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns null for an empty list or an index outside 0..size-1, rather than throwing.
     */
    public ChapterInfo getDataItem(int index) {
        if (getDataSize() > 0 && index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    /**
     * Reports 0 pages for a null or empty list.
     */
    @Override
    public int getCount() {
        if (data != null && !data.isEmpty()) {
            return data.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(ViewPagerComponentView component, int curPosition) {
        return 0;
    }

    @Override
    protected ViewPagerComponentView onInstantiateItem(ViewGroup parent, int index) {
        ReadPageView rbView = new ReadPageView(mContext);
        LogUtils.e("ReadBrowserAdapter", index + "create BrowserView: " + rbView.hashCode() + ", " + rbView.getClass().getSimpleName());
        ViewPagerComponentView<ReadPageView> component = new ViewPagerComponentView<ReadPageView>();
        component.view = rbView;
        return component;
    }

    /**
     * Binding reads data.get(curPosition) directly, so the position must lie within the current
     * list.
     */
    @Override
    protected void onConfigItem(ViewPagerComponentView component, int curPosition) {
        View view = component.view;
        if (view instanceof ReadPageView) {
            ReadPageView rbView = (ReadPageView) view;
            rbView.setReadPageActionListener(readPageActionListener);
            rbView.setBookInfo(bookInfo);
            rbView.updateChapter(data.get(curPosition));
        }
        LogUtils.e("ReadBrowserAdapter", curPosition + "Config BrowserView: " + component.hashCode());
    }

    /**
     * Returns null when no component is attached at that index, such as a page beyond the
     * offscreen limit.
     */
    @Nullable
    public ReadPageCallback getBrowserView(int index) {
        ViewPagerComponentView holderView = getViewPagerItem(index);
        return holderView == null ? null : (ReadPageCallback) holderView.view;
    }

    /**
     * The last index counts as last, and so does anything past it. For example, with 5 chapters
     * positions 4 and up are last; with 0 chapters every position from -1 up is.
     */
    public boolean isLastPage(int position) {
        return position >= getCount() - 1;
    }
}
