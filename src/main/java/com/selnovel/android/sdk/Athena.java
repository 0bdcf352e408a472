/*
 * Exposes a native engine for opening, paginating, searching and rendering books; every operation
 * is a native method, and the library is loaded once by ReLinkerWrapper when the class
 * initializes. The methods split into engine-wide calls (athInitEngine, athDestroyEngine, and the
 * font, style, color, screen and option setters) and per-book calls that take a long handle. That
 * long is the type athOpenLocalBook and athOpenCachedBook return and athCloseBook takes. Instances
 * carry no Java fields, so every instance reaches the same native code.
 */
package com.selnovel.android.sdk;

import android.graphics.Bitmap;

import com.selnovel.android.sdk.DataObject.*;
import com.melnetro.android.utils.so.ReLinkerWrapper;

import java.util.ArrayList;

/**
 * Athena 为 Native 引擎提供了基本入口。
 */
public class Athena {
    /**
     * Starts true and turns false only when loading fails; callers should check it first, because
     * calling a native method whose library is not loaded throws UnsatisfiedLinkError.
     */
    public static boolean sIsLoadLibSucc = true;

    // Used to load the native library on application startup.
    static {
        // Runs once per class load; catching the Error keeps the class usable after a failed load,
        // whereas an Error escaping a static initializer would make every later use of Athena
        // throw NoClassDefFoundError.
        try {
            ReLinkerWrapper.loadLibrary("athena-1.5.3");
        } catch (Error e) {
            // The Error is only printed, not rethrown.
            e.printStackTrace();
            sIsLoadLibSucc = false;
        }
    }

    /**
     * 获得 Athena 当前版本的字符串表示。
     */
    public native String athGetVersion();

    /**
     * 用给定配置初始化 Athena 引擎。
     */
    public native boolean athInitEngine(String appKey, String appGroup);

    /**
     * 销毁 Athena 引擎。
     */
    public native void athDestroyEngine();

    /**
     * 设定字体库文件，并进行有效性验证.
     */
    public native boolean athValidateCJKFonts(String fontLibPath);

    /**
     * 设定字体文件参数
     */
    public native boolean athSetFontParams(String params, AthFontParam fontParams);


    /**
     * 设置字体强制替换规则
     */
    public native boolean athSetForceReplaceFonts(String embedFontFamilys, String exclusiveFont);

    /**
     * 请选择添加内存字体或是文件字体
     * <p>
     * 添加字体
     */
    public native String athAddMemoryFontWithParams(byte[] bytes, AthFontParam fontParams);

    /**
     * File-path form of athAddMemoryFontWithParams, which takes the font as a byte array instead.
     */
    public native String athAddFontWithParams(String path, AthFontParam fontParams);

    /**
     * Takes the same path argument as athAddFontWithParams but has no AthFontParam.
     */
    public native String athAddFont(String path);

    /**
     * 向引擎注册资源（如断字词典、文本规则），成功返回 true。
     */
    public native boolean athAddRes(AthResParam param);

    /**
     * 调整默认字体的大小
     */
    public native boolean athSetZoom(float sizeInHundredth1, float sizeInHundredth2);

    /**
     * 设置缺省的文字风格
     */
    public native boolean athSetTextDefaultStyle(AthTextStyleParam textStyle);

    /**
     * 设置文本句子的选择模式。
     */
    public native boolean athSetSentenceSelectMode(int mode, int selectMode, int isWeb);

    /**
     * 设置指定字体文件的字号比例。
     */
    public native boolean athSetTypeFaceProportionForFont(String fontFilePath, float proportion);

    /**
     * 设置运行时多个场景下的字号调整百分比。
     */
    public native void athLayoutTypeFaceProportionAdjust(float proportion);


    /**
     * 设置缺省的文字颜色
     */
    public native boolean athSetDefaultColor(int color, int color2);

    /**
     * 设置缺省的样式
     */
    public native boolean athSetDefaultStyle(AthStyleParam textStyle);

    /**
     * 设置图片变暗参数
     */
    public native void athSetImageDarkenModeParams(int mode, int value);

    /**
     * 向 Athena 引擎设置/添加本地书籍资源。
     */
    public native long athOpenLocalBook(String contentUrl, AthDecryptKey decryptKey, String debugInfo, AthFuncCtrl funcCtrl);

    /**
     * 向 Athena 引擎设置/添加已缓存书籍资源。
     */
    public native long athOpenCachedBook(int pattern, String path, int zipFlag, String debugInfo);

    /**
     * 关闭一个已打开的书籍资源，清理相关资源。
     */
    public native void athCloseBook(long handle);

    public native void athDeleteRef(Object object);

    /**
     * 渲染指定书籍指定视图页面。
     */
    public native boolean athRenderPage(long pObj, int viewID, int pageIdx, Bitmap bitmap, AthCTMatrix pCTMatrix, AthRenderEx pRenderEx, AthFuncCtrl pRenderCB);


    /**
     * 获取该书籍附带的所有目录信息。
     */
    public native ArrayList<AthTOC> athGetTOC(long handle);

    /**
     * athGetChapterCount, athGetChapterURI and athGetChapterByURI share the book handle;
     * athGetChapterURI turns an int position into a String, while athGetChapterByURI goes from a
     * String back to an int.
     */
    public native int athGetChapterCount(long handle);

    public native String athGetChapterURI(long handle, int pos);

    public native int athGetChapterByURI(long handle, String chapterURI);

