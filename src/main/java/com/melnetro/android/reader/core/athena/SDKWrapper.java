/*
 * Gives reader code static entry points into the reading engine. Each method reaches the engine
 * through SDKEnginer.getInstance(), forwards its arguments and returns that call's result
 * unchanged. The long values from getLocalBookHandle and getCachedBookHandle are the bookHandle
 * that the chapter, page, render, bookmark and close methods take back. Four methods do more than
 * forward: renderPageLayer builds a render request, getChapterPositionByBookmark clamps a line
 * position to a bitmap height, and setForceCancel and setRotate map a boolean to an integer engine
 * option.
 */
package com.melnetro.android.reader.core.athena;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.reader.IRenderSetting;
import com.melnetro.android.reader.core.athena.sdk.OperateEngine;
import com.melnetro.android.reader.core.model.BasicData;
import com.melnetro.android.reader.core.model.SDKDataObject;
import com.melnetro.android.reader.exception.ComposeException;
import com.melnetro.android.reader.model.BookInfo;

import java.util.List;

public class SDKWrapper {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "SDKWrapper";

    /**
     * Returns the OperateEngine.InitConfigure built by the engine from the render settings and
     * basic data; initEngine takes a value of this type as its configure argument.
     */
    public static OperateEngine.InitConfigure initSDKEngineData(IRenderSetting pluginConfig, BasicData basicData) {
        return SDKEnginer.getInstance().initSDKEngineData(pluginConfig, basicData);
    }

    /**
     * 获得书的句柄
     */
    public static long getLocalBookHandle(String path, BookInfo info, DataObject.AthFuncCtrl ctl) {
        // The returned handle is the bookHandle that the chapter, page, render and bookmark
        // methods below expect; closeBook hands it to athCloseBook.
        return SDKEnginer.getInstance().getLocalBookHandle(path, info, ctl);
    }

    public static long getCachedBookHandle(String cachedFileName, int contentType) {
        return SDKEnginer.getInstance().getCachedBookHandle(cachedFileName, contentType);
    }

    /**
     * 引擎初始化
     */
    public static OperateEngine.InitResult initEngine(
            Context context, OperateEngine.InitConfigure configure, IRenderSetting pluginConfig) {
        // Returns the engine's InitResult as is; OperateEngine defines the status codes that
        // initResultStatus can hold.
        return SDKEnginer.getInstance().initEngine(context, configure, pluginConfig);
    }

    public static boolean validateCJKFonts(String fontName) {
        // OperateEngine.getCjkName calls this on every font name it registers, so a font is picked
        // as CJK only when this returns true.
        return SDKEnginer.getInstance().athValidateCJKFonts(fontName);
    }


    public static void composeChapter(
            BookInfo bookInfo, SDKDataObject sdkDataObject, boolean paginate)
            throws ComposeException {
        SDKEnginer.getInstance().composeChapter(bookInfo, sdkDataObject, paginate);
    }

    public static void setForceReplaceFonts(
            String fontPath, String fontWesternPath, Context context, IRenderSetting pluginConfig) {
        SDKEnginer.getInstance().setForceReplaceFonts(fontPath, fontWesternPath, context, pluginConfig);
    }

    public static void changeTextSize(IRenderSetting pluginConfig, DataObject.AthStyleParam styleParam, DataObject.AthTextStyleParam composeTextStyleParam, float screenFontScale) {
        SDKEnginer.getInstance().changeTextSize(pluginConfig, styleParam, composeTextStyleParam, screenFontScale);
    }

    public static void changeViewStyle(IRenderSetting pluginConfig, DataObject.AthStyleParam styleParam) {
        SDKEnginer.getInstance().changeViewStyle(pluginConfig, styleParam);
    }

    public static int getChapterCount(long bookHandle) {
        return SDKEnginer.getInstance().getChapterCount(bookHandle);
    }

    public static int getGenerateChapterCount(long bookHandle, DataObject.AthFuncCtrl ctrl) {
        return SDKEnginer.getInstance().getGenerateChapterCount(bookHandle, ctrl);
    }
    public static void renderPage(BookInfo bookInfo
            , SDKDataObject sdkDataObject, Bitmap bitmap) {
        SDKEnginer.getInstance().renderPage(bookInfo, sdkDataObject, bitmap);
    }

    public static DataObject.AthBookmark getBookmarkPosition(long bookHandle, int chapterIndex, int pageIndex, int absoluteH) {
        return SDKEnginer.getInstance().getBookmarkPosition(bookHandle, chapterIndex, pageIndex, absoluteH);
    }

    public static List<DataObject.AthTOC> getLocalCatalog(long accountSeq) {
        return SDKEnginer.getInstance().getLocalCatalog(accountSeq);
    }

    public static int getChapterByURI(long bookHandle, String anchorChapter) {
        return SDKEnginer.getInstance().getChapterByURI(bookHandle, anchorChapter);
    }

    public static List<DataObject.AthLine> getSelectedLinesByRect(long bookHandle, int chapterIndex, int pageIndex, DataObject.AthRectArea athRectArea) {
        return SDKEnginer.getInstance().getSelectedLinesByRect(bookHandle, chapterIndex, pageIndex, athRectArea);
    }

    public static List<DataObject.AthSentenceStruct> getLinesByRect(long bookHandle, int chapterIndex, int pageIndex, DataObject.AthRectArea athRectArea) {
        return SDKEnginer.getInstance().getLinesByRect(bookHandle, chapterIndex, pageIndex, athRectArea);
    }

    public static void setSentenceSelectMode(){
        SDKEnginer.getInstance().setSentenceSelectMode();
    }

