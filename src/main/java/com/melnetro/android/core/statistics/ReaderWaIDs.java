/*
 * Holds the string ids that reader statistics send: one page id and the action ids that pair with
 * it in each record. The private constructor keeps the class from being instantiated, so only its
 * constants are used. Action values are not declared in numeric order and skip 21, 23 and 26; each
 * listed value appears once.
 */
package com.melnetro.android.core.statistics;

import com.melnetro.android.AppConfig;

public class ReaderWaIDs {

    private static final String TAG = ReaderWaIDs.class.getSimpleName();

    /**
     * Copied from AppConfig.DEBUG once, when the class is initialized.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Private so the class serves only as a holder of constants.
     */
    private ReaderWaIDs(){}

    public static  final class Page {
        /**
         * Every record sent by ReaderStatisticsUtils uses this page id, so each action id below is
         * read together with it.
         */
        public static final String READER = "382";
    }

    /**
     * Records carry only the string value, so a new action needs a value not already listed here;
     * reusing one would merge two actions in the statistics.
     */
    public static final class Action {
        // 点击翻页
        public static final String CLICK_TURN_PAGE = "1";
        // 滑动翻页
        public static final String SLIDE_TURN_PAGE = "2";
        // 打开底部菜单
        public static final String OPEN_MENU = "3";
        // 点击title上的书架按钮
        public static final String TITLE_JUMP_BOOKSHELF = "4";
        // 点击title上的返回按钮
        public static final String TITLE_BACK = "5";
        // 点击底部菜单中的下一章按钮
        public static final String MENU_JUMP_NEXT_CHAPTER = "6";
        // 点击底部菜单中的上一章按钮
        public static final String MENU_JUMP_PRE_CHAPTER = "7";
        // 滑动底部菜单中的章节Seekbar
        public static final String MENU_SEEKBAR_JUMP_CHAPTER = "8";
        // 底部菜单中，从章节Seekbar上退出（取消滑动章节Seekbar）
        public static final String MENU_SEEKBAR_CANCEL_JUMP_CHAPTER = "9";
        // 统计底部菜单的点击次数和按钮ID
        public static final String MENU_CLICK = "10";
        // 进入夜间模式
        public static final String MENU_TO_DARK = "11";
        // 退出夜间模式
        public static final String MENU_TO_LIGHT = "12";
        // 增大字号
        public static final String MENU_ADD_FONTSIZE = "13";
        // 减小字号
        public static final String MENU_MINUS_FONTSIZE = "14";
        // 恢复默认字号：恢复正常
        public static final String MENU_DEFAULT_FONTSIZE = "15";
        // 从系统亮度切换到阅读亮度
        public static final String MENU_SEEKBAR_CHANGE_BRIGHTNESS = "16";
        // 恢复系统亮度
        public static final String MENU_DEFAULT_BRIGHTNESS = "17";
        // 切换阅读背景：记录选中的背景
        public static final String MENU_CHANGE_BG = "18";
        // 记录返回键的点击次数
        public static final String HARD_KEYBORAD_BACK = "19";
        // 更多设置 翻页模式按钮点击次数与模式选择
        public static final String MORE_SETTING_PAGETURN_MODE = "20";
        // 跳转到封面页
        public static final String TITLE_JUMP_COVER_PAGE = "32";
        // 目录页点击章节
        public static final String CATALOG_VIEW_CLICK_TURN_CHAPTER = "27";
        /** 目录页点击展开目录 **/
        public static final String CATALOG_VIEW_CLICK_EXPAND = "30";
        // 更多设置中音量加减键翻页状态与次数
        public static final String MORE_SETTING_VOLUME_KEY_PAGE_TURNING = "34";
        /**
         * Declared before 35 although numerically larger; declaration order in this class carries
         * no meaning.
         */
        public static final String SETTING_SYSTEM_FONT_CLICK = "36";
        public static final String SETTING_SPACE_SYTLE = "35";
        // 更多设置中屏幕常亮开关
        public static final String MORE_SETTING_SCREEN_TIMEOUT = "22";
        /**
         * Sits between 22 and 24 in the listing; only the string value is sent, so placement does
         * not matter.
         */
        public static final String MORE_SETTING_HORIZONTAL_MODE = "33";
        // 下载目录下的正文
        public static final String CATALOG_VIEW_BAG_DOWNLOAD = "24";
        //下载目录下的正文暂停
        public static final String CATALOG_VIEW_BAG_DOWNLOAD_PAUSE = "25";
        //章节购买
        public static final String READER_CHAPTER_BUY = "28";
        //全本购买
        public static final String READER_ALLBOOK_BUY = "29";

        // 打开阅读器
        public static final String OPEN_READER = "31";
    }
}
