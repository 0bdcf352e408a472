/*
 * Shows the chapter list of one book as a screen and opens the reader at a tapped chapter.
 * onCreate reads the book's id, name, top class, format and source from the launch intent into a
 * CatalogParams, finishes if the id is empty or the source is unsupported, and otherwise builds a
 * CatalogView wired to the two anonymous callback objects at the end of the class. Each load runs
 * a three-step task chain: show loading on the UI thread, fetch the list through a lazily created
 * BookFetchHolder on a worker thread, then hand the list to the view. The needsReload flag makes
 * onResume load once at start and again after returning from the reader.
 */
package com.melnetro.android.features.bookdetail.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.bookcontent.util.BookFetchUtils;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.features.bookshelf.model.BookMarkInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.reader.api.ReaderApi;
import com.melnetro.android.reader.business.fetch.BookCoreFactory;
import com.melnetro.android.reader.business.fetch.BookFetchHolder;
import com.melnetro.android.reader.business.view.CatalogView;
import com.melnetro.android.reader.business.view.CatalogViewClickListener;
import com.melnetro.android.reader.business.view.IBookCatalogModel;
import com.melnetro.android.reader.model.CatalogBookData;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.model.CatalogViewDownloadInfo;
import com.melnetro.android.reader.ui.ReaderToast;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;

import java.util.List;

/**
 * 书籍目录的activity
 */
public class BookCatalogActivity extends ActionBarActivity {

    /**
     * Created only after the id and source checks pass, so it stays null when onCreate finishes
     * early.
     */
    private CatalogView catalogView;

    private CatalogParams params = new CatalogParams();

    /**
     * Created lazily by fetchCatalog or catalogModel.isEmptyCatalog, whichever runs first, and
     * reused afterwards.
     */
    private BookFetchHolder catalogData;
    /**
     * Written by fetchCatalog on the worker thread and read by the UI-thread callbacks; stays null
     * until a fetch yields a list.
     */
    private List<CatalogInfo> catalogList;


