/*
 * Reader-side view of one book: it holds a final BookContentInfo and keeps ChapterInfo objects for
 * the previous, current and next chapters, built from that content's BookChapterInfo objects. The
 * constructor runs the conversion once, and convertBookChapterInfo can be called again to refresh
 * the three, reusing an existing ChapterInfo while its cid still matches. Most book-level getters
 * delegate to the content info. Cover, author, hide and shelf states come from an optional
 * PayBookInfo, with fallbacks when it is absent. The book source and the bookFormat string decide
 * whether the book counts as local, online or epub.
 */
package com.melnetro.android.reader.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.bookcontent.bean.PayBookInfo;
import com.melnetro.android.bookcontent.constant.BookFetchConstants;
import com.melnetro.android.reader.business.parser.BookChapterInfo;
import com.melnetro.android.reader.business.parser.BookContentInfo;
import com.melnetro.android.reader.business.util.BookContentUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Book Information
 * 
 * 
 */
public class BookInfo {
    /**
     * Each of these three becomes null after a conversion in which the content info has no such
     * chapter.
     */
    private ChapterInfo preChapter;
    private ChapterInfo curChapter;
    /**
     * Only its setter writes this field; convertBookChapterInfo leaves it untouched.
     */
    private ChapterInfo curLastChapter;
    private ChapterInfo nextChapter;
    private final BookContentInfo bookContentInfo;
    private String epubKey;
    private String bookFormat;

    /**
     * 书籍路径
     */
    private String filePath;
    /**
     * 付费的标记
     */
    private int paid;
    /**
     * 书籍章节数目
     */
    private int chapterCount;

    /**
     * 自动购买标记
     */
    private boolean isAutoBuy;

    public BookInfo(@NonNull BookContentInfo bookContentInfo) {
        this.bookContentInfo = bookContentInfo;
        // All three chapter fields are still null here, so this first conversion always creates
        // new ChapterInfo objects.
        convertBookChapterInfo();
    }

    /**
     * 将 BookChapterInfo 转换为 ChapterInfo
     */
    public void convertBookChapterInfo() {
        // convert current book chapter information
        BookChapterInfo bookChapter = bookContentInfo.getCurChapter();
        // Passing the current field back in lets an unchanged chapter keep state that conversion
        // does not overwrite, such as page index, page count and draw offsets.
        curChapter = convert2ChapterInfo(this.curChapter, bookChapter);

        // convert next book chapter information
        bookChapter = bookContentInfo.getNextChapter();
        nextChapter = convert2ChapterInfo(this.nextChapter, bookChapter);

        // convert previous book chapter information
        bookChapter = bookContentInfo.getPrevChapter();
        preChapter = convert2ChapterInfo(this.preChapter, bookChapter);
    }