    public static void setColor(DataObject.AthTextStyleParam composeTextStyleParam, int foreground, int background) {
        SDKEnginer.getInstance().setColor(composeTextStyleParam, foreground, background);
    }

    public static List<DataObject.AthKeyPoint> getKeypointByRect(long bookHandle, int chapterIndex, int pageIndex, DataObject.AthRectArea athRectArea) {
        return SDKEnginer.getInstance().getKeypointByRect(bookHandle, chapterIndex, pageIndex, athRectArea);
    }

    /**
     * Returns the engine's success flag; OperateEngine.initEngine applies the same four values
     * from InitConfigure at startup through athSetScreen.
     */
    public static boolean setScreen(int width, int height, int dpiX, int dpiY) {
        return SDKEnginer.getInstance().setScreen(width, height, dpiX, dpiY);
    }

    public static void renderView(long bookHandle, int startChapter, int startPage, Bitmap bitmap) {
        SDKEnginer.getInstance().renderView(bookHandle, startChapter, startPage, bitmap);
    }


    public static DataObject.AthPaginateRetInfo getPaginateLayerInfo(long bookHandle, int chapterIndex, int pageIndex) {
        return SDKEnginer.getInstance().getPaginateLayerInfo(bookHandle, chapterIndex, pageIndex);
    }

    /**
     * 渲染书的第几页（章节的第几页）
     */
    public static boolean renderPageLayer(long bookHandle, int chapterIndex, int pageIndex, int scrollRow, int scrollCol, Bitmap bitmap) {
        // Builds a request for a single page: the options value is fixed at 0x01, the layer at 0,
        // and the caller's scroll row and column are copied into scollRow and scollCol; the last
        // renderPageLayer argument is passed as null.
        DataObject.AthRenderEx AthRenderEx = new DataObject.AthRenderEx();
        AthRenderEx.options = 0x01;
        AthRenderEx.layer = 0;//渲染下标
        AthRenderEx.scollRow = scrollRow;
        AthRenderEx.scollCol = scrollCol;
        return SDKEnginer.getInstance().renderPageLayer(bookHandle, chapterIndex, pageIndex, AthRenderEx, bitmap, null);
    }

    public static void destroyEngine() {
        SDKEnginer.getInstance().athDestroyEngine();
    }

    /**
     * 根据bookmark 获得书页码
     */
    public static int getChapterPageByBookmark(long bookHandle, DataObject.AthBookmark bookmark) {
        return SDKEnginer.getInstance().athGetChapterPageByBookmark(bookHandle, bookmark);

    }

    public static int getChapterPositionByBookmark(long bookHandle, DataObject.AthBookmark bookmark, int bitmapHeight) {
        // Starts at 0, which is also the result when no line is found for the bookmark or when the
        // line starts at or below bitmapHeight.
        int chapterPosition = 0;
        DataObject.AthLine line = SDKEnginer.getInstance().athGetLineByBookmark(bookHandle, bookmark);
        // Prefers the line's bottom edge when it lies inside the bitmap, else its top edge. With
        // bitmapHeight 800, a line from 300 to 340 gives 340, a line from 760 to 820 gives 760,
        // and a line from 810 to 850 gives 0.
        if (line != null && line.endY < bitmapHeight) {
            chapterPosition = line.endY;
        }
        else if (line != null && line.startY < bitmapHeight) {
            chapterPosition = line.startY;
        }
        return chapterPosition;
    }

    public static void closeBook(long bookHandle) {
        SDKEnginer.getInstance().athCloseBook(bookHandle);
    }

    public static boolean addRes(DataObject.AthResParam param) {
        return SDKEnginer.getInstance().athAddRes(param);
    }

    public static void addImagePlaceHolder(Context context, String placeHolderName) {
        SDKEnginer.getInstance().setPlaceHolderImage(context, placeHolderName);
    }

    public static DataObject.AthChapterInfo getAthenaChapterInfo(long bookHandle, int chapter){
        return SDKEnginer.getInstance().getAthenaChapterInfo(bookHandle, chapter);
    }

    /**
     * 把爱阅通过URL下载的文件缓存起来
     */
    public static void saveAthenaCachedOnlineFile(long bookHandle, String inner, String local) {
        SDKEnginer.getInstance().athSaveCachedOnlineFile(bookHandle, inner, local);
    }

    public static boolean setForceCancel(boolean isCancel) {
        // Takes 1 to request cancel and 0 to clear it.
        return SDKEnginer.getInstance().athSetEnumOption(DataObject.ENUMOPTION_THREADS_FORCE_CANCEL, isCancel ? 1 : 0);
    }

    public static void updateDecryptKey(long bookHandle, BookInfo bookInfo) {
        SDKEnginer.getInstance().updateDecryptKey(bookHandle, bookInfo);
    }


    public static int getChapterPageByURI(long bookHandle, String anchorChapter){
        return SDKEnginer.getInstance().athGetChapterPageByURI(bookHandle, anchorChapter);
    }


    public static void setImageDarkenModeParams(int useDarkenModeIfBGBrightLessThan, int lowerBoundAdjustFromBGBright) {
        SDKEnginer.getInstance().athSetImageDarkenModeParams(useDarkenModeIfBGBrightLessThan, lowerBoundAdjustFromBGBright);
    }

    public static boolean setRotate(boolean flag) {
        // The mapping is inverted relative to setForceCancel: true sends 0 and false sends 1.
        return SDKEnginer.getInstance().athSetEnumOption(DataObject.ENUMOPTION_CANVAS_ROTATE, flag ? 0 : 1);
    }

}
