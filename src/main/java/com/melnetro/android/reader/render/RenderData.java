/*
 * Holds the values a reader page is drawn from: the book name, night mode, read percent, time and
 * battery, plus the labels, prompt and button rectangles chosen by its DrawType. setDrawType fills
 * the tip, button and prompt texts by indexing string arrays with getButtonIndex, and it resets
 * the prompt state for the new type. ReaderRender keeps one live instance for battery and time
 * updates and clones it for each page, and clone gives the copy its own rectangle and text maps.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.util.DateFormatUtils;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ClassName：RenderData
 * Description：渲染数据类
 */

public class RenderData implements Cloneable {

    /**
     * Tag under which a button rectangle can be stored with setRectF.
     */
    public static final String PAY_BUTTON_KEY = "pay_button_key";

    /**
     * Indices into the label and button string arrays read in setDrawType; the purchase index is
     * also the fallback for types without their own entry.
     */
    private static final int PROMPT_PURCHASE_TYPE = 0;
    private static final int PROMPT_RETRY_NETWORK_TYPE = 1;
    private static final int PROMPT_RETRY_CATALOG_TYPE = 2;
    private static final int PROMPT_RETRY_CONTENT_TYPE = 3;
    private static final int PROMPT_REFRESH_TYPE = 4;
    private static final int PROMPT_BOOKINFO_TYPE = 5;
    /** 书名*/
    private String mName;
    /** 是否为夜间模式*/
    private boolean isNightMode;
    /** 阅读百分比*/
    private String mReadPercentStr;
    /**
     * Raw value behind mReadPercentStr; setReadPercent keeps the two in step.
     */
    private float mReadPercent;
    /** 当前设备时间*/
    private String mCurrentFormatTime;
    /** 电池电量百分比*/
    private float mBatteryPercent;

    /** 标签文字*/
    private String mTipText;
    /** 按钮文字*/
    private String mButtonText;
    private String mPromptText;
    private Bitmap mPromptLocalBitmap;
    /**
     * setDrawType sets this false just for the empty-chapter page, which shows an image instead.
     */
    private boolean mDrawPromptTipTitle = true;

    /** Button设置RectF的Map*/
    private HashMap<String, RectF> rectFHashMap = new HashMap<>();
    /** Button的Text的Map*/
    private HashMap<String, String> buttonTextHashMap = new HashMap<>();

    private DrawType drawType;

    public boolean isNightMode() {
        return isNightMode;
    }

    public void setIsNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getReadPercentStr() {
        // An unset string is filled as if progress were 0, which gives "0.1%".
        if (TextUtils.isEmpty(mReadPercentStr)) {
            setReadPercent(0);
        }
        return mReadPercentStr;
    }

    public float getReadPercent() {
        return mReadPercent;
    }

    public void setReadPercent(float percent) {
        mReadPercent = percent;
        // 进度不超过0.1%时统一显示为0.1%
        mReadPercentStr = percent <= 0.1f ? "0.1" : ReaderConstant.PERCENT_FORMAT.format(percent);
        mReadPercentStr += "%";
    }

