/*
 * Bottom action bar for a book's detail page, with download, collect, play and read buttons. Call
 * setData before the buttons are used: it stores the book, reads the book's download record from
 * BookDownloadManager and paints both the download and the collection state. Later download
 * changes arrive through onChanged. Collection changes arrive through the CollectHelper callback
 * after a click, or through CollectState events for the same book id. Each click runs its action
 * and then records a statistics event with the button's tag and the book id.
 */
package com.mivatec.feature.book.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.book.CollectState;
import com.mivatec.feature.bookdownload.BookDownloadStateInfo;
import com.mivatec.feature.bookdownload.DownloadChangeListener;
import com.mivatec.feature.bookdownload.DownloadNotifier;
import com.mivatec.feature.bookdownload.StartDownloadInfo;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.read.ReadBookActivity;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.Subscribe;

import java.util.HashMap;

/**
 * 详情页底部Button View
 */
public class BookBottomView extends RelativeLayout implements View.OnClickListener, DownloadChangeListener {

    private Context mContext;
    private BookInfo mBookInfo;

    private int mBookId;

    private TextView downloadText;
    private View    downloadButton;
    private LottieAnimationView downloadIcon;

    /**
     * Created in init so that its background load of the Lottie files starts as soon as the view
     * is inflated.
     */
    private DownloadAnimLoader downloadAnimLoader;

    private View    collectionButton;
    private ImageView collectionIcon;
    private TextView collectionText;

    private CollectHelper.Callback collectionCallback = new CollectHelper.Callback() {
        @Override
        public void onResult(boolean success) {
            // This toggles rather than sets the value: on success it inverts the book's current
            // flag, which matches the add-or-remove choice onCollectionClick made from that same
            // flag. A failed request leaves both the model and the views unchanged.
            if (success) {
                boolean isCollected = !mBookInfo.isCollected();
                mBookInfo.setCollected(isCollected);
                updateCollectionState(isCollected);
            }
        }
    };

    private TextView playButton;

    private TextView readButton;


    public BookBottomView(Context context) {
        this(context, null);
    }

