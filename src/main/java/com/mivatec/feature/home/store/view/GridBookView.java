/*
 * Renders a book module as a title bar above a horizontally scrolling two-row grid of books,
 * followed by a bottom divider. setData stores the module and its book list and updates the
 * adapter. A book tap opens that book and records the module's event id, while the title's right
 * link records the event name and opens the new books screen.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.NewBooksActivity;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;

import java.util.HashMap;
import java.util.List;

public class GridBookView extends BaseModuleView{

    private ModuleTitleView titleView;
    private RecyclerView recyclerView;
    private List<BookInfo> books;
    private BaseStoreModuleInfo moduleInfo;
    /**
     * These fields are assigned in initView during the base constructor, and having no
     * initializers keeps those assignments from being reset afterwards.
     */
    private BookGridAdapter adapter;

    public GridBookView(Context context) {
        this(context,null);
    }

    public GridBookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initView(Context context) {
        titleView = new ModuleTitleView(context);
        recyclerView = new RecyclerView(context);
        // With HORIZONTAL orientation, the span count of 2 means two rows that scroll sideways
        // rather than two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context,2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookGridAdapter(getContext());
        recyclerView.setAdapter(adapter);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, params);
        addView(recyclerView,params);
        addDefaultDivider(context);
        int padding = (int) context.getResources().getDimension(R.dimen.book_item_vertical_grid_padding);
        recyclerView.setPadding(padding,0,padding,0);
        recyclerView.setClipToPadding(false);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
                // books and moduleInfo come from setData, and position indexes the same list that
                // was handed to the adapter.
                BookInfo bookInfo = books.get(position);
                BookActivity.open(getContext(),bookInfo.getBookID());
                ModuleTrackInfo clickStat = moduleInfo.getClickStat();
                if (clickStat != null){
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("id", String.valueOf(bookInfo.getBookID()));
                    UTRecordApi.record("Page_Shuguan", clickStat.getEventId(), map);
                }
                return true;
            }
        });
    }

    @Override
    public void setData(BaseStoreModuleInfo storeModuleInfo) {
        // Only the GRID_BOOK template shows the divider and turns on half mode; any other template
        // bound here hides the divider and turns half mode off.
        boolean isGridBook = storeModuleInfo.getTemplate() ==  BaseStoreModuleInfo.Template.GRID_BOOK;
        this.moduleInfo = storeModuleInfo;
        books = storeModuleInfo.getData();
        setDividerVisible(isGridBook);
        titleView.setLeftTitle(storeModuleInfo.getTitle());
        titleView.setTitleDesc(storeModuleInfo.getTitleDesc());
        // getClickListener also stores this module, so a click on the right link reports this
        // module.
        titleView.setRightTitle(storeModuleInfo.getMoreUrl(),getClickListener(storeModuleInfo));
        adapter.setHalfMode(isGridBook);
        adapter.setData(books);
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击查看更多时候跳转到最新上架
     */
    @Override
    protected void recordClick(@NonNull BaseStoreModuleInfo info) {
        super.recordClick(info);
        // The base record runs first, and then the new books screen opens whichever module was
        // clicked.
        NewBooksActivity.start(getContext());
    }
}
