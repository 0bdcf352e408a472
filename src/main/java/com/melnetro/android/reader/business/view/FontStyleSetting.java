/*
 * Reader settings panel that inflates its layout, reads current values from ReaderSettings, and
 * lets the user change text size, spacing style, page-turn mode, background theme and font family.
 * The constructor runs initView to bind child views, then initData, which computes the text-size
 * bounds, attaches click handlers, fills each section and applies the day or night skin. User
 * choices are forwarded to the ISettingView listener; only a theme pick made in night mode also
 * calls ISettingService. The listener can only be set after construction, so the initial fill
 * fires no listener callbacks.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.core.statistics.ReaderStatisticsUtils;
import com.melnetro.android.reader.ReaderConstant;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.business.view.HorizontalCheckableImages.CheckableImageData;
import com.melnetro.android.reader.business.view.HorizontalCheckableTexts.CheckableTextData;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawable;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawableWrapper;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.ui.recyclerview.SpacesItemDecoration;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements View.OnClickListener for the default-size, default-space and font-family buttons,
 * while the plus and minus buttons use mSingleClickListener instead.
 */
public class FontStyleSetting extends RelativeLayout implements View.OnClickListener {
    private Context mContext;

    private RelativeLayout mAddRL;
    private ImageView mAddIV;
    private RelativeLayout mMinusRL;
    private ImageView mMinusIV;

    private TextView mDefaultTextSizeTV;
    private TextView mBackgroundTitleTV;
    private TextView mSpaceTitleTV;
    private TextView mPageTurnModeTV;
    private TextView mFontSizeTitleTV;
    private TextView mFontFamilyTV;

    private RecyclerView mThemeRecycleView;
    private List<ThemeInfo> mThemeInfoList = new ArrayList<ThemeInfo>();
    private ISettingView mSettingViewListener;
    private ISettingService mSettingService;

    /**
     * Size shown in mSizeTV and sent to the listener; it moves by mBookContentTextSizeChange per
     * tap and is kept in range only by disabling the plus and minus buttons at the bounds.
     */
    private int mCurrentTextSize;
    private TextView mSizeTV;
    /**
     * Holds a theme type from ReaderSettings at setup, but a list position after a theme click.
     */
    private int mCurrentSelectedId = 0;
    /**
     * Step, in pixels from a dimension resource, by which one plus or minus tap changes the text
     * size.
     */
    public int mBookContentTextSizeChange = 0;

    /**
     * Bounds derived in initData from the default size and the step; both stay 0 until then.
     */
    private int mTextSizeMin = 0;
    private int mTextSizeMax = 0;

    private HorizontalCheckableImages mSpaceLinearLayout;

    private List<CheckableImageData> mSpaceData;

    /**
     * Style 0 means the default-spacing text button; styles 1 to 3 map to mSpaceData indices 0 to
     * 2 via position minus 1.
     */
    public static final int SPACE_STYLE_ID_0 = 0;
    public static final int SPACE_STYLE_ID_1 = 1;
    public static final int SPACE_STYLE_ID_2 = 2;
    public static final int SPACE_STYLE_ID_3 = 3;

    private HorizontalCheckableTexts mPageTurnLinearLayout;

    private ThemeAdapter mThemeAdapter;

    /**
     * Kept so setThemeData can remove it before adding a new one and so
     * refreshViewAfterChangeScreen can adjust its right space in place.
     */
    private SpacesItemDecoration mSpacesItemDecoration;
    private TextView mDefaultSpace;
    private TextView mDefaultFontTextView;
    private TextView mSystemFontTextView;

    public FontStyleSetting(Context context) {
        this(context, null);
    }

