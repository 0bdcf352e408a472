/*
 * Turns the layout engine calls inherited from OperateEngine into reader operations: building the
 * start configuration from render settings, opening local or cached books, paginating chapters,
 * rendering pages into bitmaps, and querying selections, catalogs and chapter data. composeChapter
 * is the pagination entry point. When the current chapter has no page count, or a repaginate is
 * forced, it runs composeLocalChapter for local and ePub books and composeCacheChapter for all
 * others. Both helpers write the page count back into whichever of the current, next or previous
 * ChapterInfo has a matching index. Most other public methods pass their arguments straight to one
 * engine call.
 */
package com.melnetro.android.reader.core.athena;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.reader.IRenderSetting;
import com.melnetro.android.reader.core.athena.sdk.OperateEngine;
import com.melnetro.android.reader.core.model.BasicData;
import com.melnetro.android.reader.core.model.SDKDataObject;
import com.melnetro.android.reader.exception.ComposeException;
import com.melnetro.android.reader.exception.EmptyChapterException;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ChapterInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SDKEnginer extends OperateEngine {
    public static final String DEFAULT_SDK_CACHE_PATH = "/engine/cache";
    public static final String DEFAULT_SDK_RESOURCE_PATH = "/engine/source";
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = SDKEnginer.class.getSimpleName();
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile SDKEnginer enginer = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both building one.
     */
    public static SDKEnginer getInstance() {
        if (enginer == null)
            synchronized (SDKEnginer.class) {
                if (enginer == null)
                    enginer = new SDKEnginer();

            }
        return enginer;
    }

    /**
     * 需要Reader提供一些少量必要信息
     *
     * @param settings SDK需要设置到系统的开关
     * @param data     路径等
     */
    public InitConfigure initSDKEngineData(IRenderSetting settings, BasicData data) {
        // The same root path also prefixes the resource and cache directories given to the
        // configure below.
        this.setMainRootPath(data.getRootPath());
        // Margins go from pixels to density-independent units by dividing by density. The top
        // margin adds the title gap and top text size, and the bottom adds that text size and the
        // content gap; e.g. 30+42+24 px at density 3 gives 32.
        int marginTop = (int) ((settings.getMarginTopToTitle() + settings.getTopTextSize() + settings.getMarginTop()) / settings.getDensity());
        int marginBottom = (int) ((settings.getMarginBottom() + settings.getTopTextSize() + settings.getMarginBottomToContent()) / settings.getDensity());
        // Arguments are passed in the order top, right, bottom, left.
        DataObject.AthMargin margin = new DataObject.AthMargin(marginTop, (int) (settings.getMarginRight() / settings.getDensity()),
                marginBottom, (int) (settings.getMarginLeft() / settings.getDensity()));

        DataObject.AthStyleParam athStyleParam = new DataObject.AthStyleParam();
        athStyleParam.margin = margin;
        athStyleParam.fontCJK = null;
        athStyleParam.fontWesten = null;

        // Line height is relative to text size: line space over text size plus one, e.g. 12 px
        // spacing on 48 px text gives 1.25. The 1.f forces float division.
        athStyleParam.lineHeight = settings.getLineSpace() * 1.f / settings.getTextSize() + 1f;

        athStyleParam.indentCJK = 2.0f;
        athStyleParam.indentWesten = 0f;
        // Paragraph gap uses the same ratio without the added one, e.g. 24 px on 48 px text gives
        // 0.5.
        athStyleParam.paraGap = settings.getParagraphSpace() * 1.f / settings.getTextSize();

        HashMap<Integer, Integer> setEnumOption = new HashMap<Integer, Integer>();
        // Selects no-scroll pagination and combines two layout flags with a bitwise or.
        setEnumOption.put(DataObject.ENUMOPTION_PATINATE_MODE, DataObject.PAGINATE_NOSCOLL);
        setEnumOption.put(DataObject.ENUMOPTION_LAYOUT_OPTIONS, DataObject.LAYOUT_ALIGN_TO_PAGE_MARGIN | DataObject.LAYOUT_REMOVE_EMPTY_PARAGRAPH);
        boolean isVerticalScreen = settings.isVerticalScreen();
        int length;
        // In vertical mode the engine gets page width as length and page height as height;
        // otherwise the two are swapped.
        if (isVerticalScreen)
            length = settings.getPageWidth();
        else
            length = settings.getPageHeight();

        int height;
        if (isVerticalScreen)
            height = settings.getPageHeight();
        else
            height = settings.getPageWidth();

        //初始化配置
        InitConfigure inConfigure = new InitConfigure(data.getRootPath() + DEFAULT_SDK_RESOURCE_PATH, data.getRootPath()
                + DEFAULT_SDK_CACHE_PATH, "/system/fonts" + File.separator, length, height, data.getDpiX(), data.getDpiY(),
                settings.getDensity(), settings.getTextSize() / settings.getDensity() / 16f * settings.getUIModeTypeScale(),
                setEnumOption, athStyleParam, null);
        // Passes the same orientation flag that chose length and height to SDKWrapper.
        SDKWrapper.setRotate(isVerticalScreen);
        return inConfigure;
    }

    //排版本地章节
    private void composeLocalChapter(BookInfo mBookContentInfo, long readerHandle, int mChapterIndex, int curChapterIndex, boolean forceRepaginate) throws ComposeException {
        // forceRepaginate picks repaginate over paginate. Only the current chapter's count is
        // checked: a negative count throws ComposeException and zero throws EmptyChapterException,
        // while neighbouring chapters store any count.
        int mPageCount;
        if (forceRepaginate) {
            mPageCount = athRepaginateChapter(readerHandle, mChapterIndex, null, null);
        } else {
            mPageCount = athPaginateChapter(readerHandle, mChapterIndex, null);
        }
        if (mChapterIndex == curChapterIndex) {
            if (mPageCount < 0)
                throw new ComposeException("断章失败,排版后的章节页数为:" + mPageCount);
            if (0 == mPageCount)
                throw new EmptyChapterException("空章");
        }
        // -1 marks a missing neighbour so that it cannot match a real chapter index below.
        int curChapter = -1;
        if (mBookContentInfo.getCurChapter() != null) {
            curChapter = mBookContentInfo.getCurChapter().getChapterIndex();
        }
        int nextChapter = -1;
        if (mBookContentInfo.getNextChapter() != null) {
            nextChapter = mBookContentInfo.getNextChapter().getChapterIndex();
        }
        int preChapter = -1;
        if (mBookContentInfo.getPreChapter() != null) {
            preChapter = mBookContentInfo.getPreChapter().getChapterIndex();
        }

        // 按章节索引更新对应章节的页数
        if (mBookContentInfo.getCurChapter() != null && curChapter == mChapterIndex) {
            mBookContentInfo.getCurChapter().setChapterPageCount(mPageCount);
        } else if (mBookContentInfo.getNextChapter() != null && nextChapter == mChapterIndex) {
            mBookContentInfo.getNextChapter().setChapterPageCount(mPageCount);
        } else if (mBookContentInfo.getPreChapter() != null && preChapter == mChapterIndex) {
            mBookContentInfo.getPreChapter().setChapterPageCount(mPageCount);
        }
    }

    //排版缓存章节
    private void composeCacheChapter(BookInfo mBookContentInfo, long readerHandle, int mChapterIndex, int curChapterIndex, boolean forceRepaginate) throws ComposeException {
        int mPageCount;
        int curChapter = -1;
        if (mBookContentInfo.getCurChapter() != null) {
            curChapter = mBookContentInfo.getCurChapter().getChapterIndex();
        }
        int nextChapter = -1;
        if (mBookContentInfo.getNextChapter() != null) {
            nextChapter = mBookContentInfo.getNextChapter().getChapterIndex();
        }
        int preChapter = -1;
        if (mBookContentInfo.getPreChapter() != null) {
            preChapter = mBookContentInfo.getPreChapter().getChapterIndex();
        }
        ChapterInfo chapter = null;
        // Finds which loaded chapter object this index belongs to; the result stays null when none
        // matches.
        if (curChapter == mChapterIndex) {
            chapter = mBookContentInfo.getCurChapter();
        } else if (nextChapter == mChapterIndex) {
            chapter = mBookContentInfo.getNextChapter();
        } else if (preChapter == mChapterIndex) {
            chapter = mBookContentInfo.getPreChapter();
        }
        // A forced repaginate runs even for an unmatched index. Plain pagination needs the
        // chapter's own data, so an unmatched index is skipped.
        if (forceRepaginate) {
            mPageCount = athRepaginateChapter(readerHandle, mChapterIndex, null, null);
        } else {
            if (null == chapter)
                return;
            DataObject.AthCachedChapterData athCachedChapterData = new DataObject.AthCachedChapterData();
            athCachedChapterData = dealAthCachedChapterData(athCachedChapterData, chapter);
            mPageCount = athPaginateCachedChapter(readerHandle, mChapterIndex, athCachedChapterData, null);
        }
        // The count is stored as is, including zero or negative values, since nothing here checks
        // it.
        if (null != chapter)
            chapter.setChapterPageCount(mPageCount);
    }

    /**
     * Needs a non-null current chapter. The chapter index comes from the SDK data object, but the
     * page index comes from the current chapter.
     */
    public void renderPage(BookInfo mBookContentInfo, SDKDataObject mSDKDataObject, Bitmap mVisibleBitmap) {
        renderView(mSDKDataObject.getBookHandle(), mSDKDataObject.getChapterIndex(),
                mBookContentInfo.getCurChapter().getPageIndex(), mVisibleBitmap);
    }

    public void renderView(long mBookHandle, int mChapterIndex, int mPageIndex, Bitmap bmp) {
        athRenderPage(mBookHandle, mChapterIndex, mPageIndex, bmp, null, null, null);
    }

    public void composeChapter(BookInfo mBookContentInfo, SDKDataObject mSDKDataObject, boolean forceRepaginate) throws ComposeException {
        long readerHandle = mSDKDataObject.getBookHandle();
        int curChapterIndex = mBookContentInfo.getCurChapter().getChapterIndex();
        int pageCount = mBookContentInfo.getCurChapter().getChapterPageCount();
        // Does nothing when the current chapter already has pages and no repaginate is forced.
        if (pageCount <= 0 || forceRepaginate) {
            // 清理缓存
            if (pageCount <= 0) {
                Set<Integer> deleteChapter = new LinkedHashSet<Integer>();
                Set<Integer> cachedChapters = mSDKDataObject.getChapters();
                // Marks every element except the last in the set's iteration order; e.g. iterating
                // 4, 5, 6 marks 4 and 5 and keeps 6.
                Iterator<Integer> cachedChapterIterator = cachedChapters.iterator();
                while (cachedChapterIterator.hasNext()) {
                    Integer chapterID = cachedChapterIterator.next();
                    if (cachedChapterIterator.hasNext()) {
                        deleteChapter.add(chapterID);
                    }
                }

                // Marked indices leave the set and are depaginated in the engine, except the
                // current chapter, which only leaves the set and is added back right after.
                for (Integer chapterID : deleteChapter) {
                    cachedChapters.remove(chapterID);
                    if (curChapterIndex != chapterID) {
                        athDepaginateChapter(mSDKDataObject.getBookHandle(), chapterID);
                    }
                }
                // After this step the set holds at most the last kept index plus the current
                // chapter.
                cachedChapters.add(curChapterIndex);
            }

            StringBuilder buffer = new StringBuilder();
            buffer.append("chapters:");
            // Paginates each index left in the set. A ComposeException from the current chapter on
            // the local path stops the loop and propagates to the caller.
            for (Integer chapterID : mSDKDataObject.getChapters()) {
                if (mBookContentInfo.isLocalBook() || mBookContentInfo.isEpubBook()) {
                    composeLocalChapter(mBookContentInfo, readerHandle, chapterID, curChapterIndex, forceRepaginate);
                } else {
                    composeCacheChapter(mBookContentInfo, readerHandle, chapterID, curChapterIndex, forceRepaginate);
                }
                buffer.append(" ").append(chapterID);
            }
            if (DEBUG) {
                Log.i("compose", buffer.toString());
            }
        }
    }

    /**
     * Recomputes the same line-height and paragraph-gap ratios as initSDKEngineData, writing into
     * the caller's parameter object.
     */
    private void setAthStyleParam(IRenderSetting settings, DataObject.AthStyleParam athStyleParam) {
        athStyleParam.lineHeight = settings.getLineSpace() * 1f / settings.getTextSize() + 1f;
        athStyleParam.paraGap = settings.getParagraphSpace() * 1f / settings.getTextSize();
    }

    /**
     * 调整字体大小
     *
     * @param settings        配置开关
     * @param athStyleParam   样式控制参数
     * @param defaultStyle    基础排版风格控制参数
     * @param screenFontScale 字体scale
     */
    public void changeTextSize(IRenderSetting settings, DataObject.AthStyleParam athStyleParam, DataObject.AthTextStyleParam defaultStyle, float screenFontScale) {
        //样式
        setAthStyleParam(settings, athStyleParam);
        // The text default style is applied before changeFont receives the updated style, density
        // and font scale.
        athSetTextDefaultStyle(defaultStyle);

        changeFont(athStyleParam, settings.getDensity(), screenFontScale);
    }

    /**
     * 改变生成的信息
     *
     * @param settings      配置开关
     * @param athStyleParam 样式控制参数
     */
    public void changeViewStyle(IRenderSetting settings, DataObject.AthStyleParam athStyleParam) {
        setAthStyleParam(settings, athStyleParam);
        // The engine's result is only logged in debug builds and is not returned.
        boolean styleUpdate = athSetDefaultStyle(athStyleParam);
        if (DEBUG)
            Log.d(TAG, String.valueOf(styleUpdate));
    }

    public void setColor(DataObject.AthTextStyleParam defaultStyle, int fontColor, int bgColor) {
        // Text style is set before the default font and background colors.
        athSetTextDefaultStyle(defaultStyle);
        athSetDefaultColor(fontColor, bgColor);
    }

    public List<DataObject.AthTOC> getLocalCatalog(long mBookHandle) {
        return athGetTOC(mBookHandle);
    }

    public int getChapterByURI(long mBookHandle, String URI) {
        return athGetChapterByURI(mBookHandle, URI);
    }

    public DataObject.AthBookmark getBookmarkPosition(long mBookHandle, int currChapterIndex, int currPageIndex, int scroll) {
        return athGetBookmark(mBookHandle, currChapterIndex, currPageIndex, scroll, 0);
    }

    private DataObject.AthCachedChapterData dealAthCachedChapterData(DataObject.AthCachedChapterData athCachedChapterData, ChapterInfo BCInfo) {
        // No decrypt key is ever attached to cached chapter data here.
        DataObject.AthDecryptKey decKey = null;
        athCachedChapterData.title = BCInfo.getName();
        if (DEBUG) {
            Log.d(TAG, "athCachedChapterData.title:" + athCachedChapterData.title);
        }
        // Encoding is always set to UTF-8.
        athCachedChapterData.encoding = "UTF-8";

        String tblCachePath = BCInfo.getChapterPath();
        boolean bIsCached;
        // A non-empty chapter path is passed as cachedFile with dataString null. With no path, the
        // chapter's content string is passed instead.
        if (TextUtils.isEmpty(tblCachePath)) {
            bIsCached = false;
        } else {
            bIsCached = true;
        }
        athCachedChapterData.dataString = bIsCached ? null : BCInfo.getChapterContent();
        // Source type is 2 when a path is present and 3 when it is not.
        athCachedChapterData.dataSrcType = bIsCached ? 2 : 3;
        athCachedChapterData.dataOffset = BCInfo.getStartIndex();
        // Length is end index minus start index, e.g. start 1200 and end 3400 give 2200.
        athCachedChapterData.dataLen = BCInfo.getEndIndex() - BCInfo.getStartIndex();
        athCachedChapterData.key = decKey;
        athCachedChapterData.cachedFile = tblCachePath;

        return athCachedChapterData;
    }

    public long getLocalBookHandle(String book, BookInfo mBookInfo, DataObject.AthFuncCtrl ctrl) {
        DataObject.AthDecryptKey key = createDecryptKey(mBookInfo);
        return athOpenLocalBook(book, key, null, ctrl);
    }

    /**
     * Returns null unless both the ePub key and the user id are non-empty. Their default-charset
     * bytes become the key and IV, with the fixed type 4.
     */
    private DataObject.AthDecryptKey createDecryptKey(BookInfo mBookInfo) {
        DataObject.AthDecryptKey key = null;
        if (mBookInfo != null) {
            String decryptKey = mBookInfo.getEpubKey();
            String decryptIv = mBookInfo.getUserId();
            if (!TextUtils.isEmpty(decryptKey) && !TextUtils.isEmpty(decryptIv)) {
                key = new DataObject.AthDecryptKey(4, decryptKey.getBytes(), decryptIv.getBytes());
            }
        }
        return key;
    }

    /**
     * Returns false without calling the engine when no key can be built.
     */
    public boolean updateDecryptKey(long readerHandle, BookInfo mBookInfo) {
        boolean updateResult = false;
        DataObject.AthDecryptKey key = createDecryptKey(mBookInfo);
        if (key != null) {
            updateResult = athUpdateDecryptKey(readerHandle, key);
        }
        return updateResult;
    }

    public int getChapterCount(long readerHandle) {
        return athGetChapterCount(readerHandle);
    }

    public int getGenerateChapterCount(long readerHandle, DataObject.AthFuncCtrl ctrl) {
        // Passes -1 as the chapter argument together with the caller's control object.
        return athGenerateChapters(readerHandle, -1, ctrl);
    }

    public long getCachedBookHandle(String bookRootPath, int maxChapterCount) {
        // Opens with the fixed first argument 7, the caller's root path and chapter limit.
        return athOpenCachedBook(7, bookRootPath, maxChapterCount, null);
    }

    public List<DataObject.AthLine> getSelectedLinesByRect(long book, int chapter, int page, DataObject.AthRectArea point) {
        return athGetSelectedLinesByRect(book, chapter, page, point);
    }

    public List<DataObject.AthSentenceStruct> getLinesByRect(long book, int chapter, int page, DataObject.AthRectArea point) {
        return athGetSelectedSentencesByRect(book, chapter, page, point);
    }

    public void setSentenceSelectMode() {
        // Applies the fixed arguments 2, 2 and 100.
        athSetSentenceSelectMode(2, 2, 100);
    }

    public List<DataObject.AthKeyPoint> getKeypointByRect(long book, int chapter, int page, DataObject.AthRectArea athRectArea) {
        return athGetKeypointByRect(book, chapter, page, athRectArea);
    }

    public boolean setScreen(int width, int height, int dpiX, int dpiY) {
        return athSetScreen(width, height, dpiX, dpiY);
    }

    public DataObject.AthPaginateRetInfo getPaginateLayerInfo(long book, int chapter, int page) {
        return athGetPaginateRetInfo(book, chapter, page);
    }

    public boolean renderPageLayer(long book, int chapter, int page, DataObject.AthRenderEx renderEx, Bitmap bitmap, DataObject.AthFuncCtrl ctrl) {
        // Same engine call as renderView, but passes the caller's render extension and control
        // object.
        return athRenderPage(book, chapter, page, bitmap, null, renderEx, ctrl);
    }

    /**
     * 获取SDK内部的章节信息
     *
     * @param book    图书句柄
     * @param chapter 章节索引
     * @return 章节信息
     */
    public DataObject.AthChapterInfo getAthenaChapterInfo(long book, int chapter) {
        return athGetChapterInfo(book, chapter);
    }

    public DataObject.AthObject getObjectInfoByPos(long mBookHandle, int mCurrentChapterIndex, int currentPageIndex, int layer, int x, int y) {
        return athGetObjectInfoByPos(mBookHandle, mCurrentChapterIndex, currentPageIndex, layer, x, y);
    }


    /***
     * 通过章节信息返回SDK内部的背景色信息
     * 注：只有ePub类型的图书才会取到，其他情况返回0
     *
     * @param book             图书句柄
     * @param mBookContentInfo 图书信息
     * @param currChapter      章节索引
     * @return 背景色
     */
    public int getSdkInnerBgColor(long book, BookInfo mBookContentInfo, int currChapter) {
        // Stays 0 for a null or non-ePub book, or when no chapter info comes back; only otherwise
        // is innerBGColor read.
        int bgColor = 0;
        if (mBookContentInfo != null && mBookContentInfo.isEpubBook()) {
            // The lookup goes through SDKWrapper's static method, not this instance's
            // getAthenaChapterInfo.
            DataObject.AthChapterInfo chapterInfo = SDKWrapper.getAthenaChapterInfo(book, currChapter);
            if (chapterInfo != null) {
                bgColor = chapterInfo.innerBGColor;
            }
        }
        return bgColor;
    }
}
