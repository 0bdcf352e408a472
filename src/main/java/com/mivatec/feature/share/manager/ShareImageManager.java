/*
 * Builds the choices for a share image and keeps them in sync with two adapters. The choices are
 * the style options, the color schemes used by text styles and the covers used by image styles.
 * Calls go in this order: the constructor, then setAdapters, then setNight and refresh (refresh
 * runs initItems and hands the lists to the adapters), then selectStyle and selectCover as the
 * user picks. The selected style decides which config list the cover adapter shows. Selected
 * positions are kept here and copied into the adapters. Each config's colors are looked up by
 * resource name through the app context.
 */
package com.mivatec.feature.share.manager;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivatec.feature.share.StyleConstant;
import com.mivatec.feature.share.adapter.CoverAdapter;
import com.mivatec.feature.share.adapter.StyleAdapter;
import com.mivatec.feature.share.bean.ShareImageInfo;
import com.mivatec.feature.share.bean.ShareStyleConfig;
import com.mivatec.feature.share.bean.ShareStyleOption;
import com.melnetro.android.app.NativeContext;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class ShareImageManager {

    /**
     * Paired by index with dayColorIcons and nightColorIcons. initItems walks colors.length and
     * reads the icon at the same index, so the icon arrays must be at least as long.
     */
    private static final StyleConstant.Color[] colors = new StyleConstant.Color[]{
            StyleConstant.Color.COLOR_1,
            StyleConstant.Color.COLOR_2,
            StyleConstant.Color.COLOR_3,
            StyleConstant.Color.COLOR_4,
            StyleConstant.Color.COLOR_5,
    };

    private static final int[] dayColorIcons = new int[]{
            R.drawable.share_color_icon_1_day,
            R.drawable.share_color_icon_2_day,
            R.drawable.share_color_icon_3_day,
            R.drawable.share_color_icon_4_day,
            R.drawable.share_color_icon_5_day,
    };
    private static final int[] nightColorIcons = new int[]{
            R.drawable.share_color_icon_1_night,
            R.drawable.share_color_icon_2_night,
            R.drawable.share_color_icon_3_night,
            R.drawable.share_color_icon_4_night,
            R.drawable.share_color_icon_5_night,
    };

    /**
     * Paired by index with dayStyleIcons and nightStyleIcons. initItems stops at the shorter
     * array, so 6 styles and 6 icons give 6 options.
     */
    private static final StyleConstant.Style[] styles = new StyleConstant.Style[]{
            StyleConstant.Style.TEXT_1,
            StyleConstant.Style.TEXT_2,
            StyleConstant.Style.TEXT_3,
            StyleConstant.Style.TEXT_4,
            StyleConstant.Style.IMAGE_5,
            StyleConstant.Style.IMAGE_6
    };

    private static final int[] dayStyleIcons = new int[]{
            R.drawable.share_style_icon_text_1_day,
            R.drawable.share_style_icon_text_2_day,
            R.drawable.share_style_icon_text_3_day,
            R.drawable.share_style_icon_text_4_day,
            R.drawable.share_style_icon_img_5_day,
            R.drawable.share_style_icon_img_6_day,
    };

    private static final int[] nightStyleIcons = new int[]{
            R.drawable.share_style_icon_text_1_night,
            R.drawable.share_style_icon_text_2_night,
            R.drawable.share_style_icon_text_3_night,
            R.drawable.share_style_icon_text_4_night,
            R.drawable.share_style_icon_img_5_night,
            R.drawable.share_style_icon_img_6_night,
    };

    /**
     * coverImages[i] becomes the placeholder and coverThumbs[i] the icon of the same cover item.
     * Both hold 11 entries.
     */
    private static final int[] coverImages = new int[]{
            R.drawable.share_cover_2,
            R.drawable.share_cover_3,
            R.drawable.share_cover_4,
            R.drawable.share_cover_5,
            R.drawable.share_cover_6,
            R.drawable.share_cover_7,
            R.drawable.share_cover_8,
            R.drawable.share_cover_9,
            R.drawable.share_cover_10,
            R.drawable.share_cover_11,
            R.drawable.share_cover_12,
    };
    private static final int[] coverThumbs = new int[]{
            R.drawable.share_cover_thmb_2,
            R.drawable.share_cover_thmb_3,
            R.drawable.share_cover_thmb_4,
            R.drawable.share_cover_thmb_5,
            R.drawable.share_cover_thmb_6,
            R.drawable.share_cover_thmb_7,
            R.drawable.share_cover_thmb_8,
            R.drawable.share_cover_thmb_9,
            R.drawable.share_cover_thmb_10,
            R.drawable.share_cover_thmb_11,
            R.drawable.share_cover_thmb_12,
    };

    /**
     * Set only by setAdapters. setNight, selectStyle, selectCover, notifyAdapters and refresh all
     * call into both adapters, so setAdapters must come first.
     */
    private StyleAdapter styleAdapter;

    private CoverAdapter coverAdapter;

    /**
     * Indexes into styleItems and into whichever list getCurrentItems returns. A value of 0 picks
     * the first entry.
     */
    private int selectedStylePosition = 0;
    private int selectedCoverPosition = 0;

    /**
     * Read only by initItems. After setNight, the icons switch to the other set only once
     * initItems or refresh runs again.
     */
    private boolean mIsNight;

    private List<ShareStyleConfig> colorItems = new ArrayList<>();

    private List<ShareStyleOption> styleItems = new ArrayList<>();

    private List<ShareStyleConfig> coverItems = new ArrayList<>();

    /**
     * Supplies the optional cover URL that buildCoverItems places first.
     */
    private ShareImageInfo imageInfo;

    public ShareImageManager(@NonNull ShareImageInfo info) {
        imageInfo = info;
    }


    public void setAdapters(StyleAdapter styleAdapter, CoverAdapter coverAdapter) {
        this.styleAdapter = styleAdapter;
        this.coverAdapter = coverAdapter;
    }

    public void setNight(boolean night) {
        mIsNight = night;
        // The adapters get the flag, but nothing is redrawn until notifyAdapters is called.
        styleAdapter.setNight(mIsNight);
        coverAdapter.setNight(mIsNight);
    }

    /**
     * Clears the lists first, so repeated calls rebuild them rather than adding duplicates.
     * Selected positions are left unchanged.
     */
    public void initItems() {
        styleItems.clear();
        colorItems.clear();
        int[] styleTextIcons = mIsNight ? nightStyleIcons : dayStyleIcons;
        for (int i = 0, n = Math.min(styles.length, styleTextIcons.length); i < n; ++i) {
            ShareStyleOption config = new ShareStyleOption();
            config.setStyle(styles[i]);
            config.setIconRes(styleTextIcons[i]);
            // The option's night flag comes from the style's own isImageStyle result, not from
            // mIsNight.
            config.setNight(styles[i].isImageStyle());
            styleItems.add(config);
        }
        int[] colorTextIcons = mIsNight ? nightColorIcons : dayColorIcons;
        for (int i = 0, n = colors.length; i < n; i++) {
            // Each of the 5 colors gets its full color set from createColorItem. Only the icon
            // depends on mIsNight.
            ShareStyleConfig config = createColorItem(colors[i]);
            config.setIconRes(colorTextIcons[i]);
            colorItems.add(config);
        }
        buildCoverItems();
    }

    public void selectStyle(int position) {
        this.selectedStylePosition = position;
        // Switching style can swap the cover list for a shorter one. For example, with 12 covers
        // and cover 8 selected, picking a text style leaves 5 colors; since 8 >= 5, the cover
        // selection resets to 0.
        int currentCount = getCurrentItems().size();
        if (selectedCoverPosition >= currentCount) {
            selectedCoverPosition = 0;
        }
        styleAdapter.setSelectedPosition(selectedStylePosition);
        coverAdapter.setSelectedPosition(selectedCoverPosition);
        // The list is swapped after the positions are set, so data and selection agree before
        // notifyAdapters redraws both rows.
        coverAdapter.setList(getCurrentItems());
        notifyAdapters();
    }

    public void selectCover(int position) {
        this.selectedCoverPosition = position;
        // Only records the choice. The caller must notify the cover adapter to redraw the
        // highlight.
        coverAdapter.setSelectedPosition(selectedCoverPosition);
    }

    public void notifyAdapters() {
        styleAdapter.notifyDataSetChanged();
        coverAdapter.notifyDataSetChanged();
    }

    /**
     * Hands fresh lists to both adapters without notifying them. Follow this with notifyAdapters
     * or selectStyle.
     */
    public void refresh(){
        initItems();
        styleAdapter.setList(getStyleItems());
        coverAdapter.setList(getCurrentItems());
    }


    public int getSelectedCoverPosition() {
        return selectedCoverPosition;
    }

    public int getSelectedStylePosition() {
        return selectedStylePosition;
    }

    public ShareStyleConfig getSelectedCover() {
        // Needs initItems to have run, since it indexes the built lists with the stored positions.
        return getCurrentItems().get(selectedCoverPosition);
    }

    public ShareStyleOption getSelectedStyle() {
        return getStyleItems().get(selectedStylePosition);
    }

    // Image styles pick from cover images, text styles from color schemes
    public List<ShareStyleConfig> getCurrentItems() {
        // The style is read at call time, so the result follows the latest selectStyle.
        return (isImageStyle(getStyleItems().get(selectedStylePosition)
                .getStyle())) ? coverItems : colorItems;
    }

    public List<ShareStyleOption> getStyleItems() {
        return styleItems;
    }

    /**
     * Builds the optional URL cover followed by the 11 built-in covers, giving 12 or 11 items.
     * Every cover uses COLOR_1's colors and has alphaNight set.
     */
    public void buildCoverItems() {
        coverItems.clear();
        // A null or empty URL adds no entry, so the built-in covers start at position 0.
        if (!TextUtils.isEmpty(imageInfo.getCoverUrl())) {
            ShareStyleConfig config = createColorItem(StyleConstant.Color.COLOR_1);
            config.setCoverUrl(imageInfo.getCoverUrl());
            config.setAlphaNight(true);
            coverItems.add(config);
        }
        for (int i = 0, n = Math.min(coverThumbs.length, coverImages.length); i < n; ++i) {
            ShareStyleConfig config = createColorItem(StyleConstant.Color.COLOR_1);
            config.setPlaceholderRes(coverImages[i]);
            config.setIconRes(coverThumbs[i]);
            config.setAlphaNight(true);
            coverItems.add(config);
        }
    }

    public ShareStyleConfig createColorItem(StyleConstant.Color color) {
        ShareStyleConfig config = new ShareStyleConfig();
        config.setColor(color);
        // For a color whose value is v, this reads the color resources share_v_a through share_v_g
        // and then share_v_bg.
        config.setContentColor(getColorResource("share_" + color.value + "_a"));
        config.setAccentColor(getColorResource("share_" + color.value + "_b"));
        config.setTimeColor(getColorResource("share_" + color.value + "_c"));
        config.setBorderColor(getColorResource("share_" + color.value + "_d"));
        config.setIconColor(getColorResource("share_" + color.value + "_e"));
        config.setQrColor(getColorResource("share_" + color.value + "_f"));
        config.setQrBackgroundColor(getColorResource("share_" + color.value + "_g"));
        String colorName = "share_" + color.value + "_bg";
        config.setBackgroundColor(getColorResource(colorName));
        // The same "_bg" name is looked up as both a color and a drawable. The drawable may be
        // null.
        config.setBackgroundDrawable(getDrawableResource(colorName));
        return config;
    }

    private int getColorResource(String name) {
        Context context = NativeContext.getAppContext();
        // getIdentifier returns 0 when no resource has that name, so every name built in
        // createColorItem must exist as a color resource.
        int res = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return context.getResources().getColor(res);
    }

    private Drawable getDrawableResource(String name) {
        Context context = NativeContext.getAppContext();
        int res = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        BitmapDrawable drawable = null;
        // Unlike colors, a missing drawable is allowed and yields null.
        if (res != 0) {
            drawable = (BitmapDrawable) context.getResources().getDrawable(res);
            // Repeat tiling on both axes lets a small bitmap fill the whole background.
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            drawable.setTileModeY(Shader.TileMode.REPEAT);
            drawable.setDither(true);
        }
        return drawable;
    }

    public boolean isImageStyle(StyleConstant.Style style) {
        // Only these two styles select the cover list in getCurrentItems; every other style uses
        // the color list.
        return style == StyleConstant.Style.IMAGE_5 || style == StyleConstant.Style.IMAGE_6;
    }
}