    /**
     * initView must run before initData, because initData reads and configures the views that
     * initView binds.
     */
    public FontStyleSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
        initData(context);
    }

    private void initData(Context context) {
        // Example: with a default size of 20 and a step of 2, the range is 20 - 2*6 = 8 up to 20 +
        // 2*30 = 80.
        mBookContentTextSizeChange = ReaderUtils
                .getDimensSize(context, R.dimen.bookcontent_text_size_change);
        mTextSizeMin = ReaderUtils.getDimensSize(context,
                R.dimen.bookcontent_default_text_size)
                - mBookContentTextSizeChange * 6;
        mTextSizeMax = ReaderUtils.getDimensSize(context,
                R.dimen.bookcontent_default_text_size) + mBookContentTextSizeChange*30;

        // Starts from the stored size, which may lie outside the computed range; setSizeValue then
        // disables the button that would move it further out.
        mCurrentTextSize = ReaderSettings.getInstance(context).getTextSize();
        setSizeValue();
        // mSingleClickListener is a field initializer, so it already exists here: instance
        // initializers run right after super() and before the rest of the constructor.
        mAddRL.setOnClickListener(mSingleClickListener);
        mMinusRL.setOnClickListener(mSingleClickListener);

        mDefaultTextSizeTV.setOnClickListener(this);
        mDefaultSpace.setOnClickListener(this);

        mDefaultFontTextView.setOnClickListener(this);
        mSystemFontTextView.setOnClickListener(this);

        // init style data
        setSpaceData();
        boolean isVerticalScreen = ReaderSettings.getInstance(mContext).isVerticalScreen();
        setPageTurnModeData(isVerticalScreen);
        setThemeData(isVerticalScreen);
        // setComponentSkin uses mThemeAdapter, so it must come after setThemeData creates it.
        setFontData();
        setComponentSkin();

        // Makes the panel consume taps on its empty area.
        setClickable(true);
    }

    /**
     * Updates both font buttons as a pair so exactly one is selected, then passes the listener
     * either the bundled default font path with its name string or the system font path with the
     * name "-1".
     */
    private void changeFontStyle(boolean isDefault) {
        mDefaultFontTextView.setSelected(isDefault);
        mSystemFontTextView.setSelected(!isDefault);
        if (mSettingViewListener != null) {
            mSettingViewListener.changeFont(
                    isDefault ? ReaderUtils.getDefaultFontPath(mContext) : ReaderSettings
                            .getInstance(mContext).getSystemFontPath(), isDefault ? "fzlth.ttf"
                            : "-1");
        }
    }

    private void setFontData() {
        final String font = ReaderSettings.getInstance(mContext).getTypefaceName();
        // Compared with the same name string that changeFontStyle sends for the default font, so
        // any other stored name, or null, selects the system button.
        boolean selectDefault = "fzlth.ttf".equals(font);
        mDefaultFontTextView.setSelected(selectDefault);
        mSystemFontTextView.setSelected(!selectDefault);

        boolean haveSystemFont = !TextUtils.isEmpty(ReaderSettings.getInstance(mContext)
                .getSystemFontPath());// 系统字体文件存在性；
        mSystemFontTextView.setVisibility(haveSystemFont ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-reads the stored theme and night flag and redraws the list; if getTheme returns null the
     * previously selected id is kept.
     */
    public void updateSelectTheme() {
        ThemeInfo themeInfo = ReaderSettings.getInstance(mContext).getTheme();
        if (themeInfo != null) {
            mCurrentSelectedId = themeInfo.getThemeType();
        }
        if (null != mThemeAdapter) {
            mThemeAdapter.setCurrentSelectedId(mCurrentSelectedId);
            mThemeAdapter.setNightMode(ReaderSettings.getInstance(mContext).isNightMode());
            mThemeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the theme list in the iteration order of ReaderConstant.themeMap. The selected id is
     * a theme type here but a list position in the click handler, so the highlight matches only
     * when each theme's type equals its position in that order.
     */
    private void setThemeData(boolean isVerticalScreen) {
        ThemeInfo themeInfo = ReaderSettings.getInstance(mContext).getTheme();
        if (themeInfo != null) {
            mCurrentSelectedId = themeInfo.getThemeType();
        }
        // Cleared first so a repeated call does not append a second copy of every theme.
        mThemeInfoList.clear();
        Iterator<Entry<Integer, ThemeInfo>> iter = ReaderConstant.themeMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ThemeInfo> entry = iter.next();
            mThemeInfoList.add(entry.getValue());
        }

        mThemeAdapter = new ThemeAdapter(mContext, mThemeInfoList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mThemeRecycleView.setLayoutManager(mLayoutManager);
        float marginPx = getThemeBgMargin(isVerticalScreen);
        int margin = Utility.dip2px(mContext, marginPx);
        // Removing the previous decoration stops item offsets from stacking when this method runs
        // again.
        if (null != mSpacesItemDecoration) {
            mThemeRecycleView.removeItemDecoration(mSpacesItemDecoration);
        }
        // Only the right space is set, so the dp value from getThemeBgMargin becomes the gap after
        // each theme item.
        mSpacesItemDecoration = new SpacesItemDecoration(0, 0, margin, 0);
        mThemeRecycleView.addItemDecoration(mSpacesItemDecoration);
        mThemeAdapter.setCurrentSelectedId(mCurrentSelectedId);
        mThemeAdapter.setNightMode(ReaderSettings.getInstance(mContext).isNightMode());
        mThemeRecycleView.setAdapter(mThemeAdapter);
        mThemeAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                    RecyclerView.ViewHolder viewHolder, int position) {
                // Highlights the tapped item at once, before the listener reacts to the change.
                mThemeAdapter.setCurrentSelectedId(position);
                mThemeAdapter.notifyDataSetChanged();
                ThemeInfo info =null;
                info = mThemeInfoList.get(position);

                if (mSettingViewListener != null) {
                    boolean isNightMode = ReaderSettings.getInstance(getContext()).isNightMode();
                    // The night-mode change and the updateView call come before changeTheme, so
                    // the theme is applied after the mode switch.
                    if(isNightMode){ //夜间模式需要处理换肤
                        mSettingViewListener.changeNightMode();
                        if (mSettingService != null) {
                            mSettingService.updateView();
                        }
                    }
                    mSettingViewListener.changeTheme(info);
                }

                // Statistics are recorded whether or not a listener is set.
                ReaderStatisticsUtils.changeBg(info);
                return false;
            }
        });
    }

    /**
     * Returns a margin in dp, which callers convert with dip2px. Vertical: (W - 208d)/(4d); with W
     * = 1080 px and d = 3 that is (1080 - 624)/12 = 38. Horizontal: (W - 336d)/(8d); with W = 1920
     * and d = 3 that is (1920 - 1008)/24 = 38. A density of 0 falls back to 32 and avoids dividing
     * by zero.
     */
    private float getThemeBgMargin(boolean isVerticalScreen) {
        int totalWidth = ReaderUtils.getCurrentPageWidth(mContext, isVerticalScreen);
        float density = DensityUtils.getDensity(BaseApplication.getAppContext());
        float margin = 32;

        // floatEquals is used rather than == because density is a float.
        if (Utility.floatEquals(density, 0)) {
            margin = 32;
        } else {
            if (isVerticalScreen) {
                //竖屏时，根据屏幕宽度与bg图宽度动态计算margin
                margin = (totalWidth - 4 * 16 * density - 2 * 16 * 4.5f * density) / (2 * 2 * 1.0f * density);
            } else {
                //横屏时，根据屏幕宽度与bg图宽度动态计算margin
                margin = (totalWidth - 4 * 16 * density - 2 * 16 * 8.5f * density) / (4 * 2 * 1.0f * density);
            }
        }

        return margin;
    }

    /**
     * Item order here is the index mapping: the stored page-turn mode picks the checked item by
     * position, and a tap sends its position to changePageTurningMode, so inserting or reordering
     * items changes which mode each index means.
     */
    private void setPageTurnModeData(boolean isVerticalScreen) {
        int pageTurnMode = ReaderSettings.getInstance(mContext).getPageTurnMode();

        List<CheckableTextData> data = new ArrayList<>();
        Resources resources = mContext.getResources();
        CheckableTextData smooth = new CheckableTextData();
        smooth.text = resources.getString(R.string.reader_bottom_pageturn_smooth);
        CheckableTextData simulate = new CheckableTextData();
        simulate.text = resources.getString(R.string.reader_bottom_pageturn_simulate);
        CheckableTextData noeffect = new CheckableTextData();
        noeffect.text = resources.getString(R.string.reader_bottom_pageturn_noeffect);
        CheckableTextData fadein = new CheckableTextData();
        fadein.text = resources.getString(R.string.reader_bottom_pageturn_fadein);
        data.add(smooth);
        data.add(simulate);
        data.add(noeffect);
        data.add(fadein);

        // Mutates the existing layout params object in place, so the new margin takes effect on
        // the next layout pass, such as the requestLayout in refreshViewAfterChangeScreen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPageTurnLinearLayout
                .getLayoutParams();
        //PageTurn的竖屏与横屏的左右边距不同。相差10dp
        if (isVerticalScreen) {
            params.leftMargin = Utility.dip2px(mContext, 24);
        } else {
            params.leftMargin = Utility.dip2px(mContext, 14);
        }

        mPageTurnLinearLayout.setVerticalScreen(isVerticalScreen);
        mPageTurnLinearLayout.setTextSize(resources
                .getDimensionPixelSize(R.dimen.setting_checked_text));
        // Both right-margin values are passed in pixels; which one applies is decided inside
        // HorizontalCheckableTexts.
        mPageTurnLinearLayout.setMarginRight(Utility.dip2px(mContext, 10),
                Utility.dip2px(mContext, 40));
        mPageTurnLinearLayout.setPaddingLeftRight(Utility.dip2px(mContext, 10));
        mPageTurnLinearLayout.setPaddingTopBottom(Utility.dip2px(mContext, 5));

        // Both day and night colour pairs are passed up front so the strip can switch modes in
        // refreshView without these being supplied again.
        final int normalTextcolorDayColor = resources.getColor(R.color.reader_textcolor_n_day);
        final int checkedTextcolorDayColor = resources.getColor(R.color.common_yellow_day);
        final int normalTextcolorNightColor = resources.getColor(R.color.reader_textcolor_n_night);
        final int checkedTextcolorNightColor = resources.getColor(R.color.common_yellow_night);
        mPageTurnLinearLayout.setTextColor(normalTextcolorDayColor, checkedTextcolorDayColor, normalTextcolorNightColor, checkedTextcolorNightColor);

        mPageTurnLinearLayout.setNightMode(ReaderSettings.getInstance(mContext).isNightMode());
        // Styling must be set before setData, which receives the checked position along with the
        // items.
        mPageTurnLinearLayout.setData(data, pageTurnMode);
        mPageTurnLinearLayout
                .setOnItemClickListener(new HorizontalCheckableTexts.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, CheckableTextData data) {
                        if (mSettingViewListener != null) {
                            mSettingViewListener.changePageTurningMode(position);
                        }
                    }
                });
    }

    /**
     * Called after a screen rotation: rebuilds the page-turn strip with the new margins and
     * updates the theme gap in place rather than creating a new decoration.
     */
    public void refreshViewAfterChangeScreen(boolean isVerticalScreen) {
        setPageTurnModeData(isVerticalScreen);
        if (null != mSpacesItemDecoration) {
            float marginPx = getThemeBgMargin(isVerticalScreen);
            int margin = Utility.dip2px(mContext, marginPx);
            mSpacesItemDecoration.setRightSpace(margin);
            // Makes the RecyclerView measure item offsets again, since changing the decoration's
            // space alone does not redo layout.
            mThemeRecycleView.invalidateItemDecorations();
        }

        requestLayout();
    }

    /**
     * Clears every image item, then checks either the default-space button (position 0) or
     * mSpaceData[position - 1]. Example: tapping the second image gives position 1 + 1 = 2, which
     * checks mSpaceData[1]. Out-of-range positions leave nothing checked, and the listener is told
     * the style in every case.
     */
    private void setSpaceViewStatus(int position) {
        if (mSpaceData != null) {
            for (CheckableImageData data : mSpaceData) {
                data.isChecked = false;
            }
        }
        if (position == SPACE_STYLE_ID_0) {
            mDefaultSpace.setSelected(true);
        } else {
            mDefaultSpace.setSelected(false);
            int realPos = position - 1;
            if (mSpaceData != null && !mSpaceData.isEmpty() && realPos >= 0
                    && realPos < mSpaceData.size()) {
                mSpaceData.get(realPos).isChecked = true;
            }
        }
        // The image strip is redrawn explicitly because only the isChecked flags on its data
        // objects were changed.
        if (mSpaceLinearLayout != null) {
            mSpaceLinearLayout.refreshView(ReaderSettings.getInstance(mContext).isNightMode());
        }
        if (mSettingViewListener != null) {
            mSettingViewListener.changeSpaceStyle(position);
        }
    }

    /**
     * Three image items are built in a fixed order matching styles 1 to 3; in night mode each item
     * shows the same drawable whether checked or not.
     */
    private void setSpaceData() {
        mSpaceData = new ArrayList<CheckableImageData>();
        CheckableImageData data1 = new CheckableImageData();
        data1.dayResId = R.drawable.reader_space_normal_4_day;
        data1.nightResId = R.drawable.reader_space_4_night;
        data1.dayCheckedResId = R.drawable.reader_space_checked_4_day;
        data1.nightCheckedResId = R.drawable.reader_space_4_night;
        CheckableImageData data2 = new CheckableImageData();
        data2.dayResId = R.drawable.reader_space_normal_3_day;
        data2.nightResId = R.drawable.reader_space_3_night;
        data2.dayCheckedResId = R.drawable.reader_space_checked_3_day;
        data2.nightCheckedResId = R.drawable.reader_space_3_night;
        CheckableImageData data3 = new CheckableImageData();
        data3.dayResId = R.drawable.reader_space_normal_2_day;
        data3.nightResId = R.drawable.reader_space_2_night;
        data3.dayCheckedResId = R.drawable.reader_space_checked_2_day;
        data3.nightCheckedResId = R.drawable.reader_space_2_night;

        mSpaceData.add(data1);
        mSpaceData.add(data2);
        mSpaceData.add(data3);
        mSpaceLinearLayout.setBackground(R.drawable.reader_btn_common_yellow_checked_selector_day,
                R.drawable.reader_btn_common_yellow_checked_selector_night);
        mSpaceLinearLayout.setNightMode(ReaderSettings.getInstance(mContext).isNightMode());
        mSpaceLinearLayout.setData(mSpaceData);
        mSpaceLinearLayout
                .setOnItemClickListener(new HorizontalCheckableImages.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, CheckableImageData data) {
                        // Image positions start at 0 while style 0 is the default-space button,
                        // hence the +1.
                        setSpaceViewStatus(position + 1);
                    }
                });
        // Applying the stored style here also refreshes the strip; during construction the
        // listener is still null, so no changeSpaceStyle call happens.
        int curSpaceStylePos = ReaderSettings.getInstance(mContext).getStyle();
        setSpaceViewStatus(curSpaceStylePos);
    }

    /**
     * Set after construction; until then every user action only updates the panel's own views.
     */
    public void setSettingViewListener(ISettingView settingViewListener) {
        mSettingViewListener = settingViewListener;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout to this view, so the findViewById calls below search inside
        // it.
        inflater.inflate(R.layout.reader_fontstyle, this, true);

        mAddRL = (RelativeLayout) this.findViewById(R.id.rl_fontsize_add);
        mMinusRL = (RelativeLayout) this.findViewById(R.id.rl_fontsize_minus);
        mAddIV = (ImageView) this.findViewById(R.id.iv_fontsize_add);
        mMinusIV = (ImageView) this.findViewById(R.id.iv_fontsize_minus);
        mSizeTV = (TextView) this.findViewById(R.id.tv_fontsize_value);
        mDefaultTextSizeTV = (TextView) this.findViewById(R.id.tv_default_size);
        mFontSizeTitleTV = (TextView) this.findViewById(R.id.tv_fontsize_title);
        mBackgroundTitleTV = (TextView) this.findViewById(R.id.tv_bg_title);
        mSpaceTitleTV = (TextView) this.findViewById(R.id.tv_space_title);
        mPageTurnModeTV = (TextView) this.findViewById(R.id.tv_pageTurn_title);
        mFontFamilyTV = (TextView) this.findViewById(R.id.tv_font_family_title);

        mSpaceLinearLayout = (HorizontalCheckableImages) this.findViewById(R.id.font_space_rv);
        mDefaultSpace = (TextView) this.findViewById(R.id.tv_default_space);

        mPageTurnLinearLayout = (HorizontalCheckableTexts) this.findViewById(R.id.page_turn_rv);
        mThemeRecycleView = (RecyclerView) this.findViewById(R.id.bg_setting_rv);

        mDefaultFontTextView = (TextView) this.findViewById(R.id.tv_font_family_default);
        mSystemFontTextView = (TextView) this.findViewById(R.id.tv_font_family_system);
    }

    public void setSettingService(ISettingService settingService) {
        this.mSettingService = settingService;
    }

    /**
     * Handles the plus and minus buttons; presumably OnSingleClickListener filters repeated taps.
     */
    OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            int resId = v.getId();

            if (resId == R.id.rl_fontsize_add) {
                // The listener is notified before setSizeValue refreshes the label and the button
                // states.
                mCurrentTextSize += mBookContentTextSizeChange;
                if (mSettingViewListener != null) {
                    mSettingViewListener.changeFontSize(mCurrentTextSize);
                }
                setSizeValue();
                WaRecordApi.record("382", "13");
            } else if (resId == R.id.rl_fontsize_minus) {
                mCurrentTextSize -= mBookContentTextSizeChange;
                if (mSettingViewListener != null) {
                    mSettingViewListener.changeFontSize(mCurrentTextSize);
                }
                setSizeValue();
                WaRecordApi.record("382", "14");
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Resets to the default dimension, which also selects the default button in setSizeValue
        // because the values then match.
        if (viewId == R.id.tv_default_size) {
            mCurrentTextSize = ReaderUtils.getDimensSize(getContext(),
                    R.dimen.bookcontent_default_text_size);
            if (mSettingViewListener != null) {
                mSettingViewListener.changeFontSize(mCurrentTextSize);
            }
            setSizeValue();
            WaRecordApi.record("382", "15");
        } else if (viewId == R.id.tv_default_space) {
            setSpaceViewStatus(SPACE_STYLE_ID_0);
        } else if (viewId == R.id.tv_font_family_system) {
            changeFontStyle(false);
        } else if (viewId == R.id.tv_font_family_default) {
            changeFontStyle(true);
        }
    }

    /**
     * Shows the size, marks the default button when the size equals the default dimension, and
     * disables minus at or below the minimum and plus at or above the maximum; both the container
     * and its icon change, so the icon can draw its disabled state.
     */
    private void setSizeValue() {
        mSizeTV.setText(String.valueOf(mCurrentTextSize));
        if (mCurrentTextSize == ReaderUtils.getDimensSize(getContext(),
                R.dimen.bookcontent_default_text_size)) {
            mDefaultTextSizeTV.setSelected(true);
        } else {
            mDefaultTextSizeTV.setSelected(false);
        }

        if (mCurrentTextSize <= mTextSizeMin) {
            mMinusRL.setEnabled(false);
            mMinusIV.setEnabled(false);
        } else {
            mMinusRL.setEnabled(true);
            mMinusIV.setEnabled(true);
        }

        if (mCurrentTextSize >= mTextSizeMax) {
            mAddRL.setEnabled(false);
            mAddIV.setEnabled(false);
        } else {
            mAddRL.setEnabled(true);
            mAddIV.setEnabled(true);
        }
    }

    /**
     * Locks or unlocks the size controls. On unlock, a size strictly inside the range enables
     * everything; exactly at the minimum enables plus and default but leaves minus as it was; any
     * other value enables minus and default and leaves plus as it was.
     */
    public void setFontSizeChanged(boolean isEnable) {
        if (!isEnable) {
            mAddRL.setEnabled(false);
            mMinusRL.setEnabled(false);
            mAddIV.setEnabled(false);
            mMinusIV.setEnabled(false);
            mDefaultTextSizeTV.setEnabled(false);
        } else {
            if (mCurrentTextSize > mTextSizeMin && mCurrentTextSize < mTextSizeMax) {
                mAddRL.setEnabled(true);
                mAddIV.setEnabled(true);
                mMinusRL.setEnabled(true);
                mMinusIV.setEnabled(true);
                mDefaultTextSizeTV.setEnabled(true);
            } else if (mCurrentTextSize == mTextSizeMin) {
                mAddRL.setEnabled(true);
                mAddIV.setEnabled(true);
                mDefaultTextSizeTV.setEnabled(true);
            } else {
                mMinusRL.setEnabled(true);
                mMinusIV.setEnabled(true);
                mDefaultTextSizeTV.setEnabled(true);
            }
        }
    }

    /**
     * Applies the day or night look to every section from the current night flag; public so the
     * host can re-skin after a mode change. It relies on mThemeAdapter, so it must not run before
     * setThemeData.
     */
    public void setComponentSkin() {
        boolean isNightMode = ReaderSettings.getInstance(mContext).isNightMode();

        int addResId = isNightMode ? R.drawable.reader_font_add_selector_night
                : R.drawable.reader_font_add_selector_day;
        Drawable addDrawable = AlphaSelectorDrawableWrapper.wrap(addResId);
        // The disabled-state image is added only when the wrapper returns an
        // AlphaSelectorDrawable; otherwise the wrapped drawable is used without it.
        if (AlphaSelectorDrawable.class.isInstance(addDrawable)) {
            AlphaSelectorDrawable addSelectorDrawable = (AlphaSelectorDrawable) addDrawable;
            int addTresId = isNightMode ? R.drawable.reader_add_disable_night
                    : R.drawable.reader_add_disable_day;
            // The negated attribute makes this state match when the view is not enabled, which is
            // how setSizeValue's setEnabled(false) swaps in the disabled image.
            addSelectorDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    ContextCompat.getDrawable(getContext(), addTresId));
        }
        mAddIV.setImageDrawable(addDrawable);

        int minusResId = isNightMode ? R.drawable.reader_font_minus_selector_night
                : R.drawable.reader_font_minus_selector_day;
        Drawable minusDrawable = AlphaSelectorDrawableWrapper.wrap(minusResId);
        if (AlphaSelectorDrawable.class.isInstance(minusDrawable)) {
            AlphaSelectorDrawable minusSelectorDrawable = (AlphaSelectorDrawable) minusDrawable;
            int minusTresId = isNightMode ? R.drawable.reader_minus_disable_night
                    : R.drawable.reader_minus_disable_day;
            minusSelectorDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    ContextCompat.getDrawable(getContext(), minusTresId));
        }
        mMinusIV.setImageDrawable(minusDrawable);

        mAddRL.setBackgroundResource(isNightMode ? R.drawable.reader_btn_common_selector_night
                : R.drawable.reader_btn_common_selector_day);
        mMinusRL.setBackgroundResource(isNightMode ? R.drawable.reader_btn_common_selector_night
                : R.drawable.reader_btn_common_selector_day);
        mSizeTV.setTextColor(isNightMode ? mContext.getResources().getColor(
                R.color.reader_textcolor_n_night) : mContext.getResources().getColor(
                R.color.reader_textcolor_n_day));

        mFontSizeTitleTV.setTextColor(isNightMode ? mContext.getResources().getColor(
                R.color.reader_fontstyle_night) : mContext.getResources().getColor(
                R.color.reader_fontstyle_day));
        mBackgroundTitleTV.setTextColor(isNightMode ? mContext.getResources().getColor(
                R.color.reader_fontstyle_night) : mContext.getResources().getColor(
                R.color.reader_fontstyle_day));
        mSpaceTitleTV.setTextColor(isNightMode ? mContext.getResources().getColor(
                R.color.reader_fontstyle_night) : mContext.getResources().getColor(
                R.color.reader_fontstyle_day));
        mPageTurnModeTV.setTextColor(isNightMode ? mContext.getResources().getColor(
                R.color.reader_fontstyle_night) : mContext.getResources().getColor(
                R.color.reader_fontstyle_day));
        mFontFamilyTV.setTextColor(isNightMode ? mContext.getResources().getColor(
                R.color.reader_fontstyle_night) : mContext.getResources().getColor(
                R.color.reader_fontstyle_day));

        mDefaultTextSizeTV
                .setBackgroundResource(isNightMode ? R.drawable.reader_btn_common_yellow_checked_selector_night
                        : R.drawable.reader_btn_common_yellow_checked_selector_day);
        // A ColorStateList lets the text colour follow the selected state that setSizeValue sets.
        mDefaultTextSizeTV.setTextColor(isNightMode ? mContext.getResources().getColorStateList(
                R.color.night_cl_bottom_btn_checked_text_color) : mContext.getResources()
                .getColorStateList(R.color.day_cl_bottom_btn_checked_text_color));
        mDefaultSpace.setBackgroundResource(isNightMode ? R.drawable.reader_btn_common_yellow_checked_selector_night
                : R.drawable.reader_btn_common_yellow_checked_selector_day);
        mDefaultSpace.setTextColor(isNightMode ? mContext.getResources().getColorStateList(
                R.color.night_cl_bottom_btn_checked_text_color) : mContext.getResources()
                .getColorStateList(R.color.day_cl_bottom_btn_checked_text_color));
        // The strips and the adapter keep their own night flag, so each is updated and redrawn
        // here.
        mSpaceLinearLayout.refreshView(isNightMode);
        mPageTurnLinearLayout.refreshView(isNightMode);
        mThemeAdapter.setNightMode(isNightMode);
        mThemeAdapter.notifyDataSetChanged();
        ColorStateList colorStateList = null;
        if (isNightMode) {
            colorStateList = mContext.getResources().getColorStateList(
                    R.color.night_cl_bottom_checked_text_color);
        } else {
            colorStateList = mContext.getResources().getColorStateList(
                    R.color.day_cl_bottom_checked_text_color);
        }
        mSystemFontTextView.setTextColor(colorStateList);
        mDefaultFontTextView.setTextColor(colorStateList);

        Resources resources = mContext.getResources();
        int line_color = resources.getColor(R.color.item_line_white);
        int night_line_color = resources.getColor(R.color.item_line_dark);
        // Starts from the day colour and replaces it only in night mode; all four divider lines
        // share the result.
        if (isNightMode) {
            line_color= night_line_color;
        }
        findViewById(R.id.line1).setBackgroundColor(line_color);
        findViewById(R.id.line2).setBackgroundColor(line_color);
        findViewById(R.id.line3).setBackgroundColor(line_color);
        findViewById(R.id.line4).setBackgroundColor(line_color);
    }
}
