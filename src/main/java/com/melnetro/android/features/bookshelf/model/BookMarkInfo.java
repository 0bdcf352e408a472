/*
 * Holds one book on the bookshelf and the reader's place in it. The class only stores values and
 * has no logic of its own apart from hasReadProgress, which decides from the chapter id alone. It
 * also carries list state: the update, placeholder and selected flags. The download record of the
 * book is attached through setDownloadInfo.
 */
package com.melnetro.android.features.bookshelf.model;

import com.melnetro.android.features.bookdownload.BookDownloadInfo;

/**
 * 书架上的一本书（书签）：书籍信息与阅读到的章节。
 */
public class BookMarkInfo {
    /**
     * 限时折扣书
     */
    public static final int MARK_TYPE_DISCOUNT = 11;

    private String bookId;
    private String bookName;
    private int bookSource;
    private int bookTopClass;
    private String format;
    private String coverUrl;
    private String chapterId;
    /**
     * Starts at -1 until a caller sets it. hasReadProgress never looks at this index, so a book
     * can have an index and still report no progress.
     */
    private int chapterIndex = -1;
    private String chapterName;
    /**
     * The value MARK_TYPE_DISCOUNT (11) marks a time-limited discount book. No other value is
     * defined here, and the default is 0.
     */
    private int markType;
    /**
     * Read through hasUpdate and written through setHasUpdate rather than the usual
     * isUpdate/setUpdate pair.
     */
    private boolean update;
    private boolean placeholder;
    /**
     * Only stored here; nothing in this class reads or changes it.
     */
    private boolean selected;
    private BookDownloadInfo downloadInfo;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public int getBookTopClass() {
        return bookTopClass;
    }

    public void setBookTopClass(int bookTopClass) {
        this.bookTopClass = bookTopClass;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public boolean hasUpdate() {
        return update;
    }

    public void setHasUpdate(boolean update) {
        this.update = update;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 读到过某一章才算有阅读进度。
     */
    public boolean hasReadProgress() {
        // Both null and "" count as no progress. Any non-empty id, even "0", counts as progress
        // whatever chapterIndex holds.
        return chapterId != null && chapterId.length() > 0;
    }

    /**
     * @return 这本书的下载记录，没有下载过时为 null
     */
    public BookDownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(BookDownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
