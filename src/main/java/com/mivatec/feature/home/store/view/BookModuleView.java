/*
 * Builds a store module that shows a title over a vertical list of single books, followed by a
 * bottom divider. initViews creates the views and the row click handler; setData stores the module
 * info, fills the title and list, and picks the adapter's layout from the template. A row tap
 * opens that book and, when the module has track info, records its item click event with the book
 * id. The title's right action opens either a book list detail page or the new books page, chosen
 * by the module's data type.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.books.NewBooksActivity;
import com.mivatec.feature.home.books.adapter.BookInfoAdapter;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.ui.AdapterLinearLayout;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.List;

public class BookModuleView extends BaseModuleView {
    private ModuleTitleView titleView;
    private AdapterLinearLayout bookListView;
    private BookInfoAdapter bookAdapter;

    private BaseStoreModuleInfo moduleInfo;

    public BookModuleView(Context context) {
        this(context, null);
    }

    public BookModuleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initViews(Context context) {
        titleView = new ModuleTitleView(context);

        bookListView = new AdapterLinearLayout(context);
        bookListView.setOrientation(AdapterLinearLayout.VERTICAL);
        bookAdapter = new BookInfoAdapter(context);
        bookListView.setAdapter(bookAdapter);

        // One params object is shared by the title and the list; both fill the width and wrap
        // their height.
        ViewGroup.LayoutParams attrs = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(titleView, attrs);

        int paddingTop = Utility.dip2px(context, 8);
        bookListView.setPadding(0, paddingTop, 0, 0);
        this.addView(bookListView, attrs);
        addBottomDivider(context);

        bookListView.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int index) {
                BookInfo info = bookAdapter.getBook(index);
                BookActivity.open(getContext(), info.getBookID());

                // Reads the module stored by the latest setData, so tracking follows the data
                // currently shown.
                ModuleTrackInfo trackInfo = moduleInfo.getTrackInfo();
                if (trackInfo != null) {
                    HashMap<String, String> args = new HashMap<>(1);
                    args.put("id", String.valueOf(info.getBookID()));
                    UTRecordApi.record("Page_Shuguan", trackInfo.getItemClickEvent(), args);
                }
            }
        });
    }

    @Override
    public void setData(BaseStoreModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
        List dataList = moduleInfo.getData();

        setDividerVisible(true);
        titleView.setLeftTitle(moduleInfo.getTitle());
        titleView.setTitleDesc(moduleInfo.getTitleDesc());

        // For the label book template, a module without a valid id has its right title cleared in
        // the module info itself, and ModuleTitleView then hides the right title because the text
        // is empty.
        boolean isLabelMoreBook = moduleInfo.getTemplate() == BaseStoreModuleInfo.Template.LABEL_LIST_BOOK;
        if (isLabelMoreBook && !FeatureHelper.isValidId(moduleInfo.getId())) {
            //没有标签书单的id则不显示更多按钮
            moduleInfo.setRightTitle("");
        }
        titleView.setRightTitle(moduleInfo.getRightTitle(), getTitleRightClickListener(moduleInfo));

        // The label book template turns on the adapter's compact layout; any other template turns
        // it off.
        bookAdapter.setUseCompactLayout(moduleInfo.getTemplate() == BaseStoreModuleInfo.Template.LABEL_LIST_BOOK);
        bookAdapter.updateData(dataList);
    }
    
    @Override
    protected void onTitleRightClick(@NonNull BaseStoreModuleInfo moduleInfo) {
        super.onTitleRightClick(moduleInfo);

        // Only the book list and new book data types open a page; any other type just logs an
        // error and nothing opens.
        if (moduleInfo.getDataType() == BaseStoreModuleInfo.DataType.BOOK_LIST) {
            BookListDetailActivity.open(getContext(), moduleInfo.getId(), moduleInfo.getTitle());
        } else if (moduleInfo.getDataType() == BaseStoreModuleInfo.DataType.NEW_BOOK) {
            NewBooksActivity.start(getContext());
        } else {
            LogUtils.e("TitleBooksView", "onClickTitleRightButton() error dataType: " + moduleInfo.getDataType());
        }
    }
}
