/*
 * Records that a launch came from outside in two ways. A boolean extra on an Intent marks the page
 * as externally opened. The launching Uri is kept in the shared DataHolder under a fixed key, so
 * later screens can read it back after startup handling ends.
 */
package com.mivatec.core.external;

import android.content.Intent;
import android.net.Uri;

import com.melnetro.android.utils.cache.DataHolder;

/**
 * 处理外部页面跳转标注帮助类
 */
public class ExternalJumpHelper {

    /**
     * 判断页面是否为外部跳转进来的
     */
    public static boolean isJumpFromExternal(Intent intent) {
        // A null intent counts as not external.
        return intent != null ? intent.getBooleanExtra(EXTRA_JUMP_FROM_EXTERNAL, false) : false;
    }

    /**
     * 给页面某个intent标注为外部跳转进来的
     */
    public static void markJumpFromExternal(Intent intent) {
        if (intent != null) {
            intent.putExtra(EXTRA_JUMP_FROM_EXTERNAL, true);
        }
    }

    /**
     * 保存外部跳转的uri，供跳转处理结束后使用
     */
    public static void saveExternalUri(Uri uri) {
        DataHolder.put(DATA_KEY_EXTERNAL, uri);
    }

    /**
     * 获取外部跳转的uri，供跳转处理结束后使用
     */
    public static Uri getExternalUri() {
        return (Uri) DataHolder.get(DATA_KEY_EXTERNAL);
    }

    private static final String EXTRA_JUMP_FROM_EXTERNAL = "jumpFromExternal";
    private static final String DATA_KEY_EXTERNAL = "data_external";
}