    /**
     * Both bookmark lookups take the same AthBookmark: this one returns a chapter int, and the
     * next returns a page int.
     */
    public native int athGetChapterByBookmark(long handle, AthBookmark pBookmark);

    public native int athGetChapterPageByBookmark(long handle, AthBookmark pBookmark);

    /**
     * URI counterpart of athGetChapterPageByBookmark.
     */
    public native int athGetChapterPageByURI(long handle, String chapterURI);

    public native AthChapterInfo athGetChapterInfo(long handle, int pos);

    /**
     * Unlike its neighbours, it takes no book handle; all input comes through AthBookInfoParam.
     */
    public native AthBookBasicInfo athGetBookBasicInfo(AthBookInfoParam pParam);

    /**
     * Returns key points lying in a rectangle of one chapter; each AthKeyPoint result is the type
     * athGetSelectedLinesByKeypoint accepts.
     */
    public native ArrayList<AthKeyPoint> athGetKeypointByRect(long handle, int chapter, int type, AthRectArea pRect);

    /**
     * Looks a line up by URL string; athGetLineByBookmark below does the same from an AthBookmark.
     */
    public native AthLine athGetLineByURL(long handle, String lineURL);

    public native AthLine athGetLineByBookmark(long handle, AthBookmark pBookmark);

    public native ArrayList<AthLine> athGetSelectedLinesByKeypoint(long handle, AthKeyPoint keyPoint);

    /**
     * Rectangle selection returns whole lines here and sentences in athGetSelectedSentencesByRect,
     * with the same chapter, option and rect arguments.
     */
    public native ArrayList<AthLine> athGetSelectedLinesByRect(long handle, int chapter, int option, AthRectArea pRect);

    public native ArrayList<AthSentenceStruct> athGetSelectedSentencesByRect(long handle, int chapter, int option, AthRectArea pRect);

    /**
     * Lists the objects on one page, while athGetObjectInfoByPos returns a single object at point
     * x, y instead.
     */
    public native ArrayList<AthObject> athGetObjectsInfo(long handle, int chapter, int page, int option);

    /**
     * Raw object data comes back as a byte array here, whereas athExportObjectRawData takes an
     * exportPath and reports only a boolean.
     */
    public native byte[] athGetObjectRawData(long handle, String objectURL);

    public native boolean athExportObjectRawData(long handle, String objectURL, String exportPath);

    public native AthObject athGetObjectInfoByPos(long handle, int chapter, int page, int option, int x, int y);

    /**
     * 获取给定章节的排版信息索引。
     */
    public native AthPaginateRetInfo athGetPaginateRetInfo(long handle, int chapter, int option);

    /** 设置本地解密数据 */
    public native boolean athUpdateDecryptKey(long handle, AthDecryptKey keyParam);

    /** 校验加载的解密数据是否有效 */
    public native boolean athCheckDecryptKey(long handle);

    /** 设置canvas属性 */
    public native boolean athSetClearCanvas(AthClearCanvasParam clearCanvasParam);

    /**
     * 设置屏幕的分辩率、dpi、屏幕方向。
     */
    public native boolean athSetScreen(int width, int height, int dpi, int screenRotation);

    /**
     * 设置通用的Enum参数
     */
    public native boolean athSetEnumOption(int key, int value);

    /**
     * 设置保存在线文件到本地
     */
    public native boolean athSaveCachedOnlineFile(long handle, String filePath, String nativePath);

    /**
     * 设置在线文件缓存
     */
    public native boolean athSetCachedChapterData(long handle, int chapter, AthCachedChapterData data);

    /**
     * 对已缓存的章节数据进行分页
     */
    public native int athPaginateCachedChapter(long handle, int chapter, AthCachedChapterData data, AthFuncCtrl funcCtrl);

    /**
     * 启动一次生成章节序列号的任务
     */
    public native int athGenerateChapters(long handle, int option, AthFuncCtrl funcCtrl);

    /**
     * 按指定的配置信息开始执行对章节的分页操作
     */
    public native int athPaginateChapter(long handle, int chapterIdx, AthFuncCtrl ctrl);

    /**
     * 按照指定的版心大小来重新分页
     */
    public native int athRepaginateChapter(long handle, int chapter, AthBookmark pBookmark, AthFuncCtrl fc);

    /**
     * 根据当前的视图信息获取书签所处的位置
     */
    public native AthBookmark athGetBookmark(long handle, int view, int chapter, int page, int x);

    /**
     * 查询书籍metadata信息
     */
    public native AthBookMetaData athGetMetaData(long handle);

    /**
     * 快速找到给定书籍下的匹配数据。
     */
    public native ArrayList<AthKeyPoint> athSearch(long handle, AthSearchParam param, AthFuncCtrl fc);

    /**
     * 清除章节的分页数据
     */
    public native void athDepaginateChapter(long handle, int chapter);

    /**
     * 按指定加密类型加密字符串
     */
    public native String athEncryptEncode(int chipherType, String inputString);

    /**
     * 传入加密串，生成乱数值
     */
    public native String athConvertCodeForChineseString(String strEncrypted);


    /**
     * 视图坐标转换和逆转换
     *
     * @param direction = 0，则将给定坐标points转换为ResultPoints,
     *                  direction = 1,则将给定坐标ResultPoints转换为points
     */
    public native AthPoint athCoordinateTrans(int direction, AthPoint points, AthCTMatrix matrix);

}
