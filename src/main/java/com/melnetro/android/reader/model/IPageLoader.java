/*
 * Contract for a page-rendering model that exposes bitmaps for the previous, current and next
 * pages. Callers prepare bitmaps with initBitmap or reCreateBitmap, then load a page for a
 * ReaderDirection and DrawType. From there they move by page, by chapter or by scroll distance,
 * with hasPreviousPage, hasNextPage, isAtTop and isAtBottom available for boundary checks. The
 * loader also reports the current chapter, sets and returns an SDK bookmark, takes the SDK screen
 * size, and releases its bitmaps through recycleBitmap.
 */
package com.melnetro.android.reader.model;

import android.graphics.Bitmap;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.render.DrawType;

/**
 * 页面加载Model层
 *
 */
public interface IPageLoader {

    /**
     * 初始化第一次加载
     *
     * @param page
     * @param isOldLoad
     */
    void loadPage(ReaderDirection direction, DrawType page, boolean isOldLoad);

    void eraseBitmap(Bitmap bitmap);

    /**
     * 得到当前加载的Bitmap，画布分发
     *
     */
    Bitmap getCurrentLoadBitmap();

    Bitmap getCurrentPage();

    void loadPreviousPage();

    void loadPreviousPage(boolean isJump);

    void loadNextPage();

    void loadNextPage(boolean isJump);

    void loadPreviousChapter(int type, ReaderDirection direction);

    void loadNextChapter(int type, ReaderDirection direction);


    boolean isAtTop(float distanceY);

    boolean isAtBottom(float distanceY);

    void loadScrollPage(int type, boolean isAtTop, DrawType drawType, boolean oldLoad);

    boolean hasPreviousPage();

    boolean hasNextPage();

    void initBitmap();

    void reCreateBitmap();

    Bitmap getNextPage();

    Bitmap getPreviousPage();

    ChapterInfo getCurrentChapter();

    void setBookmark();

    DataObject.AthBookmark getBookmark();

    void setSdkScreenSize(int width, int height);

    void setCurrentBitmapToNext(int nextPage);

    void recycleBitmap();
}
