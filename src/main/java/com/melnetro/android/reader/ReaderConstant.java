/*
 * Holds the reader's shared constants: asset and system font locations, preset font file lists,
 * direction codes, brightness limits, dictionary resources and the table of page themes. The only
 * runtime setup is the static initializer, which runs once when the class is initialized. It fills
 * themeMap with ten ThemeInfo entries keyed 0 to 9 and then builds DARK_THEME_INFO. Each ThemeInfo
 * bundles one theme's resource ids for the page, its text, its buttons and the catalog screen,
 * plus the file name of an image placeholder. The keys and ids line up with the int constants in
 * ThemeType.
 */
package com.melnetro.android.reader;

import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.readerlib.R;
import com.selnovel.android.sdk.DataObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

/**
 * 阅读器常量
 */
public class ReaderConstant {

    /**
     * Size of one Java float in bytes, the same value as Float.BYTES. For example, a buffer for 3
     * floats needs 3 * 4 = 12 bytes.
     */
    public static final int BYTES_PER_FLOAT = 4;

    /**
     * 默认字体资源路径
     */
    public static final String DEFALUT_ASSETS_FONTS_PATH = "preset/reader/fonts/";

    /**
     * 默认的素素字体文件名
     */
    public static final String DEFAULT_CUSTOM_FONT_NAME = "fzlth.ttf";

    /**
     * 默认资源图片路径
     */
    public static final String DEFAULT_ASSETS_IMG_PATH = "preset/reader/images/";

    /**
     * Holds a single bare file name with no directory part. Unlike the entries of FONT_CJK, it has
     * to be joined to a folder before it names a file.
     */
    public static final String[] FONT_OTHERS = {"DroidSansMono.ttf"};

    /**
     * This is a String, not an int, even though it spells a negative number. Compare it with
     * equals, because == on two Strings compares identity, not content.
     */
    public static final String SYSTEM_FONT_NAME = "-1";

    /**
     * These plain int direction codes are separate from the ReaderDirection enum. The four values
     * 4, 5, 6 and 9 are distinct, so each can be told apart in a switch.
     */
    public static final int DIRECTION_VOID = 4;

    public static final int DIRECTION_LAST = 5;

    public static final int DIRECTION_NEXT = 6;

    /**
     * Leaves a gap after 6: no direction constant in this class uses 7 or 8.
     */
    public static final int DIRECTION_LONG_PRESS = 9;

    /**
     * This sentinel lies outside 0 to MAX_BRIGHTNESS, so no real level in that range can be
     * mistaken for it.
     */
    public static final int SYSTEM_SCREEN_BRIGHTNESS = -1;

    /**
     * Top of the brightness scale: 255 is the largest value an unsigned 8-bit level can hold.
     */
    public static final int MAX_BRIGHTNESS = 255;

    /**
     * 图片目录.athenaimages(隐藏图片夹)
     */
    public static final String DEFAULT_CUSTOM_ATHENA_IMG_PATH = ".athenaimages/";

    /**
     * 素素字体文件夹
     */
    public static final String DEFAULT_CUSTOM_FONTS_PATH = "fonts/";


    /**
     * 图片占位图
     */
    public static final String DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT = "img_reader_placeholder_light.png";

    /**
     * The static block passes this dark placeholder as the last ThemeInfo argument for themes 4, 8
     * and 9 and for DARK_THEME_INFO. The other seven themes get the light one.
     */
    public static final String DEFAULT_CUSTOM_PLACEHOLD_IMG_DARK = "img_reader_placeholder_dark.png";
    /**
     * Athena资源包根路径
     */
    public static final String RES_ROOT_PATH_NAME = "preset/reader/athena";

    /**
     * 书籍格式错误，无内容
     */
    public static final String[] BookErrorTitle = {"书籍格式有误", "书籍不存在", "书籍内容为空", "书籍打开失败", "排版引擎初始化失败"};

    /**
     * RES_TYPE and RES_NAME are parallel arrays, so both must change together.
     */
    public static final Integer[] RES_TYPE = new Integer[]{DataObject.RESTYPE_WESTERN_HYPHEN, DataObject.RESTYPE_TEXT_REGEX};

