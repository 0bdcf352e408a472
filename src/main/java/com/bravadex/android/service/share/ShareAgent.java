/*
 * A builder that fills one ShareInfo through chained setters and hands it to ShareBaseActivity
 * when share() is called. Every with/set method changes that same ShareInfo and returns this, so
 * the calls may come in any order before share(). If a platform is set, share() skips the panel
 * and goes straight to that platform. Otherwise the panel is shown, built from the display list or
 * from a default set.
 */
package com.bravadex.android.service.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.ui.ShareDialogView;

import java.util.Arrays;

public class ShareAgent {

    public static final String TAG = "ShareAgent";
    public static final boolean DEBUG = false;

    protected Context mContext;
    /**
     * One ShareInfo per agent; calling share() twice passes the same instance. A platform picked
     * from the panel is not stored in it, so the panel shows again.
     */
    protected ShareInfo mShareInfo = new ShareInfo();

    /**
     * The context is kept for share(), which starts ShareBaseActivity from it.
     */
    public ShareAgent(Context context) {
        mContext = context;
    }

    /**
     * 设置分享的回调。有结果回调
     *
     * @param listener
     * @return
     */
    public ShareAgent setCallback(OnShareListener listener) {
        mShareInfo.setListener(listener);
        return this;
    }

    /**
     * 设置分享面板按钮被点击事件的监听。
     *
     * @param listener
     * @return
     */
    public ShareAgent setPlatformClickListener(OnPlatformClickListener listener) {
        mShareInfo.setPlatformClickListener(listener);
        return this;
    }

    /**
     * 设置分享面板取消事件监听。
     * @param onCancelListener
     * @return
     */
    public ShareAgent setOnCancelListener(ShareDialogView.OnCancelListener onCancelListener) {
        mShareInfo.setOnCancelListener(onCancelListener);
        return this;
    }

    /**
     * 指定平台分享。
     * 调用此方法后，再调用{@link ShareAgent#share()}则不会出现分享的面板，直接跳转对应平台分享
     * @param platform 指定平台
     * @return
     */
    public ShareAgent setPlatform(PlatformConfig.PLATFORM platform) {
        // The platform stays set on the shared ShareInfo, so every later share() from this agent
        // goes straight to it until it is set again. Passing null brings the panel back.
        mShareInfo.setPlatform(platform);
        return this;
    }

    /**
     * 调用时，分享面板显示的平台
     * @param platform  指定平台
     * @return
     */
    public ShareAgent setDisplayList(PlatformConfig.PLATFORM... platform) {
        // An empty argument list yields an empty list, and the activity then falls back to its
        // default panel. The list from Arrays.asList has a fixed size.
        mShareInfo.setSupportPlatform(Arrays.asList(platform));
        return this;
    }

    /**
     * 设置分享的内容
     *
     * @param content 内容
     * @return
     */
    public ShareAgent withContent(String content) {
        mShareInfo.setContent(content);
        return this;
    }

    /**
     * 设置分享的资源描述，如传的是网页链接，此方法涉及网页描述
     *
     * @param mediaDesc 资源介绍
     */
    public ShareAgent withMediaDesc(String mediaDesc) {
        mShareInfo.setMediaDesc(mediaDesc);
        return this;
    }

    public ShareAgent withMediaTitle(String mediaTitle) {
        mShareInfo.setMediaTitle(mediaTitle);
        return this;
    }

    /**
     * 设置分享的目标链接
     *
     * @param url
     * @return
     */
    public ShareAgent withTargetUrl(String url) {
        mShareInfo.setWebUrl(url);
        return this;
    }

    public ShareAgent withImageUrl(String imageUrl) {
        mShareInfo.setImageUrl(imageUrl);
        return this;
    }

    public ShareAgent withBitmap(Bitmap bitmap) {
        mShareInfo.setBitmap(bitmap);
        return this;
    }

    public ShareAgent withBitmapThumb(Bitmap bitmapThumb) {
        mShareInfo.setBitmapThumb(bitmapThumb);
        return this;
    }

    /**
     * 显示【生成图片平台】，默认不显示
     * @return
     */
    protected ShareAgent setShowImagePlatform() {
        // This is protected, so only subclasses or same-package code can put the create-image
        // entry at the head of the default panel.
        mShareInfo.setShowImagePlatform(true);
        return this;
    }

    public ShareAgent withNightMode(boolean nightMode) {
        mShareInfo.setNightMode(nightMode);
        return this;
    }

    public ShareAgent withBigIcon(boolean isBigIcon) {
        mShareInfo.setBigIcon(isBigIcon);
        return this;
    }

    /**
     * A bitmap takes precedence over a web URL when the action is built, so both checks can be
     * true while only the bitmap is sent.
     */
    public boolean isBitmapShare() {
        return mShareInfo.getBitmap() != null;
    }

    public boolean isWebUrlShare() {
        return !TextUtils.isEmpty(mShareInfo.getWebUrl());
    }

    public PlatformConfig.PLATFORM getPlatform() {
        return mShareInfo.getPlatform();
    }

    /**
     * 显示分享面板
     */
    public void share() {
        // If WeChat or DingTalk is the preset platform and its app is missing, nothing opens;
        // ShareUtil shows a toast instead.
        ShareBaseActivity.open(mContext, mShareInfo);
    }
}
