/*
 * Holds one static helper that posts a fresh RefreshEventObject through the event bus wrapper for
 * whoever listens for it.
 */
package com.melnetro.android.features.subscribe.data;

import com.melnetro.android.features.subscribe.articledetail.RefreshEventObject;
import com.melnetro.android.utils.event.api.EventBusWrapper;

/**
 * 订阅相关的公共操作。
 */
public class SubscribeHelper {

    /**
     * 启动任务完成后让订阅的文章列表重新显示最新的数据（发出刷新事件，列表页收到后刷新）。
     */
    public static void checkUpdates() {
        EventBusWrapper.post(new RefreshEventObject());
    }
}