    public BookBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.md_view_book_detail_bottom, this);

        downloadText = findViewById(R.id.detail_bottom_download_text);
        collectionText = findViewById(R.id.detail_bottom_collection_text);

        playButton = findViewById(R.id.detail_bottom_play);
        readButton = findViewById(R.id.detail_bottom_read);

        TextViewUtils.applyYanSJWFont(playButton);
        TextViewUtils.applyYanSJWFont(readButton);

        downloadIcon = findViewById(R.id.detail_bottom_download_icon);
        collectionIcon = findViewById(R.id.detail_bottom_collection_icon);

        downloadButton = findViewById(R.id.detail_bottom_download);
        collectionButton = findViewById(R.id.detail_bottom_collection);

        downloadButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        readButton.setOnClickListener(this);

        downloadAnimLoader = new DownloadAnimLoader();
    }

    /**
     * bookInfo must be non-null, because its id is read at once. When no in-memory task exists,
     * getBookRecord falls back to a database lookup on the calling thread.
     */
    public void setData(BookInfo bookInfo) {
        mBookInfo = bookInfo;
        mBookId = mBookInfo.getBookID();

        loadDownloadState();
        updateCollectionState(mBookInfo.isCollected());
    }

    /**
     * 更新收藏状态
     */
    public void updateCollectionState(boolean isCollected) {
        collectionIcon.setSelected(isCollected);

        String title = mContext.getString(isCollected ? R.string.collected : R.string.collect);
        collectionText.setText(title);
        collectionText.setSelected(isCollected);
    }

    /**
     * 下载状态初始化
     */
    private void loadDownloadState() {
        BookDownloadStateInfo info = BookDownloadManager.getInstance().getBookRecord(String.valueOf(mBookId));
        updateDownloadState(info, true);
    }

    /**
     * 更新下载状态
     */
    private void updateDownloadState(BookDownloadStateInfo info, boolean isFromInit) {
        if (info == null) {
            showDownloadIdle();
            return;
        }

        // States 1 to 3 show the looping progress animation with the button disabled. States 4 and
        // 5 re-enable the button with the static icon. State 6 shows the finished icon. Any other
        // value falls back to idle.
        int uiState = info.getUiState();
        switch (uiState) {
            case 1:
            case 2:
            case 3: {
                showDownloading();
                break;
            }
            case 4:
            case 5: {
                showDownloadIdle();
                break;
            }
            case 6: {
                // Example: opening the page for a book already at state 6 passes isFromInit true,
                // so the finish animation jumps to its last frame. A download that reaches state 6
                // while the page is open plays the animation once.
                showDownloaded(!isFromInit);
                break;
            }
            default: {
                showDownloadIdle();
                break;
            }
        }
    }

    private void showDownloadIdle() {
        downloadButton.setEnabled(true);
        downloadText.setText(getResources().getString(R.string.download));
        downloadText.setSelected(false);
        downloadIcon.setImageResource(R.drawable.player_icon_download_day);
    }

    private void showDownloading() {
        downloadButton.setEnabled(false);

        downloadText.setText(getResources().getString(R.string.downloading, ""));

        downloadText.setSelected(false);

        // This always asks for the day variant. The composition is null while the loader's
        // background read is still running.
        downloadIcon.setComposition(downloadAnimLoader.getDownloadingAnim(downloadIcon, false));
        downloadIcon.loop(true);
        downloadIcon.playAnimation();
    }

    /**
     * The button stays disabled once the book is downloaded. Looping is turned off so the finish
     * animation stops on its last frame instead of repeating.
     */
    private void showDownloaded(boolean animation) {
        downloadButton.setEnabled(false);

        downloadText.setText(getResources().getString(R.string.downloaded));
        downloadText.setSelected(true);
        LottieComposition composition = downloadAnimLoader.getFinishAnim(false);
        downloadIcon.setComposition(composition);

        downloadIcon.loop(false);
        if (animation) {
            downloadIcon.playAnimation();
        } else {
            downloadIcon.setProgress(1f);
        }
    }

    /**
     * Each branch runs its action first. The statistics record is then sent for every click, with
     * the page name, the branch's tag and the current book id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        String tag = null;

        if (id == R.id.detail_bottom_download) {
            onDownloadClick();
            tag = "sjxq_download";

        } else if (id == R.id.detail_bottom_collection) {
            onCollectionClick();
            tag = "sjxq_collection";

        } else if (id == R.id.detail_bottom_play) {
            openPlayer();
            tag = "sjxq_listen";

        } else if (id == R.id.detail_bottom_read) {
            openReader();
            tag = "sjxq_read";

        }

        HashMap<String, String> param = new HashMap<>(1);
        param.put("id", String.valueOf(mBookId));
        UTRecordApi.record("page_book_detail", tag, param);
    }

    /**
     * 下载
     */
    private void onDownloadClick() {
        // Checks run in this order: login, then that setData has run, then that the book has a
        // download URL. The URL itself is not passed on; only the id, name and cover are.
        if (!AccountActions.ensureLoggedIn(mContext)) {
            return;
        }

        if (mBookInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(mBookInfo.getDownloadUrl())) {
            ToastUtils.showToast(getResources().getString(R.string.book_cant_download));
            return;
        }

        StartDownloadInfo startDownloadInfo = new StartDownloadInfo();
        startDownloadInfo.setBookId(String.valueOf(mBookId));
        startDownloadInfo.setBookName(mBookInfo.getBookName());
        startDownloadInfo.setCoverUrl(mBookInfo.getCoverUrl());

        // The notifier does nothing. The button is updated later through onChanged, when the
        // manager reports the task's state.
        BookDownloadManager.getInstance().startDownload(startDownloadInfo, new DownloadNotifier() {
            @Override
            public void notifyUpdate() {}
        });
    }

    /**
     * Ignores reports that arrive before setData, and reports for other books; the id is compared
     * as a string. isFromInit is false here, so reaching state 6 plays the finish animation.
     */
    @Override
    public void onChanged(String bookId, BookDownloadStateInfo info) {
        if (mBookInfo != null && TextUtils.equals(bookId, String.valueOf(mBookId))) {
            updateDownloadState(info, false);

            LogUtils.e("BookBottomView", "onChanged: " + bookId + ",state: " + info.getUiState() + ", percent:" + info.getProgress());
        }
    }

    /**
     * 收藏
     */
    private void onCollectionClick() {
        // Chooses remove or add from the flag at click time. Each click creates a new
        // CollectHelper, and the shared callback updates the view when the request succeeds.
        if (mBookInfo != null) {
            CollectHelper collectHelper = new CollectHelper(getContext());

            if (mBookInfo.isCollected()) {
                collectHelper.removeBookCollect(mBookId, collectionCallback);

            } else {
                collectHelper.addBookCollect(mBookId, collectionCallback);
            }
        }
    }

    /**
     * 打开Player
     */
    private void openPlayer() {
        PlayerActivity.open(mContext, mBookId);
    }

    private void openReader() {
        ReadBookActivity.open(getContext(), mBookId);
    }

    /**
     * Unlike the click callback, this sets the flag to the event's value, so repeated events with
     * the same state leave it unchanged.
     */
    @Subscribe
    public void onEventMainThread(CollectState collectState) {
        if (mBookInfo != null && mBookInfo.getBookID() == collectState.getId()) {
            mBookInfo.setCollected(collectState.isCollected());

            updateCollectionState(collectState.isCollected());
        }
    }
}