    /**
     * Element i here pairs with element i of RES_TYPE, so RESTYPE_WESTERN_HYPHEN goes with
     * hyph_en_us.dic and RESTYPE_TEXT_REGEX with txt_regex.dic. Adding or removing an entry in one
     * array and not at the same index in the other shifts every later pairing or leaves an index
     * with no partner.
     */
    public static final String[] RES_NAME = new String[]{"hyph_en_us.dic", "txt_regex.dic"};

    public static final int DEFAULT_SDK_FONT_SIZE = 16;

    /**
     * This is a lower-case family name with spaces, not a file name like DEFAULT_CUSTOM_FONT_NAME.
     * It therefore cannot be joined to a font folder to form a path.
     */
    public static final String DEFAULT_FONT_NAME = "droid sans fallback";

    /**
     * 弹出百分比格式化
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#0.#");

    /**
     * Read as Android ARGB ints, the first entry is partly transparent black and the second has
     * zero alpha, so it is fully transparent. Code that indexes the array depends on this order.
     */
    public static final int[] READ_RIGHT_COLORS = {0x33000000, 0x00000000};

    /**
     * The entries are not sorted: index 0 holds 1.0 and the smallest value, 0.8, sits at index 1.
     * A lookup by position must keep this exact order.
     */
    public static final float[] SPACE_STYLE_PARAM = {1.0F, 0.8F, 1.2F, 1.4F};

    /**
     * 默认系统字体目录
     */
    public static final String DEFAULT_SYSTEM_FONT_PATH = "/system/fonts";

    /**
     * Like DEFAULT_SYSTEM_FONT_PATH, this absolute directory has no trailing separator, unlike
     * DEFAULT_ASSETS_FONTS_PATH, which ends in a slash. Building a file path from it needs
     * File.separator in between, as FONT_CJK does.
     */
    public static final String DEFAULT_MIUI_FONT_PATH = "/data/system/theme/fonts";

    /**
     * Each entry is a full absolute path built as directory + File.separator + file name. On
     * Android the separator is "/", so the first entry is
     * /data/system/theme/fonts/DroidSansFallback.ttf. Two directories are mixed here, and
     * DroidSansFallback.ttf and Miui-Regular.ttf each appear under both, so the entries are unique
     * only as full paths. The array order is the only ranking the list carries.
     */
    public static final String[] FONT_CJK = new String[]{
            DEFAULT_MIUI_FONT_PATH + File.separator + "DroidSansFallback.ttf", // 小米自定义字体
            DEFAULT_MIUI_FONT_PATH + File.separator + "Miui-Regular.ttf", // 小米自定义字体
            DEFAULT_SYSTEM_FONT_PATH + File.separator + "Miui-Regular.ttf", // 小米自定义字体
            DEFAULT_SYSTEM_FONT_PATH + File.separator + "NotoSansHans-Regular.otf",
            DEFAULT_SYSTEM_FONT_PATH + File.separator + "NotoSansCJKsc-Regular.otf",
            DEFAULT_SYSTEM_FONT_PATH + File.separator + "DroidSansFallback.ttf",
            DEFAULT_SYSTEM_FONT_PATH + File.separator + "NotoSansHant-Regular.otf", // 繁体字体
            DEFAULT_SYSTEM_FONT_PATH + File.separator + "NotoSansCJKtc-Regular.otf", // 繁体字体
    };

    /**
     * These are bare file names with no directory, unlike FONT_CJK's full paths. A folder such as
     * DEFAULT_SYSTEM_FONT_PATH plus File.separator has to be prefixed to reach a file.
     */
    public static final String[] FONT_WESTERN = new String[]{
            "NotoSans-Regular.ttf",
            "DroidSans.ttf",
            "NotoSerif-Regular.ttf",
            "DroidSerif-Regular.ttf",
            "Roboto-Regular.ttf",
    };


    /**
     * This declaration has to stay above the static block, because static initializers run in
     * textual order. If it moved below the block, every put there would hit a null map and class
     * initialization would fail. LinkedHashMap keeps insertion order, so iterating yields the keys
     * 0 through 9 in the order they are put. There is no key 10, so get(10) returns null; that id
     * belongs to DARK_THEME_INFO.
     */
    public static final LinkedHashMap<Integer, ThemeInfo> themeMap = new LinkedHashMap<>();

