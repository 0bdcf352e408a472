/*
 * Holds the loaded book and a flattened chapter list for the reading screen, and writes reading
 * history. setBook must come first, since it sets the book id and resets index, offset and data.
 * loadCatalog then runs a task chain that alternates UI and worker threads: it signals start,
 * loads the book from the cache and takes the starting chapter from history when none was given,
 * builds the chapter list, fetches collect status and then purchase info, reporting each stage to
 * one ChapterLoadListener. History is saved with a playback offset through saveHistory, or from a
 * chapter's sort order through saveProgress.
 */
package com.mivatec.feature.read;

import android.text.TextUtils;

import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.BookStatusInfo;
import com.mivatec.feature.bean.Chapter;
import com.mivatec.feature.bean.ChapterInfo;
import com.mivatec.feature.book.BookDataRequest;
import com.mivatec.feature.buy.BuyBookInfo;
import com.mivatec.feature.cache.BookCacheManager;
import com.mivatec.feature.home.history.HistoryRecorder;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.player.PlayerHelper;
import com.mivatec.feature.readtime.ReadStateManager;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：ReadDataManager
 * 类描述：阅读页面数据管理器
 */
public class ReadDataManager {

    private int mBookId;
    /**
     * Chapter id to open, not a list position; when it is not a valid id, loadCatalog replaces it
     * with the last read cid from history.
     */
    private int chapterIndex;
    /**
     * Playback seconds restored from history; zero after setBook.
     */
    private int chapterOffset;
    private BookResult bookData;
    /**
     * Filled only by loadPlayList.
     */
    private List<SongInfo> playList;
    /**
     * One entry per book chapter plus an optional free entry after it, so it can be longer than
     * the book's item list.
     */
    private List<ChapterInfo> chapterList;

    public void setBook(int bookId, int chapterIndex) {
        this.mBookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterOffset = 0;
        // Dropping the data makes isEmpty report true until the next load completes.
        bookData = null;
        if (chapterList != null) {
            chapterList.clear();
        }
    }

