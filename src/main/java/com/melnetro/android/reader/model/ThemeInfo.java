/*
 * Holds one reader theme as a bundle of int values and one name string: the theme index, the
 * normal and selected drawables, page, tip and buy-button colors, and the catalog colors, icons
 * and selectors. The constructor fills every field. Afterwards only the catalog expand icons, the
 * tip title color, the selected drawable and the name string can be changed; every other field is
 * read-only. Two static helpers hand out prebuilt instances from ReaderConstant: one looked up
 * under the default theme index and one kept as the dark theme.
 */
package com.melnetro.android.reader.model;

import com.melnetro.android.reader.ReaderConstant;

public class ThemeInfo {
    /**
     * Set only by the constructor; there is no setter, so an instance keeps its index for life.
     */
    private int themeType; // 索引
    private int localDrawableId; //正常的时候
    private int localSelectedDrawableId; //选中的时候
    private int bgColor; // 背景色
    private int pageContentColor; //内容文字颜色
    private int readerOtherColor;
    private int tipTitleColor; //标题文字颜色
    private int tipColor; //提示文字颜色
    private int buyButtonTextColor; // 购买按钮文字颜色
    private int buyButtonNormalBorderColor; // 购买按钮边框颜色 - 正常
    private int buyButtonPressBorderColor; // 购买按钮边框颜色 - 按下

    /************************* 目录相关属性 **************************/

    private int catalogBgColor; // 目录的背景色
    private int catalogTitleBgColor; // 目录 | 本地书的头部背景色
    private int catalogTitleTextColor; // 目录 | 本地书的头部文字颜色
    
    private int catalogExpandAllResId; // 所有全展开的图标
    private int catalogExpandCurrentResId; // 当前卷展开的图标
    
    private int catalogHeaderResId; // 头部背景

    private int catalogItemSelectors; // 章节条目背景

    private int catalogButtonSelectors;  //本地书目录的下载/批量管理按钮
    private int catalogButtonTextColor;  //本地书目录的下载/批量管理的按钮的文字颜色


    private int catalogItemLineColor; // 行分隔线颜色
    /**
     * These three chapter-row text colors are only stored here; callers outside this class choose
     * which one applies.
     */
    private int catalogItemCachedTextColor; // 章节文字颜色 - 已缓存
    private int catalogItemNoCachedTextColor; // 章节文字颜色 - 未缓存
    private int catalogItemSelectedTextColor;// 选中 /已阅读/订阅章节文字颜色

    private int catalogBagResId;

    /**
     * Unlike the int resource ids above, this is held as a String name and passed last to the
     * constructor.
     */
    private String athenaImageName;


    /**
     * Takes 25 ints and then the name string, strictly in field order. Because the ints share one
     * type, two swapped arguments still compile and silently land in the wrong fields. Every value
     * is stored as given, with no range or null check.
     */
    public ThemeInfo(int themeType, int localDrawableId,
                     int localSelectedDrawableId, int bgColor, int pageContentColor,
                     int readerOtherColor, int tipTitleColor, int tipColor, int buyButtonTextColor,
                     int buyButtonNormalBorderColor, int buyButtonPressBorderColor,
                     int catalogBgColor,
                     int catalogTitleBgColor, int catalogTitleTextColor,
                     int catalogExpandAllResId, int catalogExpandCurrentResId,
                     int catalogHeaderResId, int catalogItemSelectors,
                     int catalogButtonSelectors, int catalogButtonTextColor,
                     int catalogItemLineColor, int catalogItemCachedTextColor,
                     int catalogItemNoCachedTextColor,
                     int catalogItemSelectedTextColor, int catalogBagResId,String athenaImageName) {
        // The assignments mirror the parameter list one for one, so a new field needs a parameter,
        // an assignment here and a getter.
        this.themeType = themeType;
        this.localDrawableId = localDrawableId;
        this.localSelectedDrawableId = localSelectedDrawableId;
        this.bgColor = bgColor;
        this.pageContentColor = pageContentColor;
        this.readerOtherColor = readerOtherColor;
        this.tipTitleColor = tipTitleColor;
        this.tipColor = tipColor;
        this.buyButtonTextColor = buyButtonTextColor;
        this.buyButtonNormalBorderColor = buyButtonNormalBorderColor;
        this.buyButtonPressBorderColor = buyButtonPressBorderColor;
        this.catalogBgColor = catalogBgColor;
        this.catalogTitleBgColor = catalogTitleBgColor;
        this.catalogTitleTextColor = catalogTitleTextColor;
        this.catalogExpandAllResId = catalogExpandAllResId;
        this.catalogExpandCurrentResId = catalogExpandCurrentResId;
        this.catalogHeaderResId = catalogHeaderResId;
        this.catalogItemSelectors = catalogItemSelectors;
        this.catalogButtonSelectors = catalogButtonSelectors;
        this.catalogButtonTextColor = catalogButtonTextColor;
        this.catalogItemLineColor = catalogItemLineColor;
        this.catalogItemCachedTextColor = catalogItemCachedTextColor;
        this.catalogItemNoCachedTextColor = catalogItemNoCachedTextColor;
        this.catalogItemSelectedTextColor = catalogItemSelectedTextColor;
        this.catalogBagResId = catalogBagResId;
        this.athenaImageName = athenaImageName;
    }