    /**
     * This blank final field is assigned exactly once, at the end of the static block below. The
     * compiler rejects any read of it placed before that assignment inside the block, and it also
     * rejects a second assignment.
     */
    public final static ThemeInfo DARK_THEME_INFO;

    /**
     * 默认白色主题
     */
    public static final int DEFAULT_THEME_INDEX = 0;

    static {
        //顺序和 ThemeType 中一致
        themeMap.put(0, new ThemeInfo(0,
                R.drawable.reader_menu_icon_them_0_day,
                R.drawable.reader_menu_icon_them_0_p_day,
                R.color.reader_page_bg_white,
                R.color.reader_page_content_textcolor_white,
                R.color.reader_page_content_other_textcolor_white,
                R.color.reader_textcolor_n_day,
                R.color.reader_page_content_tip_textcolor_white,
                R.color.reader_page_btn_textcolor_white,
                R.color.reader_page_btn_n_bg_white,
                R.color.reader_page_btn_p_bg_white,
                R.color.reader_catalog_bg_color_white,
                R.color.reader_catalog_title_bg_white,
                R.color.reader_textcolor_n_day,
                R.drawable.catalog_unfold_white,
                R.drawable.catalog_fold_white,
                R.drawable.shape_catalog_item_header_day,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_btn_common_yellow_selector_day,
                R.color.title_bg_day,
                R.color.item_line_white,
                R.color.reader_catalog_item_n_white,
                R.color.reader_catalog_item_d_white,
                R.color.common_yellow_day,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));

        // Theme 1 swaps in its yellow colour ids. Like themes 2, 3, 6 and 7, it keeps the yellow
        // catalog header shape, the day item selector, the light catalog bag and the light
        // placeholder.
        themeMap.put(1, new ThemeInfo(1,
                R.drawable.reader_menu_icon_them_1_day,
                R.drawable.reader_menu_icon_them_1_p_day,
                R.color.reader_page_bg_yellow,
                R.color.reader_page_content_textcolor_yellow,
                R.color.reader_page_content_other_textcolor_yellow,
                R.color.reader_catalog_title_textcolor_yellow,
                R.color.reader_page_content_tip_textcolor_yellow,
                R.color.reader_page_btn_textcolor_yellow,
                R.color.reader_page_btn_n_bg_yellow,
                R.color.reader_page_btn_p_bg_yellow,
                R.color.reader_catalog_bg_color_yellow,
                R.color.reader_catalog_title_bg_yellow,
                R.color.reader_catalog_title_textcolor_yellow,
                R.drawable.catalog_unfold_yellow,
                R.drawable.catalog_fold_yellow,
                R.drawable.shape_catalog_item_header_yellow,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_catalog_btn_selector_yellow,
                R.color.reader_catalog_btn_textcolor_yellow,
                R.color.item_line_yellow,
                R.color.reader_catalog_item_n_yellow,
                R.color.reader_catalog_item_d_yellow,
                R.color.reader_catalog_item_s_yellow,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));


        // The map key and the first constructor argument must agree, here both 2. They are
        // separate values, and nothing in this class checks one against the other.
        themeMap.put(2, new ThemeInfo(2,
                R.drawable.reader_menu_icon_them_2_day,
                R.drawable.reader_menu_icon_them_2_p_day,
                R.color.reader_page_bg_green,
                R.color.reader_page_content_textcolo_green,
                R.color.reader_page_content_other_textcolor_green,
                R.color.reader_catalog_title_textcolor_green,
                R.color.reader_page_content_tip_textcolor_green,
                R.color.reader_page_btn_textcolor_green,
                R.color.reader_page_btn_n_bg_green,
                R.color.reader_page_btn_p_bg_green,
                R.color.reader_catalog_bg_color_green,
                R.color.reader_catalog_title_bg_green,
                R.color.reader_catalog_title_textcolor_green,
                R.drawable.catalog_unfold_green,
                R.drawable.catalog_fold_green,
                R.drawable.shape_catalog_item_header_yellow,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_catalog_btn_selector_green,
                R.color.reader_catalog_btn_textcolor_green,
                R.color.item_line_green,
                R.color.reader_catalog_item_n_green,
                R.color.reader_catalog_item_d_green,
                R.color.reader_catalog_item_s_green,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));

        // The arguments are positional ints drawn from R.color and R.drawable alike, so swapping
        // two of them still compiles. Every call must follow the same slot order as the entry for
        // theme 0.
        themeMap.put(3, new ThemeInfo(3,
                R.drawable.reader_menu_icon_them_3_day,
                R.drawable.reader_menu_icon_them_3_p_day,
                R.color.reader_page_bg_blue,
                R.color.reader_page_content_textcolo_blue,
                R.color.reader_page_content_other_textcolor_blue,
                R.color.reader_catalog_title_textcolor_blue,
                R.color.reader_page_content_tip_textcolor_blue,
                R.color.reader_page_btn_textcolor_blue,
                R.color.reader_page_btn_n_bg_blue,
                R.color.reader_page_btn_p_bg_blue,
                R.color.reader_catalog_bg_color_blue,
                R.color.reader_catalog_title_bg_blue,
                R.color.reader_catalog_title_textcolor_blue,
                R.drawable.catalog_unfold_blue,
                R.drawable.catalog_fold_blue,
                R.drawable.shape_catalog_item_header_yellow,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_catalog_btn_selector_blue,
                R.color.reader_catalog_btn_textcolor_blue,
                R.color.item_line_blue,
                R.color.reader_catalog_item_n_blue,
                R.color.reader_catalog_item_d_blue,
                R.color.reader_catalog_item_s_blue,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));

        // Theme 4 and DARK_THEME_INFO pass the same resource in every slot except the id, the two
        // menu icons and the page background. That background is reader_page_bg_black here and
        // reader_page_bg_dark in DARK_THEME_INFO.
        themeMap.put(4, new ThemeInfo(4,
                R.drawable.reader_menu_icon_them_4_day,
                R.drawable.reader_menu_icon_them_4_p_day,
                R.color.reader_page_bg_black,
                R.color.reader_page_content_textcolor_dark,
                R.color.reader_page_content_other_textcolor_dark,
                R.color.reader_textcolor_n_night,
                R.color.reader_page_content_tip_textcolor_dark,
                R.color.reader_page_btn_textcolor_dark,
                R.color.reader_page_btn_n_bg_dark,
                R.color.reader_page_btn_p_bg_dark,
                R.color.reader_catalog_bg_color_dark,
                R.color.reader_catalog_title_bg_dark,
                R.color.reader_textcolor_n_night,
                R.drawable.catalog_unfold_dark,
                R.drawable.catalog_fold_dark,
                R.drawable.shape_catalog_item_header_night,
                R.drawable.reader_bg_common_item_selector_night,
                R.drawable.reader_common_yellow_selector_night,
                R.color.title_bg_night,
                R.color.item_line_dark,
                R.color.reader_catalog_item_n_dark,
                R.color.reader_catalog_item_d_dark,
                R.color.common_yellow_night,
                R.drawable.reader_catalog_bag_dark,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_DARK));


        // Theme 5 repeats theme 0's arguments except for the id, the two menu icons, the page
        // background and the catalog background. The last two come from the blue_light colours
        // while everything else stays white and day.
        themeMap.put(5, new ThemeInfo(5,
                R.drawable.reader_menu_icon_them_5_day,
                R.drawable.reader_menu_icon_them_5_p_day,
                R.color.reader_page_bg_blue_light,
                R.color.reader_page_content_textcolor_white,
                R.color.reader_page_content_other_textcolor_white,
                R.color.reader_textcolor_n_day,
                R.color.reader_page_content_tip_textcolor_white,
                R.color.reader_page_btn_textcolor_white,
                R.color.reader_page_btn_n_bg_white,
                R.color.reader_page_btn_p_bg_white,
                R.color.reader_catalog_bg_color_blue_light,
                R.color.reader_catalog_title_bg_white,
                R.color.reader_textcolor_n_day,
                R.drawable.catalog_unfold_white,
                R.drawable.catalog_fold_white,
                R.drawable.shape_catalog_item_header_day,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_btn_common_yellow_selector_day,
                R.color.title_bg_day,
                R.color.item_line_white,
                R.color.reader_catalog_item_n_white,
                R.color.reader_catalog_item_d_white,
                R.color.common_yellow_day,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));


        // Theme 6 follows the per-colour pattern of themes 1 to 3, with every colour-specific id
        // taken from its yellow_light set and the light placeholder at the end.
        themeMap.put(6, new ThemeInfo(6,
                R.drawable.reader_menu_icon_them_6_day,
                R.drawable.reader_menu_icon_them_6_p_day,
                R.color.reader_page_bg_yellow_light,
                R.color.reader_page_content_textcolor_yellow_light,
                R.color.reader_page_content_other_textcolor_yellow_light,
                R.color.reader_catalog_title_textcolor_yellow_light,
                R.color.reader_page_content_tip_textcolor_yellow_light,
                R.color.reader_page_btn_textcolor_yellow_light,
                R.color.reader_page_btn_n_bg_yellow_light,
                R.color.reader_page_btn_p_bg_yellow_light,
                R.color.reader_catalog_bg_color_yellow_light,
                R.color.reader_catalog_title_bg_yellow_light,
                R.color.reader_catalog_title_textcolor_yellow_light,
                R.drawable.catalog_unfold_yellow_light,
                R.drawable.catalog_fold_yellow_light,
                R.drawable.shape_catalog_item_header_yellow,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_catalog_btn_selector_yellow_light,
                R.color.reader_catalog_btn_textcolor_yellow_light,
                R.color.item_line_yellow_light,
                R.color.reader_catalog_item_n_yellow_light,
                R.color.reader_catalog_item_d_yellow_light,
                R.color.reader_catalog_item_s_yellow_light,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));


        // The argument after the catalog button selector here is a catalog button text colour, as
        // in themes 1, 2, 3, 6, 8 and 9. Themes 0, 4 and 5 and DARK_THEME_INFO pass a title
        // background colour in that slot instead.
        themeMap.put(7, new ThemeInfo(7,
                R.drawable.reader_menu_icon_them_7_day,
                R.drawable.reader_menu_icon_them_7_p_day,
                R.color.reader_page_bg_purple_red,
                R.color.reader_page_content_textcolor_purple_red,
                R.color.reader_page_content_other_textcolor_purple_red,
                R.color.reader_catalog_title_textcolor_purple_red,
                R.color.reader_page_content_tip_textcolor_purple_red,
                R.color.reader_page_btn_textcolor_purple_red,
                R.color.reader_page_btn_n_bg_purple_red,
                R.color.reader_page_btn_p_bg_purple_red,
                R.color.reader_catalog_bg_color_purple_red,
                R.color.reader_catalog_title_bg_purple_red,
                R.color.reader_catalog_title_textcolor_purple_red,
                R.drawable.catalog_unfold_purple_red,
                R.drawable.catalog_fold_purple_red,
                R.drawable.shape_catalog_item_header_yellow,
                R.drawable.reader_bg_common_item_selector_day,
                R.drawable.reader_catalog_btn_selector_purple_red,
                R.color.reader_catalog_btn_textcolor_purple_red,
                R.color.item_line_purple_red,
                R.color.reader_catalog_item_n_purple_red,
                R.color.reader_catalog_item_d_purple_red,
                R.color.reader_catalog_item_s_purple_red,
                R.drawable.reader_catalog_bag_light,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_LIGHT));


        // Like themes 4 and 9, theme 8 takes the night header shape, the night item selector, the
        // dark catalog bag and the dark placeholder, while keeping its own dark_blue colours.
        themeMap.put(8, new ThemeInfo(8,
                R.drawable.reader_menu_icon_them_8_day,
                R.drawable.reader_menu_icon_them_8_p_day,
                R.color.reader_page_bg_dark_blue,
                R.color.reader_page_content_textcolor_dark_blue,
                R.color.reader_page_content_other_textcolor_dark_blue,
                R.color.reader_catalog_title_textcolor_dark_blue,
                R.color.reader_page_content_tip_textcolor_dark_blue,
                R.color.reader_page_btn_textcolor_dark_blue,
                R.color.reader_page_btn_n_bg_dark_blue,
                R.color.reader_page_btn_p_bg_dark_blue,
                R.color.reader_catalog_bg_color_dark_blue,
                R.color.reader_catalog_title_bg_dark_blue,
                R.color.reader_catalog_title_textcolor_dark_blue,
                R.drawable.catalog_unfold_dark_blue,
                R.drawable.catalog_fold_dark_blue,
                R.drawable.shape_catalog_item_header_night,
                R.drawable.reader_bg_common_item_selector_night,
                R.drawable.reader_catalog_btn_selector_dark_blue,
                R.color.reader_catalog_btn_textcolor_dark_blue,
                R.color.item_line_dark_blue,
                R.color.reader_catalog_item_n_dark_blue,
                R.color.reader_catalog_item_d_dark_blue,
                R.color.reader_catalog_item_s_dark_blue,
                R.drawable.reader_catalog_bag_dark,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_DARK));


        // This is the last entry, so themeMap ends with ten themes keyed 0 to 9. A new theme needs
        // a fresh key here and a matching ThemeType constant, and must not use 10, which is
        // already DARK_THEME_INFO's id.
        themeMap.put(9, new ThemeInfo(9,
                R.drawable.reader_menu_icon_them_9_day,
                R.drawable.reader_menu_icon_them_9_p_day,
                R.color.reader_page_bg_blackish_green,
                R.color.reader_page_content_textcolor_blackish_green,
                R.color.reader_page_content_other_textcolor_blackish_green,
                R.color.reader_func_title_textcolor_blackish_green,
                R.color.reader_page_content_tip_textcolor_blackish_green,
                R.color.reader_page_btn_textcolor_blackish_green,
                R.color.reader_page_btn_n_bg_blackish_green,
                R.color.reader_page_btn_p_bg_blackish_green,
                R.color.reader_catalog_bg_color_blackish_green,
                R.color.reader_catalog_title_bg_blackish_green,
                R.color.reader_catalog_title_textcolor_blackish_green,
                R.drawable.catalog_unfold_blackish_green,
                R.drawable.catalog_unfold_blackish_green,
                R.drawable.shape_catalog_item_header_night,
                R.drawable.reader_bg_common_item_selector_night,
                R.drawable.reader_catalog_btn_selector_blackish_green,
                R.color.reader_catalog_btn_textcolor_blackish_green,
                R.color.item_line_blackish_green,
                R.color.reader_catalog_item_n_blackish_green,
                R.color.reader_catalog_item_d_blackish_green,
                R.color.reader_catalog_item_s_blackish_green,
                R.drawable.reader_catalog_bag_dark,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_DARK));

        // 黑色主题，不在主题列表中，没有菜单图标
        DARK_THEME_INFO = new ThemeInfo(10,
                0,
                0,
                R.color.reader_page_bg_dark,
                R.color.reader_page_content_textcolor_dark,
                R.color.reader_page_content_other_textcolor_dark,
                R.color.reader_textcolor_n_night,
                R.color.reader_page_content_tip_textcolor_dark,
                R.color.reader_page_btn_textcolor_dark,
                R.color.reader_page_btn_n_bg_dark,
                R.color.reader_page_btn_p_bg_dark,
                R.color.reader_catalog_bg_color_dark,
                R.color.reader_catalog_title_bg_dark,
                R.color.reader_textcolor_n_night,
                R.drawable.catalog_unfold_dark,
                R.drawable.catalog_fold_dark,
                R.drawable.shape_catalog_item_header_night,
                R.drawable.reader_bg_common_item_selector_night,
                R.drawable.reader_common_yellow_selector_night,
                R.color.title_bg_night,
                R.color.item_line_dark,
                R.color.reader_catalog_item_n_dark,
                R.color.reader_catalog_item_d_dark,
                R.color.common_yellow_night,
                R.drawable.reader_catalog_bag_dark,
                DEFAULT_CUSTOM_PLACEHOLD_IMG_DARK);
    }

    /**
     * 阴影范围的颜色值
     */
    public static final int COLOR_BRIGHTNESS_THRESHOLD_DARK_MODE = 200;

    /**
     * 背景图亮暗损失
     */
    public static final int BG_BRIGHT_DELTA_DARK_MODE = 60;

    /**
     * 图片最大亮度值
     */
    public static final float MAX_BG_BRIGHT = 255.0f;

}