    public int getBookId() {
        return mBookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    /**
     * 加载数据相关
     */
    public interface ChapterLoadListener {
        void onLoadStart();

        void onLoadError(String code, String msg);

        void onLoadSuccess(BookResult data);

        void onBuyBookInfoUpdate(BuyBookInfo buyBookInfo);

        void onCollectDataUpdate();
    }

    /**
     * Each task's return value reaches the next one as lastResult, which is how the BookResult,
     * the collect flag and the purchase info move between threads.
     */
    public void loadCatalog(final ChapterLoadListener listener) {
        new TaskManager("load catalog task")
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        notifyLoadStart(listener);
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        BookResult bookData = BookCacheManager.getInstance().getBookOrRefresh(mBookId);
                        if (!FeatureHelper.isValidNumericId(chapterIndex)) {//如果没有指定要阅读的章节
                            ReadHistoryInfo readHistoryInfo = ReadHistoryDbControl.getInstance().getLatestByBookId(String.valueOf(mBookId));
                            if (readHistoryInfo != null) {//如果此书有阅读记录，则从上次的章节继续
                                chapterIndex = readHistoryInfo.getReadCid();
                                // The offset is restored together with the chapter, so a resumed
                                // book opens at the saved playback second.
                                chapterOffset = readHistoryInfo.getPlaySecond();
                            }
                        }
                        return bookData;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object mainData) {
                        BookResult data = (BookResult) mainData;
                        handleLoaded(data, listener);
                        return data;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        BookResult data = (BookResult) lastResult;
                        Boolean result = false;
                        // Collect status is requested only when a book with BookInfo came back;
                        // the Boolean returned tells the next task whether to notify.
                        if (data != null && data.getBookInfo() != null) {
                            BookDataRequest request = new BookDataRequest();
                            BookStatusInfo statusInfo = request.requestCollectStatus(mBookId);
                            result = applyCollectInfo(statusInfo);
                        }
                        return result;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        // The previous task always returns a Boolean, false when nothing was
                        // requested, so this unboxing sees no null.
                        boolean needCallback = (Boolean) lastResult;
                        if (needCallback && listener != null) {
                            listener.onCollectDataUpdate();
                        }
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        // Reads the field set by handleLoaded; purchase info is fetched only for a
                        // readable book.
                        if (bookData != null && bookData.canRead()) {
                            BookDataRequest request = new BookDataRequest();
                            return request.requestBuyBookInfo(mBookId);
                        }
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object lastResult) {
                        BuyBookInfo buyData = (BuyBookInfo) lastResult;
                        if (buyData != null && bookData != null) {
                            // Stored on the shared BookResult, so later callers of getBookData see
                            // it too.
                            bookData.setBuyBookInfo(buyData);
                            if (listener != null) {
                                listener.onBuyBookInfoUpdate(buyData);
                            }
                        }
                        return null;
                    }
                })
                .execute();
    }

    private void notifyLoadStart(ChapterLoadListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    /**
     * On failure the error code is empty when no book was loaded, and the message is always empty.
     */
    private void handleLoaded(BookResult bookData, ChapterLoadListener listener) {
        this.bookData = bookData;
        if (bookData != null && bookData.canRead()) {
            chapterList = buildChapters(this.bookData.getItems());

            if (listener != null) {
                listener.onLoadSuccess(bookData);
            }

        } else {
            if (listener != null) {
                listener.onLoadError(bookData == null ? "" : bookData.getErrorCode(), "");
            }
        }
    }

    /**
     * Each item becomes a paid entry, followed by a free entry when it has free content; both
     * share the cid and the 1-based sort order. The last item's entries are offline, and its VIP
     * flag moves to the free entry when one exists. Example: three items where only the third has
     * free content give four entries: 1, 2, 3 (offline, not VIP), then free 3 (offline, VIP).
     */
    private List<ChapterInfo> buildChapters(List<Chapter> items) {
        List<ChapterInfo> chapterList = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            int index = 0;
            int total = items.size();
            for (Chapter item : items) {
                index++;
                ChapterInfo info = new ChapterInfo();
                info.setSortOrder(index);
                info.setFree(false);
                info.setCid(item.getId());
                info.setTitle(item.getName());
                info.setAudioUrl(item.getAudioUrl());
                info.setContent(item.getContent());
                info.setOffline(index == total);
                info.setVip(index == total);
                chapterList.add(info);

                if (!TextUtils.isEmpty(item.getFreeContent())) {
                    ChapterInfo phraseInfo = new ChapterInfo();
                    phraseInfo.setSortOrder(index);
                    phraseInfo.setFree(true);
                    phraseInfo.setCid(item.getId());
                    phraseInfo.setContent(item.getFreeContent());
                    phraseInfo.setOffline(index == total);
                    phraseInfo.setVip(index == total);
                    info.setVip(false);
                    chapterList.add(phraseInfo);
                }
            }
        }
        return chapterList;
    }

    public boolean isEmpty() {
        return bookData == null || bookData.isEmpty();
    }

    public BookInfo getBookInfo() {
        return bookData != null ? bookData.getBookInfo() : null;
    }

    public BookResult getBookData() {
        return bookData;
    }

    /**
     * 加载音频播放列表
     *
     * @return 音频列表
     */
    public List<SongInfo> loadPlayList() {
        playList = PlayerHelper.buildPlayList(bookData);
        return playList;
    }

    public List<SongInfo> getPlayList() {
        return playList;
    }

    /**
     * 获取章节总数
     *
     * @return 章节个数
     */
    public int getChapterCount() {
        // Counts book items, not flattened entries, so free entries are not included.
        return isEmpty() ? 0 : bookData.getItems().size();
    }

    public List<Chapter> getBookChapters() {
        return bookData != null ? bookData.getItems() : new ArrayList<Chapter>();
    }

    public List<ChapterInfo> getChapterList(){
        return chapterList;
    }

    /**
     * 通过章节id序号，获取当前章节所在章节列表中索引值
     *
     * @param cid 章节id
     * @return 章节所在数组中位置
     */
    public int findChapterIndex(int cid) {
        // Returns -1 for an invalid id, a missing or empty list, or no match.
        if (!FeatureHelper.isValidNumericId(cid) || chapterList == null || chapterList.isEmpty()) {
            return -1;
        }
        // Paid and free entries share a cid, and the paid one comes first, so its index is
        // returned.
        for (int i = 0, size = chapterList.size(); i < size; i++) {
            if (chapterList.get(i).getCid() == cid) {
                return i;
            }
        }
        return -1;
    }

    public void saveHistory(int bookId, int cid, int playOffset){
        // Nothing is saved for an invalid id or before data has loaded.
        if (!FeatureHelper.isValidId(bookId) || !FeatureHelper.isValidNumericId(cid) || isEmpty()) {
            return;
        }
        ReadHistoryInfo history = createHistory();
        history.setPlaySecond(playOffset);
        history.setReadCid(cid);
        history.setReadPercent(computeProgress(getBookChapters(), cid));
        // Type 1 marks a record saved with a playback offset; saveProgress writes type 0.
        history.setReadType(1);
        ReadHistoryDbControl.getInstance().saveOrUpdate(history);
    }

    private int computeProgress(List<Chapter> chapters, int cid) {
        if (chapters == null || chapters.isEmpty()) {//列表为空时
            return 0;
        }
        int value = 0;
        int cur = 0;
        int total = chapters.size();
        for (int i = 0; i < total; i++) {//查找当前cid在列表中所处位置
            if (chapters.get(i).getId() == cid) {
                cur = i + 1;
                break;
            }
        }
        // Integer percent from the 1-based position; a cid at position 3 of 8 gives 300 / 8 = 37,
        // and a cid not in the list leaves cur at 0 and gives 0.
        value = cur * 100 / total;

        return value;
    }

    /**
     * 保存现有进度
     *
     * @param info 当章节信息
     */
    public void saveProgress(ChapterInfo info) {
        if (info == null || isEmpty()) {
            return;
        }
        int total = getBookChapters().size();
        // Sort order is 1-based over book items, so order 5 of 20 gives 25; a free entry carries
        // its chapter's order and yields the same value.
        int progress = info.getSortOrder() * 100 / total;
        ReadHistoryInfo history = createHistory();
        history.setReadCid(info.getCid());
        history.setReadPercent(progress);
        history.setReadType(0);

        /*保存阅读进度到数据库*/
        ReadHistoryDbControl.getInstance().saveOrUpdate(history);
    }

    private ReadHistoryInfo createHistory() {
        return HistoryRecorder.findOrCreateRecord(getBookInfo());
    }

    /**
     * 设置收藏状态数据
     */
    private boolean applyCollectInfo(BookStatusInfo info) {
        // Returns false only for null info; otherwise the caller notifies onCollectDataUpdate.
        if (info == null) {
            return false;
        }
        //设置书籍是否被收藏
        if (getBookInfo() != null) {//设置整本书的收藏状态
            getBookInfo().setCollected(info.isCollected());
        }
        //设置章节的收藏状态
        List<ChapterInfo> chapterList = getChapterList();
        List<Integer> tagIds = info.getTagIds();
        if (chapterList != null && tagIds != null && !tagIds.isEmpty()) {//逐章节处理书籍的收藏
            for (ChapterInfo chapter : chapterList) {
                // Every entry, free ones included, takes the flag for its cid; an empty or missing
                // tag list leaves the chapter flags as they were.
                chapter.setCollected(tagIds.contains(chapter.getCid()));
            }
        }
        //更新读书时间记录的书籍
        if (info.isFree()) {
            ReadStateManager.getInstance().updateBookId(getBookInfo().getBookID());
        }
        return true;
    }
}
