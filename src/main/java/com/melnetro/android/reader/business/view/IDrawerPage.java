package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.view.View;

/**
 * 抽屉页面
 */
public interface IDrawerPage {

    /** 渲染页面内容 */
    View onCreateView(Context context);

    /** 页面恢复调用 */
    void onResume();

    /** 页面暂停调用 */
    void onPause();
}