    /**
     * Returns null for a null source chapter and drops the old object. Otherwise it reuses
     * curBookChapter unless that object has a non-null cid that differs from the new one, then
     * copies the source fields over it. Example: old cid "12" and new cid "13" give a fresh
     * ChapterInfo; an old cid of null is reused whatever the new cid is.
     */
    private ChapterInfo convert2ChapterInfo(ChapterInfo curBookChapter, BookChapterInfo bookChapter) {
        ChapterInfo chapterInfo;
        if (bookChapter == null) {
            chapterInfo = null;
        } else {
            chapterInfo = curBookChapter;
            String cid = bookChapter.getChapterCid();
            // A null new cid against a non-null old one also counts as a mismatch, because
            // equals(null) is false.
            if (chapterInfo == null || (null != chapterInfo.getCid() && !chapterInfo.getCid().equals(cid))) {
                chapterInfo = new ChapterInfo();
            }

            chapterInfo.setChapterType(bookChapter.getChapterType());
            chapterInfo.setChapterContent(bookChapter.getChapterContent());
            // When raw bytes are present, their decoded text replaces the string content set just
            // above, so bytes take precedence.
            byte[] chapterBytes = bookChapter.getChapterBytes();
            if (null != chapterBytes) {
                String chapterContent;
                try {
                    // Decoding by charset name declares a checked exception; if it is thrown, the
                    // platform default charset is used instead.
                    chapterContent = new String(chapterBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    chapterContent = new String(chapterBytes, Charset.defaultCharset());
                }
                chapterInfo.setChapterContent(chapterContent);
            }
            chapterInfo.setChapterPath(bookChapter.getChapterPath());
            // An empty cid or the literal "null" is not written, so a reused object keeps its
            // earlier cid and a new one keeps null.
            if (null != cid && !TextUtils.isEmpty(cid) && !"null".equals(cid)) {
                chapterInfo.setCid(cid);
            }
            chapterInfo.setDiscountPrice(bookChapter.getDiscountPrice());
            chapterInfo.setName(bookChapter.getChapterName());
            int chapterIndex = bookChapter.getOid();
            chapterInfo.setChapterIndex(chapterIndex);
            chapterInfo.setBookmarkByteOffset(bookChapter.getBookmarkByteOffset());
            chapterInfo.setBookmarkOffsetType(bookChapter.getBookmarkOffsetType());
        }
        return chapterInfo;
    }

    /**
     * Optional. While it is null, the getters below fall back to 1 for the hide and shelf states,
     * to an empty author and to the content info's cover URL, and canRead returns true.
     */
    private PayBookInfo payBookInfo;

    public void setPayBookInfo(PayBookInfo payBookInfo) {
        this.payBookInfo = payBookInfo;
    }

    public int getReadHideState() {
        return payBookInfo != null ? payBookInfo.getReadHideState() : 1;
    }

    public int getShelfStatus() {
        return payBookInfo != null ? payBookInfo.getShelfStatus() : 1;
    }

    public String getImageUrl() {
        return payBookInfo != null ? payBookInfo.getCoverUrl() : bookContentInfo.getImageUrl();
    }

    public String getAuthor() {
        return payBookInfo != null ? payBookInfo.getAuthorName() : "";
    }

    public PayBookInfo getPayBookInfo() {
        return payBookInfo;
    }

    public BookContentInfo getBookContentInfo() {
        return this.bookContentInfo;
    }

    public int getCatalogIndex() {
        return this.bookContentInfo.getCatalogIndex();
    }

    public String getEpubKey() {
        return epubKey;
    }

    public void setEpubKey(String epubKey) {
        this.epubKey = epubKey;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public void setBookFormat(String bookFormat) {
        this.bookFormat = bookFormat;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getBookSource() {
        return this.bookContentInfo.getBookSource();
    }

    public int getBookTopClass() {
        return this.bookContentInfo.getBookTopClass();
    }

    public boolean isAutoBuy() {
        return isAutoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        isAutoBuy = autoBuy;
    }

    public String getUserId() {
        return this.bookContentInfo.getUserId();
    }

    public int getPercent() {
        return this.bookContentInfo.getPercent();
    }

    public ChapterInfo getPreChapter() {
        return preChapter;
    }

    public void setPreChapter(ChapterInfo prevChapter) {
        this.preChapter = prevChapter;
    }

    public ChapterInfo getCurChapter() {
        return curChapter;
    }

    public void setCurChapter(ChapterInfo curChapter) {
        this.curChapter = curChapter;
    }

    public ChapterInfo getCurLastChapter() {
        return curLastChapter;
    }

    public void setCurLastChapter(ChapterInfo curLastChapter) {
        this.curLastChapter = curLastChapter;
    }

    public ChapterInfo getNextChapter() {
        return nextChapter;
    }

    public void setNextChapter(ChapterInfo nextChapter) {
        this.nextChapter = nextChapter;
    }

    public String getBookName() {
        return this.bookContentInfo.getBookName();
    }

    public String getBookId() {
        return this.bookContentInfo.getBookId();
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public boolean isNetBook() {
        // Any source that BookContentUtils does not classify as local counts as a network book, so
        // isNetBook and isLocalBook always return opposite values.
        return !BookContentUtils.isLocalBook(this.bookContentInfo.getBookSource());
    }

    public boolean isOnlineBook() {
        // Online and epub each require a network book plus a specific bookFormat string, "1" or
        // "2"; a null or different format makes both false.
        return isNetBook() && "1".equals(bookFormat);
    }

    public boolean isEpubBook() {
        return isNetBook() && "2".equals(bookFormat);
    }

    public boolean isLocalBook() {
        return BookContentUtils.isLocalBook(this.bookContentInfo.getBookSource());
    }

    public boolean isLocalFileBook() {
        // True for local books and for network epub books; a network book with format "1" is
        // excluded.
        return isLocalBook() || isEpubBook();
    }

    /**
     * Takes the text from the last dot onward and compares it case-sensitively: "a/b.epub" gives
     * 1, "x.txt" gives 2, "x.umd" gives 3. An empty path, a path with no dot, ".EPUB", or
     * "dir.v2/book" (yielding ".v2/book") all give -1.
     */
    public static int getLocalBookTopClass(final String filePath) {
        int bookTopClass = -1;
        String extraName = "";
        if (!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf(".");
            if (index > -1) {
                extraName = filePath.substring(index);
            }
        }
        if (!TextUtils.isEmpty(extraName)) {
            if (".umd".equals(extraName)) {
                bookTopClass = 3;
            } else if (".epub".equals(extraName)) {
                bookTopClass = 1;
            } else if (".txt".equals(extraName)) {
                bookTopClass = 2;
            }
        }
        return bookTopClass;
    }

    /**
     * With no PayBookInfo the book is always readable. Otherwise reading is blocked if the book
     * hide state, the read hide state or the shelf status equals its matching BookFetchConstants
     * value, checked in that order.
     */
    public boolean canRead() {
        if (payBookInfo != null) {
            int bookHideState = payBookInfo.getBookHideState();
            int readHideState = payBookInfo.getReadHideState();
            int shelfStatus = payBookInfo.getShelfStatus();
            if (BookFetchConstants.BOOK_CLOSE == bookHideState) {
                return false;
            } else if (BookFetchConstants.READ_CLOSE == readHideState) {
                return false;
            } else if (BookFetchConstants.BOOK_OFF_SHELF == shelfStatus) {
                return false;
            }
        }
        return true;
    }

}
