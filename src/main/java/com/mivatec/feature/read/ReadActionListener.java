/*
 * Callbacks a reading screen raises for collect changes, sharing and buying.
 */
package com.mivatec.feature.read;

/**
 * 类名称：ReadActionListener
 * 类描述：阅读页面，数据回掉
 */
public interface ReadActionListener {

    void onCollectBookChanged(boolean collected);

    void doShareBook();

    void doBuyBook();

}