    public int getCatalogExpandAllResId() {
        return catalogExpandAllResId;
    }

    /**
     * This is one of five setters. When it is called on the object from getDarkTheme, it changes
     * the shared constant itself, so every later caller sees the new value.
     */
    public void setCatalogExpandAllResId(int catalogExpandAllResId) {
        this.catalogExpandAllResId = catalogExpandAllResId;
    }

    public int getCatalogExpandCurrentResId() {
        return catalogExpandCurrentResId;
    }

    public void setCatalogExpandCurrentResId(int catalogExpandCurrentResId) {
        this.catalogExpandCurrentResId = catalogExpandCurrentResId;
    }

    public int getTipTitleColor() {
        return tipTitleColor;
    }

    public void setTipTitleColor(int tipTitleColor) {
        this.tipTitleColor = tipTitleColor;
    }

    public int getLocalSelectedDrawableId() {
        return localSelectedDrawableId;
    }

    public void setLocalSelectedDrawableId(int localSelectedDrawableId) {
        this.localSelectedDrawableId = localSelectedDrawableId;
    }

    public String getAthenaImageName(){
        return athenaImageName;
    }

    /**
     * Stores the string as given, null included; this is the only field that is not an int.
     */
    public void setAthenaImageName(String athenaImageName){
        this.athenaImageName = athenaImageName;
    }

    /**
     * The getters from here on have no matching setters, so these values are fixed once the object
     * is constructed.
     */
    public int getCatalogHeaderResId() {
        return catalogHeaderResId;
    }

    public int getThemeType() {
        return themeType;
    }

    public int getLocalDrawableId() {
        return localDrawableId;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getPageContentColor() {
        return pageContentColor;
    }

    public int getReaderOtherColor() {
        return readerOtherColor;
    }

    public int getTipColor() {
        return tipColor;
    }

    public int getBuyButtonTextColor() {
        return buyButtonTextColor;
    }

    public int getBuyButtonNormalBorderColor() {
        return buyButtonNormalBorderColor;
    }

    public int getBuyButtonPressBorderColor() {
        return buyButtonPressBorderColor;
    }

    public int getCatalogBgColor() {
        return catalogBgColor;
    }

    public int getCatalogTitleBgColor() {
        return catalogTitleBgColor;
    }

    public int getCatalogTitleTextColor() {
        return catalogTitleTextColor;
    }

    public int getCatalogButtonTextColor() {
        return catalogButtonTextColor;
    }

    public int getCatalogItemSelectors() {
        return catalogItemSelectors;
    }

    public int getCatalogButtonSelectors() {
        return catalogButtonSelectors;
    }

    public int getCatalogItemLineColor() {
        return catalogItemLineColor;
    }

    public int getCatalogItemCachedTextColor() {
        return catalogItemCachedTextColor;
    }

    public int getCatalogItemNoCachedTextColor() {
        return catalogItemNoCachedTextColor;
    }

    public int getCatalogItemSelectedTextColor() {
        return catalogItemSelectedTextColor;
    }

    public int getCatalogBagResId() {
        return catalogBagResId;
    }

    /**
     * Returns whatever ReaderConstant.themeMap holds under DEFAULT_THEME_INDEX, so which theme
     * counts as the default is decided there, not here.
     */
    public static ThemeInfo getDefaultTheme() {
        return ReaderConstant.themeMap.get(ReaderConstant.DEFAULT_THEME_INDEX);
    }

    /**
     * Returns the DARK_THEME_INFO field itself, not a copy, so every caller shares one instance.
     */
    public static ThemeInfo getDarkTheme() {
        return ReaderConstant.DARK_THEME_INFO;
    }
}