    /**
     * Starts true so the first onResume loads the list; openChapter sets it again so the list
     * reloads when the user comes back from the reader.
     */
    private boolean needsReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());

        // An empty or missing bookId ends the screen with a toast before any view is built.
        if (TextUtils.isEmpty(params.bookId)) {
            showToast(getString(R.string.params_invalid));
            finish();
            return;
        }

        // Only the one source constant this screen accepts gets through; any other parsed source
        // also finishes with a toast.
        if (BookFetchConstants.BOOKSOURCE_TAOBAO != params.bookSource) {
            showToast(getString(R.string.unsupported_book));
            finish();
            return;
        }

        catalogView = new CatalogView(this);
        initView();

        setContentView(catalogView);
        setActionBarTitle(params.bookName);
    }

    private void initView() {
        // Title and download regions are hidden and no item is highlighted; the download callbacks
        // below are empty and getCurrentCatalogIndex returns 0.
        catalogView.setTitleRegionVisibility(false);
        catalogView.setDownloadRegionVisibility(false);
        catalogView.setSelectedCurrentItem(false);
        catalogView.setDefaultTheme(true);
        catalogView.setNetBook(true);

        catalogView.addCatalogModelEvent(catalogModel);
        catalogView.addCatalogViewClickListener(catalogClickListener);
    }

    private void handleIntent(Intent intent) {
        params.bookId = intent.getStringExtra("bookId");
        params.bookName = intent.getStringExtra("bookName");
        params.topClass = intent.getStringExtra("topClass");
        params.format = intent.getStringExtra("format");

        String strBookSource = intent.getStringExtra("bookSource");
        // The default applies when the extra is missing or fails to parse: a non-numeric value
        // throws inside valueOf, the exception is printed and the default stays.
        params.bookSource = BookFetchConstants.BOOKSOURCE_TAOBAO;
        if (!TextUtils.isEmpty(strBookSource)) {
            try {
                params.bookSource = Integer.valueOf(strBookSource);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Chains three tasks under one name: the loading indicator on the UI thread, fetchCatalog on a
     * worker thread, then updateCatalogView back on the UI thread; each step passes its param
     * through unchanged.
     */
    private void loadCatalog() {
        getTaskManager("Load_Book_Catalog_Task").next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tasker, Object param) {
                catalogView.showLoading();
                return param;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tasker, Object param) {
                fetchCatalog();
                return param;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tasker, Object param) {
                updateCatalogView(catalogList);
                return null;
            }
        }).execute();
    }

    /**
     * Gets the list in two tries: prepareCatalog then read, and only when that yields null or an
     * empty list does it call refreshCatalog(false) and read again. If the factory returns null,
     * catalogList keeps its earlier value, which is null on a first load, and the view is given
     * that.
     */
    private void fetchCatalog() {
        if (catalogData == null) {
            catalogData = BookCoreFactory.createHolder(params.bookId, params.format);
        }
        if (catalogData != null) {
            catalogData.prepareCatalog();
            catalogList = catalogData.getCatalogInfoList();
            if (catalogList == null || catalogList.isEmpty()) {
                catalogData.refreshCatalog(false);
                catalogList = catalogData.getCatalogInfoList();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before loading keeps a later onResume from starting another load
        // unless openChapter has set it again.
        if (needsReload) {
            needsReload = false;
            loadCatalog();
        }
    }

    private void updateCatalogView(List<CatalogInfo> catalogList) {
        if (catalogView != null) {
            // The list is shown as an online book only when BookFetchUtils.getBookFormat maps the
            // format to "1".
            boolean isOnlineBook = "1".equals(BookFetchUtils
                    .getBookFormat(params.format));
            catalogView.setCatalogList(catalogList, isOnlineBook);
        }
    }

    /**
     * Out-of-range indexes and null entries are ignored; otherwise a BookMarkInfo is built from
     * the intent params plus the chosen chapter's id, index and name and passed to the reader with
     * the same index.
     */
    private void openChapter(int index) {
        if (catalogList != null && index >= 0 && index < catalogList.size()) {
            CatalogInfo catalog = catalogList.get(index);
            if (catalog != null) {
                BookMarkInfo book = new BookMarkInfo();
                book.setBookSource(params.bookSource);
                book.setBookId(params.bookId);
                book.setBookName(params.bookName);
                book.setFormat(params.format);
                book.setChapterId(catalog.getChapterId());
                book.setChapterIndex(catalog.getChapterIndex());
                book.setChapterName(catalog.getChapterName());
                // A missing or unparsable topClass is passed as 0 here, unlike getCatalogViewData,
                // which falls back to TOPCLASS_NOVEL.
                book.setBookTopClass(StringUtils.toInt(params.topClass, 0));

                ReaderApi.openReader(this, book, index);
                // Set after opening the reader so onResume reloads the list on return.
                needsReload = true;
            }
        }
    }

    CatalogViewClickListener catalogClickListener = new CatalogViewClickListener() {
        @Override
        public void onCatalogItemClick(int clickIndex) {
            // Clicks before a non-empty list has loaded neither open a chapter nor record the
            // event.
            if (catalogList == null || catalogList.isEmpty()) {
                return;
            }
            openChapter(clickIndex);
            WaRecordApi.record("382", "6000", true);
        }

        @Override
        public void onRetryClicked() {
            // Retry is refused with a toast while offline; otherwise the full load chain runs
            // again.
            if (!NetworkUtils.isNetworkConnected()) {
                ReaderToast.show(R.string.no_net);
                return;
            }
            loadCatalog();
        }

        // These callbacks do nothing on this screen.
        @Override
        public void loadDownloadBtnStatus() {
        }

        @Override
        public void downloadBook(CatalogViewDownloadInfo info) {
        }

        @Override
        public void closeDrawer() {
        }

        @Override
        public void showCatalogView() {
        }

        @Override
        public void setComponentSkin() {
        }

    };

    /**
     * Supplies the CatalogView with book data and list state when it asks for them.
     */
    IBookCatalogModel catalogModel = new IBookCatalogModel() {
        @Override
        public CatalogBookData getCatalogViewData() {
            CatalogBookData data = null;
            if (params != null) {
                data = new CatalogBookData();
                data.setBookId(params.bookId);
                data.setBookName(params.bookName);
                data.setBookSource(params.bookSource);
                data.setFormat(params.format);

                // Integer.valueOf throws on a null or non-numeric topClass, so the novel constant
                // remains in that case.
                int topClass = BookFetchConstants.TOPCLASS_NOVEL;
                String strClass = params.topClass;
                try {
                    topClass = Integer.valueOf(strClass);
                } catch (Exception e) {
                    // ignore
                }
                data.setTopClass(topClass);
            }
            return data;
        }

        @Override
        public List<CatalogInfo> getCatalogList() {
            return catalogList;
        }

        // Reports never loading and a current index of 0, in line with
        // setSelectedCurrentItem(false) in initView.
        @Override
        public boolean isLoadingCatalogData() {
            return false;
        }

        @Override
        public int getCurrentCatalogIndex() {
            return 0;
        }

        @Override
        public boolean isEmptyCatalog() {
            // Creates the holder the same way as fetchCatalog if it does not exist yet; a null
            // holder counts as an empty catalog.
            if (catalogData == null)
                catalogData = BookCoreFactory.createHolder(params.bookId, params.format);
            return catalogData == null || catalogData.isEmptyCatalog();
        }

    };

    /**
     * Holds the values read from the launch intent; bookSource is the parsed int, the others are
     * raw strings.
     */
    private static class CatalogParams {
        public String bookId;
        public String topClass;
        public String bookName;
        public String format;
        public int bookSource;
    }
}