    public String getCurrentFormatTime() {
        // The time is filled on first read, so the bottom bar has a time before the first minute
        // tick.
        if (TextUtils.isEmpty(mCurrentFormatTime)) {
            mCurrentFormatTime = DateFormatUtils
                    .getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_11);
        }
        return mCurrentFormatTime;
    }

    public void setCurrentFormatTime(String currentTime) {
        this.mCurrentFormatTime = currentTime;
    }

    public float getBatteryPercent() {
        return mBatteryPercent;
    }

    public void setBatteryPercent(float batteryPercent) {
        mBatteryPercent = batteryPercent;
    }

    public DrawType getDrawType() {
        return drawType;
    }

    public void setDrawType(DrawType drawType) {
        this.drawType = drawType;
        // For example, DRAW_CATALOG_FAIL_PAGE_TYPE gives index 2, which picks element 2 of both
        // string arrays below; both arrays need entries up to index 5, and a null type throws in
        // getButtonIndex's switch.
        int brnType = getButtonIndex(drawType);
        Context context = BaseApplication.getAppContext();
        Resources resources = context.getResources();
        mTipText = resources.getStringArray(R.array.reader_render_label_text_array)[brnType];
        mButtonText = resources.getStringArray(R.array.reader_render_button_text_array)[brnType];

        // Prompt fields are reset first so that values from the previous type do not carry over;
        // of these cases, only empty-chapter sets an image and hides the title.
        mDrawPromptTipTitle = true;
        mPromptLocalBitmap = null;
        mPromptText = "";
        switch (drawType) {
            case DRAW_LOADING_TYPE:
                mPromptText = resources.getString(R.string.reader_render_loading_tip);
                break;
            case DRAW_BOOK_OFFSHELF:
                mPromptText = resources.getString(R.string.bookcontent_offshelf);
                break;
            case DRAW_EMPTY_CHAPTER:
                Drawable promptDrawable = resources.getDrawable(R.drawable.img_empty_chapter);
                // The drawable is cast to BitmapDrawable to take its bitmap.
                mPromptLocalBitmap = ((BitmapDrawable) promptDrawable).getBitmap();
                mDrawPromptTipTitle = false;
                break;
            default:
                mPromptText = resources.getString(R.string.reader_render_loading_tip);
                break;
        }
    }

    public RectF getRectF(String tag) {
        // An empty or null tag reads as null, the same as a missing entry.
        if (!TextUtils.isEmpty(tag) && rectFHashMap != null) {
            return rectFHashMap.get(tag);
        }
        return null;
    }

    public void setRectF(String tag, RectF rectF) {
        // Empty tags are ignored; a repeated tag replaces the earlier rectangle.
        if (rectFHashMap != null && !TextUtils.isEmpty(tag)) {
            rectFHashMap.put(tag, rectF);
        }
    }

    public boolean isPayButton() {
        return drawType == DrawType.DRAW_PAY_PAGE_TYPE;
    }

    public boolean isRetryButton() {
        // 网络出错,重新加载,加载目录,刷新数据
        return drawType == DrawType.DRAW_NO_NETWORK_PAGE_TYPE
                || drawType == DrawType.DRAW_REFRESH_TYPE
                || drawType == DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE
                || drawType == DrawType.DRAW_BOOKINFO_FAIL_PAGE_TYPE
                || drawType == DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE;
    }

    /**
     * 根据绘制的状态类型搜索 按钮的文案
     * @param drawType 绘制状态类型
     * @return 按钮文案的索引
     */
    public int getButtonIndex(DrawType drawType) {
        // The pay page and any type not listed here, such as loading or a normal page, fall
        // through to index 0.
        switch (drawType) {
            case DRAW_NO_NETWORK_PAGE_TYPE:
                return PROMPT_RETRY_NETWORK_TYPE;
            case DRAW_BOOKINFO_FAIL_PAGE_TYPE:
                return PROMPT_BOOKINFO_TYPE;
            case DRAW_CATALOG_FAIL_PAGE_TYPE:
                return PROMPT_RETRY_CATALOG_TYPE;
            case DRAW_CONTENT_FAIL_PAGE_TYPE:
                return PROMPT_RETRY_CONTENT_TYPE;
            case DRAW_REFRESH_TYPE:
                return PROMPT_REFRESH_TYPE;
        }
        return PROMPT_PURCHASE_TYPE;
    }

    /**
     * 获取按钮上的文案
     */
    public String getButtonText() {
        return StringUtils.optVal(mButtonText, "");
    }

    /**
     * 获取当前的标签
     */
    public String getTipText() {
        return StringUtils.optVal(mTipText, "");
    }

    /**
     * 获取当前渲染的提示语
     */
    public String getPromptText() {
        return StringUtils.optVal(mPromptText, "");
    }

    public Bitmap getPromptLocalBitmap() {
        return mPromptLocalBitmap;
    }

    public void setPromptLocalBitmap(Bitmap promptLocalBitmap) {
        mPromptLocalBitmap = promptLocalBitmap;
    }

    public boolean isDrawPromptTipTitle() {
        return mDrawPromptTipTitle;
    }

    public void setDrawPromptTipTitle(boolean drawPromptTipTitle) {
        mDrawPromptTipTitle = drawPromptTipTitle;
    }

    @Override
    public RenderData clone() {
        RenderData renderData = null;
        try {
            // super.clone copies fields shallowly, so the prompt bitmap and strings are shared
            // with the original; only the two maps are replaced below.
            renderData = (RenderData) super.clone();
            HashMap<String, RectF> rectFHashMapClone = new HashMap<>();
            if (rectFHashMap.size() > 0) {
                for (Map.Entry<String, RectF> entry : rectFHashMap.entrySet()) {
                    String key = entry.getKey();
                    RectF value = entry.getValue();
                    // Each rectangle is copied, so the clone's rectangles can change without
                    // touching the original's.
                    RectF valueClone = new RectF(value);
                    rectFHashMapClone.put(key, valueClone);
                }
            }
            renderData.rectFHashMap = rectFHashMapClone;

            HashMap<String, String> buttonTextHashMapClone = new HashMap<>();
            // Strings are immutable, so a flat copy of this map is enough.
            buttonTextHashMapClone.putAll(buttonTextHashMap);
            renderData.buttonTextHashMap = buttonTextHashMapClone;

        } catch (CloneNotSupportedException e) {
            // This cannot occur because the class implements Cloneable; if it did, null would be
            // returned.
            e.printStackTrace();
        }
        return renderData;
    }
}
