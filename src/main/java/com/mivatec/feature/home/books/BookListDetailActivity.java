/*
 * Opens a book list's web page in the shared browser activity. Once the page content parses into a
 * list with at least one book, it adds a footer with download and collection buttons. The download
 * button, after a login check, builds a per-book download state off the UI thread and shows it in
 * a bottom dialog. The collection button adds or removes the list through CollectHelper and flips
 * the stored state only on success. CollectState events received through the event bus keep the
 * footer in step with changes made elsewhere.
 */
package com.mivatec.feature.home.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatec.feature.ApiUrls;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookListDetailInfo;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.book.CollectState;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.download.DownloadActivity;
import com.mivatec.feature.home.books.state.BookState;
import com.mivatec.feature.home.books.view.BookListDialogView;
import com.mivatec.feature.home.store.parser.SheetListParser;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.BrowserParams;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookListDetailActivity extends BrowserActivity {

    /**
     * Height of the footer in dp, converted to pixels when the footer is laid out.
     */
    private static final int HEIGHT_FOOTER_VIEW_DP = 60;
    private View footerView;
    private ImageView downloadIcon;
    private TextView downloadText;
    private View downloadButton;
    private TextView collectionText;
    private View collectionButton;
    private ImageView collectionIcon;
    /**
     * Set once the page parses; every footer action reads the list id, the books and the collected
     * flag from it.
     */
    private BookListDetailInfo detailInfo;

    /**
     * Builds the sheet URL from the numeric id and launches through BrowserActivity with this
     * class as the target.
     */
    public static void open(Context context, int id, String title) {
        String url = ApiUrls.getSheetUrl(String.valueOf(id));
        BrowserParams params = new BrowserParams();
        params.setUrl(url);
        params.setActivityClass(BookListDetailActivity.class);
        params.setFlags(2);
        BrowserActivity.launchWithParams(context, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When started with an "id" extra, turns it into the sheet URL and stores it as the "url"
        // extra. This happens before super.onCreate runs, so the base activity's creation sees a
        // URL. An empty id leaves the intent unchanged.
        if (getIntent().hasExtra("id")) {
            String id = getIntent().getStringExtra("id");
            if (!TextUtils.isEmpty(id)) {
                String url = ApiUrls.getSheetUrl(id);
                getIntent().putExtra("url", url);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPageLoadSuccess(String pageContent) {
        super.onPageLoadSuccess(pageContent);

        BookListDetailInfo info = SheetListParser.parseBookListDetail(pageContent);
        // Pages that do not parse or have no books get no footer, so the buttons and event
        // registration below never exist for them.
        if (info == null || info.getBookList() == null || info.getBookList().isEmpty()) {
            return;
        }
        bindDetailInfo(info);
    }

    private void bindDetailInfo(BookListDetailInfo info) {
        detailInfo = info;
        footerView = LayoutInflater.from(this).inflate(R.layout.md_activity_book_list_detail_fotter, null);
        downloadText = (TextView) footerView.findViewById(R.id.detail_bottom_download_text);
        downloadIcon = (ImageView) footerView.findViewById(R.id.detail_bottom_download_icon);
        downloadButton = footerView.findViewById(R.id.detail_bottom_download);

        collectionText = (TextView) footerView.findViewById(R.id.detail_bottom_collection_text);
        collectionIcon = (ImageView) footerView.findViewById(R.id.detail_bottom_collection_icon);
        collectionButton = footerView.findViewById(R.id.detail_bottom_collection);

        TextViewUtils.applyYanSJWFont(downloadText);
        TextViewUtils.applyYanSJWFont(collectionText);

        int height = Utility.dip2px(this, HEIGHT_FOOTER_VIEW_DP);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        footerView.setLayoutParams(params);
        // Event bus registration follows the footer setup, so CollectState events arrive only once
        // detailInfo and the footer views exist.
        addBottomView(footerView, true);
        updateCollectionState();
        EventBusWrapper.register(this);

        // Records the page entry with the list id as its only parameter.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("id",String.valueOf(detailInfo.getId()));
        UTRecordApi.record("page_booklist_detail","sdxq_enter",map);
    }

    private void updateCollectionState() {
        // Reassigning the same listener is harmless, so this method can run after every state
        // change. The text and both selected flags all follow isCollected.
        collectionButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        collectionText.setText(getString(detailInfo.isCollected() ? R.string.collected : R.string.collect));
        collectionText.setSelected(detailInfo.isCollected());
        collectionIcon.setSelected(detailInfo.isCollected());
    }

    private void downloadBooks() {
        // Nothing happens unless ensureLoggedIn returns true.
        if (AccountActions.ensureLoggedIn(this)) {
            new TaskManager("").next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object lastResult) {
                    return buildBookItems();
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public Object onExecute(TaskManager taskManager, Object lastResult) {
                    List<BookState> items = (List<BookState>) lastResult;
                    showDownloadDialog(items);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Pairs each book with its download record from BookDownloadManager, keyed by the book id as a
     * string. Returns null when the book list is null or empty, a case that onPageLoadSuccess
     * screens out before storing the info.
     */
    private List<BookState> buildBookItems() {
        List<BookState> items = null;
        List<BookInfo> infoList = detailInfo.getBookList();
        if (infoList != null && !infoList.isEmpty()) {
            items = new ArrayList<>(infoList.size());
            for (BookInfo info : infoList) {
                BookState item = new BookState();
                BookDownloadStateInfo downloadStateInfo = BookDownloadManager.getInstance().getBookRecord(
                        String.valueOf(info.getBookID()));
                item.setBookInfo(info);
                item.setDownloadTask(downloadStateInfo);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The dialog is shown before the list is set on its view. Both actions dismiss it, and the
     * jump action opens the download screen first.
     */
    private void showDownloadDialog(List<BookState> items) {
        BookListDialogView view = new BookListDialogView(this);
        final AlertDialog dialog = new AlertDialog.Builder(this).
                setContentView(view)
                .setShowTitle(false)
                .setGravity(Gravity.BOTTOM)
                .create();

        view.setActionListener(new BookListDialogView.BookListActionListener() {
            @Override
            public void onClickJump() {
                Intent intent = new Intent(BookListDetailActivity.this, DownloadActivity.class);
                ActivityUtils.startActivitySafely(BookListDetailActivity.this, intent);
                dialog.dismiss();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });

        dialog.show();
        view.setList(items);
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // One listener serves both footer buttons. The event id depends on which button was
            // clicked and is recorded with the list id after the action starts.
            String eventID = null;
            if (view == downloadButton) {
                downloadBooks();
                eventID = "sdxq_download";
            } else if (view == collectionButton) {
                toggleCollect();
                eventID = "sdxq_collection";
            }
            HashMap<String, String> map = new HashMap<>(1);
            map.put("id", String.valueOf(detailInfo.getId()));
            UTRecordApi.record("page_booklist_detail", eventID, map);
        }
    };

    private void toggleCollect() {
        // The request sent depends on the current flag, but the flag itself changes only in
        // collectListener on success. A failed request therefore leaves the footer as it was.
        boolean isCollect = detailInfo.isCollected();
        CollectHelper helper = new CollectHelper(this);
        if (isCollect) {
            helper.removeBookListCollect(detailInfo.getId(), collectListener);
        } else {
            helper.addBookListCollect(detailInfo.getId(), collectListener);
        }
    }

    private CollectHelper.Callback collectListener = new CollectHelper.Callback() {
        @Override
        public void onResult(boolean isSuccess) {
            if (isSuccess) {
                // Flips the flag relative to its current value, then redraws the footer from it.
                detailInfo.setCollected(!detailInfo.isCollected());
                updateCollectionState();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CollectState eventArgs) {
        // Matches on the list id and sets the flag to the event's value rather than toggling it.
        // An event that follows this screen's own successful callback therefore leaves the state
        // consistent.
        if (detailInfo != null && detailInfo.getId() == eventArgs.getId()) {
            detailInfo.setCollected(eventArgs.isCollected());
            updateCollectionState();
        }
    }
}
