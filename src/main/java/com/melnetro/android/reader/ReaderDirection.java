package com.melnetro.android.reader;

/**
 * 阅读器方向
 *
 */
public enum ReaderDirection {

    /**
     * Declaration order defines each ordinal. Append new directions at the end if any ordinal is
     * stored or compared.
     */
    NEXT_PAGE,  // 下一页
    NEXT_CHAPTER, // 下一章
    PREV_CHAPTER, // 上一章
    PREV_PAGE, // 上一页
    CURRENT,   //当前
    SPECIFIED,  //指定的一页
    SPECIFIED_NEXT, //指定选中后的一页
    SPECIFIED_PRE,  //指定选中前的一页
    REVERT_NEXT_CHAPTER,
    REVERT_PREV_CHAPTER,

}
