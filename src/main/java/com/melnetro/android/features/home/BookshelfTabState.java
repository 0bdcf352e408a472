/*
 * Shows the bookshelf tab as a grid. books is the shared list: reloadBooks refills it, the adapter
 * draws it and the click handler reads it by position. onResume registers for bus events once and
 * turns on bookmark notices and download updates, then reloads. onTabLeave turns those last two
 * off, and onDestroy drops the bus and download registrations.
 */
package com.melnetro.android.features.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.SystemBarUtils;
import com.melnetro.android.features.bookdownload.BookDownloadManager;
import com.melnetro.android.features.bookdownload.DownloadInfo;
import com.melnetro.android.features.bookdownload.DownloadStateListener;
import com.melnetro.android.features.bookshelf.data.BookShelfEvent;
import com.melnetro.android.features.bookshelf.data.BookshelfDataManager;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.features.bookshelf.ui.BookCoverView;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderApi;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的书架 tab：列出当前用户书架上的书（最近读过的在前），点一本书从书签处接着读。
 */
public class BookshelfTabState extends ActionBarState implements DownloadStateListener {

    /**
     * Filled from BookshelfDataManager by reloadBooks. Grid positions index straight into it.
     */
    private final List<BookMarkInfo> books = new ArrayList<BookMarkInfo>();

    private BookshelfAdapter adapter;

    /**
     * Keeps EventBusWrapper.register to one call across repeated onResume calls. onDestroy
     * unregisters once.
     */
    private boolean registered = false;

    @Override
    public View createView(ViewGroup parent, Bundle args) {
        // With no action bar and full-screen content the grid starts under the status bar.
        // onCreateView offsets that with padding.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        return super.createView(parent, args);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.features_bookshelf_tab, null);
        // The status bar height is added to the layout's own top padding, e.g. 8 + 24 = 32, so the
        // first row starts below the bar.
        grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop() + SystemBarUtils.getStatusBarHeight(),
                grid.getPaddingRight(), grid.getPaddingBottom());
        adapter = new BookshelfAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter serves books in order, so the clicked position is the index of the
                // bookmark to open.
                BookMarkInfo mark = books.get(position);
                ReaderApi.openReader(getContext(), mark, mark.getChapterIndex());
            }
        });
        // Sets the text for the empty view, which reloadBooks shows when the list has no books.
        setEmptyViewParams(new EmptyView.Params().setTextResId(R.string.bookshelf_empty));
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!registered) {
            registered = true;
            EventBusWrapper.register(this);
        }
        // 书架显示时才要书签变化的通知
        BookshelfDataManager.getInstance().setActive(true);
        BookDownloadManager.getInstance().registerListener(this);
        // Reloads on every resume, so bookmark changes made while the tab was away are picked up.
        reloadBooks();
    }

    /**
     * 切到别的 tab：书架不在界面上，不再要书签变化的通知，回到书架时重新读取。
     */
    public void onTabLeave() {
        // The bus registration stays. Only onDestroy removes it.
        BookshelfDataManager.getInstance().setActive(false);
        BookDownloadManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
        // Also unregisters here for the case where the state is destroyed without onTabLeave being
        // called first.
        BookDownloadManager.getInstance().unregisterListener(this);
    }

    /**
     * 书的下载状态变化时重新绑定封面。
     */
    @Override
    public void onChanged(String bookId, DownloadInfo info) {
        // Redraws every visible cell. getView fetches each book's download info again, so the
        // covers show the new state.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(BookShelfEvent event) {
        // Only events that flag a bookmark list change cause a reload.
        if (event.refreshBookMarkList) {
            reloadBooks();
        }
    }

    private void reloadBooks() {
        // Without an adapter there is no grid to fill yet, so the call does nothing.
        if (adapter == null) {
            return;
        }
        // The list is refilled in place, so the adapter and click handler keep reading the same
        // object.
        books.clear();
        books.addAll(BookshelfDataManager.getInstance().getBookMarks());
        adapter.notifyDataSetChanged();
        // The empty view follows the new contents: shown for zero books, hidden otherwise.
        if (books.isEmpty()) {
            showEmptyView();
        } else {
            dismissEmptyView();
        }
    }

    private class BookshelfAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public BookMarkInfo getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is the id. Ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled cell when the grid offers one and inflates a new one otherwise.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.features_bookshelf_item, parent, false);
            }
            BookMarkInfo mark = getItem(position);
            // Download info is attached on every bind, so a notifyDataSetChanged from onChanged
            // shows the current state.
            mark.setDownloadInfo(BookDownloadManager.getInstance().getDownloadInfo(mark.getBookId()));
            ((BookCoverView) view.findViewById(R.id.bookshelf_item_cover)).bindBook(mark, false);
            ((TextView) view.findViewById(R.id.bookshelf_item_name)).setText(mark.getBookName());
            return view;
        }
    }
}
