/*
 * Handles the reader's requests to load a chapter and to revert a page turn, and both share one
 * background step on a single worker thread. That step points the book content at the reader's
 * current chapter, has the parser fetch it and converts the reader's chapter data. It then posts
 * the matching reader-service call to the UI thread. The single-thread executor runs requests in
 * the order they arrive, and after onDestroy any new request is ignored.
 */
package com.melnetro.android.reader.business;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.api.IChapterLoadBusiness;
import com.melnetro.android.reader.api.IReaderService;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.parser.BookContentParserBase;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ChapterInfo;
import com.melnetro.android.reader.model.EpubOnlineInfo;
import com.melnetro.android.reader.view.CancelType;
import com.melnetro.android.utils.Utility;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 章节加载：阅读器翻到的章节由解析器在后台线程取得内容（本地文件或服务端），再回到主线程交给阅读器排版。
 */
public class ChapterLoadBusinessImpl implements IChapterLoadBusiness {

    protected final BookContentInfo mBookContentInfo;

    protected final IReaderService mReaderService;

    protected final BookContentParserBase mContentParser;

    /**
     * Not final because onDestroy sets it to null; loadTargetChapter copies it to a local first,
     * so a destroy between the check and the use cannot cause a null dereference.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public ChapterLoadBusinessImpl(BookContentInfo bookContentInfo, IReaderService readerService,
                                   BookContentParserBase contentParser) {
        mBookContentInfo = bookContentInfo;
        mReaderService = readerService;
        mContentParser = contentParser;
    }

    @Override
    public void onChapterLoadNeeded(final ReaderDirection direction, boolean isDirectionForward) {
        loadTargetChapter(new Runnable() {
            @Override
            public void run() {
                // Once the content is in place, the reader loads the chapter in the requested
                // direction.
                mReaderService.loadChapter(direction, false);
            }
        });
    }

    @Override
    public void onChapterLoadRevert(final CancelType cancelType) {
        loadTargetChapter(new Runnable() {
            @Override
            public void run() {
                // A cancelled page turn also fetches the current chapter again before the reader
                // rolls the page back by cancelType.
                mReaderService.revertChapterPage(cancelType);
            }
        });
    }

    /**
     * 阅读器已把目标章节设为当前章节：取它的内容，转换后在主线程执行 then。
     */
    private void loadTargetChapter(final Runnable then) {
        final ExecutorService executor = mExecutor;
        if (executor == null) {
            return;
        }
        // The target is read on the calling thread before the task is queued, so a later change of
        // current chapter does not redirect this load.
        BookInfo bookInfo = mReaderService.getBookInfo();
        final ChapterInfo target = bookInfo != null ? bookInfo.getCurChapter() : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A target without a cid leaves the previous chapter id in place, and the parser
                // then fetches whichever chapter was last set.
                if (target != null && target.getCid() != null) {
                    mBookContentInfo.setCurChapterCid(target.getCid());
                }
                // The parser fetches content for the cid just set. It is given the application
                // context, not an activity.
                mContentParser.getCurrentInfo(BaseApplication.getAppContext());
                // Book info is read again rather than reusing the earlier value, so the conversion
                // sees the state after the parser ran.
                BookInfo bookInfo = mReaderService.getBookInfo();
                if (bookInfo != null) {
                    bookInfo.convertBookChapterInfo();
                }
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reader may have been destroyed while the worker ran; in that case
                        // the follow-up is dropped.
                        if (!mReaderService.hasDestroy()) {
                            then.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * 网文章节没有图片需要下载。
     */
    @Override
    public void downloadEpubImgs(List<EpubOnlineInfo> infoList) {
    }

    protected ExecutorService getExecutor() {
        return mExecutor;
    }

    @Override
    public void onDestroy() {
        if (mExecutor != null) {
            // shutdownNow interrupts a running load and discards queued ones. Setting the field to
            // null makes later calls return at once.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
