/*
 * Drives an Athena engine through startup and font setup. initEngine starts the engine with the
 * resource and cache directories, then registers fonts and picks a CJK and a western font name.
 * After that it applies screen, zoom, enum options and default style in that order, and it stops
 * at the first failure with a status code. The font and placeholder helpers build paths under
 * mMainRootPath, so setMainRootPath must run first. Bundled files missing on disk are copied out
 * of the app assets before they are registered.
 */
package com.melnetro.android.reader.core.athena.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selnovel.android.sdk.Athena;
import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.reader.IRenderSetting;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.core.athena.SDKWrapper;
import com.melnetro.android.reader.util.ReaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OperateEngine extends Athena{

    public static final String TAG = "OperateEngine";
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Root for the fonts/ and .athenaimages/ folders; if it is still null, string concatenation
     * starts every built path with the text "null".
     */
    public String mMainRootPath;

    public OperateEngine() {
        super();
    }


    /**
     * Registers the candidate CJK fonts and returns the chosen engine font name, or an empty
     * string when nothing could be registered.
     */
    private String getCjkName(Context context, IRenderSetting pluginConfig) {
        String cjk_fontname = "";
        List<String> supportFits = new LinkedList<>(Arrays.asList(ReaderConstant.FONT_CJK));

        boolean hasSetFirstFontFamiy = false;

        // An empty name or "-1" means there is no user typeface; otherwise that file under fonts/
        // is added and kept only if it passes CJK validation.
        String typeFaceName = pluginConfig.getTypefaceName();
        if (!TextUtils.isEmpty(typeFaceName) && ! "-1".equals(typeFaceName)){
            String fontName = mMainRootPath + File.separator + "fonts/" + typeFaceName;
            fontName = athAddFont(fontName);
            if (SDKWrapper.validateCJKFonts(fontName)){
                cjk_fontname = fontName;
            }
        }


        // Every FONT_CJK entry is registered, even after a choice is made. setSystemFontPath runs
        // at most once, with the first entry that validates. The first branch takes that entry
        // when no user font was chosen, the second takes it when one was, and hasSetFirstFontFamiy
        // blocks all later entries.
        for (String fontPath: supportFits) {
            String fontAddName = athAddFont(fontPath);
            if (TextUtils.isEmpty(cjk_fontname) && SDKWrapper.validateCJKFonts(fontAddName)) {
                cjk_fontname = fontAddName;
                pluginConfig.setSystemFontPath(fontPath);
                hasSetFirstFontFamiy = true;
            }
            //把支持的字体方案都加进去
            if (!hasSetFirstFontFamiy && SDKWrapper.validateCJKFonts(fontAddName)) {
                pluginConfig.setSystemFontPath(fontPath);
                hasSetFirstFontFamiy = true;
            }
        }

        // An empty name from athAddFont for the bundled font triggers a copy of the asset to this
        // path, followed by a second athAddFont.
        String builtinFontPath = mMainRootPath + File.separator  + "fonts/fzlth.ttf";
        String builtinFontName = athAddFont(builtinFontPath);
        if (TextUtils.isEmpty(builtinFontName)) {
            boolean writeSurcess = true;
            File fontFile = new File(builtinFontPath);
            File parent = fontFile.getParentFile();
            // If mkdirs fails, the copy is skipped, but athAddFont is still tried again.
            if (!parent.exists()) {
                writeSurcess = parent.mkdirs();
            }

            if (writeSurcess) {
                writeFont(context, fontFile);
            }
            builtinFontName = athAddFont(builtinFontPath);

            //缓存中存的字体不存在时 使用默认提供的方正兰亭黑字体
            if (!TextUtils.isEmpty(builtinFontName) && !TextUtils.isEmpty(typeFaceName) && !"-1".equals(typeFaceName)){
                cjk_fontname = builtinFontName;
            }
        }

        // This is the last fallback and uses the bundled name without a CJK check. For example,
        // typeface "-1" with no valid FONT_CJK entry yields the bundled font.
        if (TextUtils.isEmpty(cjk_fontname) && !TextUtils.isEmpty(builtinFontName)) {
            cjk_fontname = builtinFontName;
        }

        return cjk_fontname;
    }

    /**
     * Registers every western font and returns the name of the first entry in the list, which is
     * the user typeface when one is set. fontPath is prefixed to each FONT_WESTERN entry; the user
     * path already begins with mMainRootPath and is added as is.
     */
    private String getWesternName(IRenderSetting pluginConfig, String fontPath) {
        String font_western = "";
        List<String> western_fonts = new LinkedList<>(Arrays.asList(ReaderConstant.FONT_WESTERN));
        // Unlike getCjkName, only emptiness is checked here, so the user font wins whenever
        // athAddFont returns a non-empty name for it.
        if (!TextUtils.isEmpty(pluginConfig.getTypefaceName())) {
            font_western = athAddFont(mMainRootPath + File.separator + "fonts/" + pluginConfig.getTypefaceName());
        }
        for (String fontPathV: western_fonts) {
            fontPathV = fontPath+ fontPathV;
            String fontName = athAddFont(fontPathV);
            // Keeps the first non-empty name; later entries are still registered but do not change
            // the choice.
            if (TextUtils.isEmpty(font_western)) {
                font_western = fontName;
            }
        }
        return font_western;
    }

    /**
     * 引擎初始化
     *
     * @param context       上下文
     * @param configure  初始化参数
     * @param pluginConfig 插件内部字体缓存等信息
     * @return 返回初始化结果
     */
    public InitResult initEngine(Context context, InitConfigure configure, IRenderSetting pluginConfig) {
        // If the engine fails to start, nothing else runs; every failure result from this method
        // carries a null font name.
        if (!athInitEngine(configure.resDir, configure.cacheDir)) {
            return new InitResult(null, INIT_ERROR_ENGINE);
        }




        //生成CJK字样的字体
        String cjkFont = getCjkName(context, pluginConfig);

        //生成western字样的字体
        String westernFont = getWesternName(pluginConfig, configure.fontPath);
        // These fonts are added before the CJK check, so they stay registered even when
        // INIT_ERROR_FONT is returned; their names are discarded.
        for (String fontpath: ReaderConstant.FONT_OTHERS) {
            String fontName = configure.fontPath + fontpath;
            athAddFont(fontName);
        }

        // Only a missing CJK font fails this step; an empty western name is still written into
        // styleParam.
        if (TextUtils.isEmpty(cjkFont)) {
            return new InitResult(null, INIT_ERROR_FONT);
        }

        // The names go into the caller's styleParam, which athSetDefaultStyle receives below, so
        // the caller's InitConfigure is changed as a side effect.
        configure.styleParam.fontCJK = cjkFont;
        configure.styleParam.fontWesten = westernFont;

        athDeleteRef(cjkFont);
        athDeleteRef(westernFont);

        //设置Screen
        if (!athSetScreen(configure.width, configure.height, configure.dpiX, configure.dpiY)) {
            return new InitResult(null, INIT_ERROR_SCREEN);
        }

        //设置zoom
        if (!athSetZoom(configure.zoom, configure.txt)) {
            return new InitResult(null, INIT_ERROR_ZOOM);
        }
        //设置枚举参数
        for (Map.Entry<Integer, Integer> entry : configure.setEnumOption.entrySet()) {
            // The first option the engine rejects ends initialisation. HashMap has no defined
            // iteration order, so which options were applied before a failure is not fixed.
            if (!athSetEnumOption(entry.getKey(), entry.getValue())) {
                return new InitResult(null, INIT_ERROR_ENUMOPTION);
            }
        }

        //设置Style
        if (!athSetDefaultStyle(configure.styleParam)) {
            return new InitResult(null, INIT_ERROR_STYLE);
        }
        // Returns the CJK name together with INIT_SUCCESS.
        return new InitResult(cjkFont, INIT_SUCCESS);
    }

    public void setForceReplaceFonts(String fonts, String western_fonts, Context context, IRenderSetting pluginConfig) {
        // An empty or null fonts value re-runs both pickers, with western_fonts as the prefix for
        // FONT_WESTERN entries; otherwise the one given font is used for both CJK and western.
        if (TextUtils.isEmpty(fonts)) {

            String cjkFont = getCjkName(context, pluginConfig);
            String western_font = getWesternName(pluginConfig, western_fonts);

            athSetForceReplaceFonts(cjkFont, western_font);
            athDeleteRef(cjkFont);
            athDeleteRef(western_font);
        } else {
            String commonFonts = athAddFont(fonts);
            // If the font cannot be added, athSetForceReplaceFonts is not called at all.
            if (!TextUtils.isEmpty(commonFonts)) {
                athSetForceReplaceFonts(commonFonts, commonFonts);
                athDeleteRef(commonFonts);
            }
        }
    }

    /**
     * A null styleParam skips the style update, but zoom is still applied; neither result is
     * checked.
     */
    public void changeFont(DataObject.AthStyleParam styleParam, float zoom, float txt) {
        if (styleParam != null) {
            athSetDefaultStyle(styleParam);
        }
        athSetZoom(zoom, txt);
    }

    /**
     * Copies the bundled font asset in 1 MiB chunks. Errors are only logged, and only in debug
     * builds, so getCjkName learns the outcome solely from its second athAddFont.
     */
    private void writeFont(Context context, File fontFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open("preset/reader/fonts/fzlth.ttf");
            os = new FileOutputStream(fontFile);
            byte[] buffer = new byte[1024 * 1024];
            int count = -1;
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, count);
            }

        } catch (IOException e) {
            if (DEBUG) {
                Log.e(TAG, "font init error");
            }
        } finally {
            ReaderUtils.closeSafely(is);
            ReaderUtils.closeSafely(os);
        }
    }

    /**
     * An existing file is registered directly. Otherwise preset/reader/images/<name> is copied
     * first and registered only if the copy succeeded. For example, root /r and name ph.png give
     * /r/.athenaimages/ph.png.
     */
    public void setPlaceHolderImage(Context context, String placeHolderName) {
        String placeHolderImagePath = mMainRootPath + File.separator + ".athenaimages/" + placeHolderName;
        File placeHolderImage = new File(placeHolderImagePath);

        if (placeHolderImage.exists()) {
            addPlaceHolderImgRes(placeHolderImagePath);
        } else {
            boolean writeSurcess = true;
            File parent = placeHolderImage.getParentFile();
            if (!parent.exists()) {
                // If the folder cannot be created, nothing is copied or registered.
                writeSurcess = parent.mkdirs();
            }

            if (writeSurcess) {
                boolean ret = writeImagePlaceHolder(context, placeHolderImage, "preset/reader/images/" + placeHolderName);
                if (ret) {
                    addPlaceHolderImgRes(placeHolderImagePath);
                }
            }
        }
    }

    /**
     * Registration goes through SDKWrapper.addRes, which reaches the engine via
     * SDKEnginer.getInstance() rather than this object. An empty path is ignored, and the result
     * only affects debug logging.
     */
    private void addPlaceHolderImgRes(String placeHolderImagePath) {
        if (!TextUtils.isEmpty(placeHolderImagePath)) {
            DataObject.AthResParam AthResParam = new DataObject.AthResParam();
            AthResParam.resType = DataObject.RESTYPE_IMAGE_PLACEHOLDER;
            AthResParam.srcType = DataObject.RESSRC_LOCALFILE;
            AthResParam.localPath = placeHolderImagePath;
            if (SDKWrapper.addRes(AthResParam)) {
                if (DEBUG) {
                    Log.d(TAG, placeHolderImagePath + "load success");
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, placeHolderImagePath + "load failed");
                }
            }
        }
    }

    /**
     * Returns true only if the whole asset was copied without an IOException; a failed copy
     * removes the partial file so the next call copies it again.
     */
    private boolean writeImagePlaceHolder(Context context, File placeHolderImage, String placeHolderPath) {
        boolean writeSuccess = false;
        InputStream is = null;
        OutputStream os = null;

        try {
            is = context.getAssets().open(placeHolderPath);
            os = new FileOutputStream(placeHolderImage);
            byte[] buffer = new byte[1024 * 1024];
            int count = -1;
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, count);
            }

            // Set only after the loop reaches end of stream, so an exception during a read or
            // write leaves it false.
            writeSuccess = true;
        } catch (IOException e) {
            if (DEBUG) {
                Log.e(TAG, "font init error");
            }
        } finally {
            ReaderUtils.closeSafely(is);
            ReaderUtils.closeSafely(os);
            if (!writeSuccess) {
                placeHolderImage.delete();
            }
        }
        return writeSuccess;
    }

    public void setMainRootPath(String path) {
        mMainRootPath = path;
    }

    /**
     * Status codes stored in InitResult.initResultStatus. initEngine checks its steps in this
     * order: engine, font, screen, zoom, enum options, style.
     */
    public static final int INIT_SUCCESS = 0;               // 初始化成功
    public static final int INIT_ERROR_ENGINE = 1;          // 初始化Engine失败
    public static final int INIT_ERROR_FONT = 2;            // 添加字体失败
    public static final int INIT_ERROR_SCREEN = 3;          // 设置Screen失败
    public static final int INIT_ERROR_STYLE = 4;           // 设置Style失败
    public static final int INIT_ERROR_CANVAS = 5;          // 设置Canvas失败
    public static final int INIT_ERROR_ENUMOPTION = 6;      // 设置枚举参数失败
    public static final int INIT_ERROR_ZOOM = 7;            // 设置zoom失败

    /**
     * fontName holds the chosen CJK font only together with INIT_SUCCESS; initEngine passes null
     * with every error code.
     */
    public static class InitResult {

        public InitResult(String cjkFont, int status) {
            fontName = cjkFont;
            initResultStatus = status;
        }

        public int initResultStatus;
        public String fontName;
    }

    /**
     * The constructor stores references, so setEnumOption and styleParam are the caller's own
     * objects, and initEngine writes the chosen font names into styleParam.
     */
    public static class InitConfigure {

        public InitConfigure(String resDir, String cacheDir, String fontPath, int width, int height, int dpiX
                , int dpiY, float zoom, float txt, HashMap<Integer, Integer> setEnumOption, DataObject.AthStyleParam styleParam
                , DataObject.AthClearCanvasParam canvasParam) {
            this.resDir = resDir;
            this.cacheDir = cacheDir;
            this.fontPath = fontPath;
            this.width = width;
            this.height = height;
            this.dpiX = dpiX;
            this.dpiY = dpiY;
            this.zoom = zoom;
            this.txt = txt;
            this.setEnumOption = setEnumOption;
            this.styleParam = styleParam;
            this.canvasParam = canvasParam;
        }

        public String resDir;
        public String cacheDir;
        /**
         * Joined to each FONT_WESTERN and FONT_OTHERS entry by plain string concatenation, with no
         * separator added.
         */
        public String fontPath;
        public int width;
        public int height;
        public int dpiX;
        public int dpiY;
        public float zoom;
        public float txt;
        /**
         * Each key and value pair is passed to athSetEnumOption during initEngine.
         */
        public HashMap<Integer, Integer> setEnumOption;
        public DataObject.AthStyleParam styleParam;
        public DataObject.AthClearCanvasParam canvasParam;
    }

}
