/*
 * Four stages of marking a book finished: login needed, more reading needed, markable, already
 * marked.
 */
package com.mivatec.feature.readfinish.bean;

public enum  ReadState {
    /**
     * 未登录，不能标记完成
     */
    NEED_LOGIN,
    /**
     * 用户尚未读完本书，需要继续阅读
     */
    NEED_READ,
    /**
     * 可以标记完本
     */
    CAN_MARK,
    /**
     * 已经标记完本
     */
    ALREADY_FINISH,
}
