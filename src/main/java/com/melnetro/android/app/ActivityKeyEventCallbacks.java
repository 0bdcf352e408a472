package com.melnetro.android.app;

import android.view.KeyEvent;

/**
 * Activity键盘事件
 */
public interface ActivityKeyEventCallbacks {

    /**
     * Key按下。
     *
     * @param keyCode 键盘码
     * @param event   键盘事件
     * @return 是否拦截事件（false不拦截，true拦截）
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);

    /***
     * Key抬起。
     *
     * @param keyCode 键盘码
     * @param event   键盘事件
     * @return 是否拦截事件（false不拦截，true拦截）
     */
    public boolean onKeyUp(int keyCode, KeyEvent event);

}
