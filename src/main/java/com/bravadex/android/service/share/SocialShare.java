/*
 * Wraps an Umeng ShareAction created for one Activity in a fluent builder. Each with/set method
 * writes into that same ShareAction and returns this, and share() then dispatches whatever text,
 * media, platform and callback have been set. setPlatform translates the app's
 * PlatformConfig.PLATFORM values into the SDK's SHARE_MEDIA. Callbacks pass through a single inner
 * UMShareListener that holds the caller's OnShareListener.
 */
package com.bravadex.android.service.share;

import android.app.Activity;

import com.bravadex.android.service.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SocialShare {

    /**
     * All builder methods write into this one object, so SocialShare holds no share settings of
     * its own.
     */
    private final ShareAction mShareAction;

    /**
     * Created once per SocialShare, so repeated setCallback calls reuse it and only swap the
     * OnShareListener it holds.
     */
    private final UMShareListenerImpl mUMShareListener = new UMShareListenerImpl();

    public SocialShare(Activity activity) {
        mShareAction = new ShareAction(activity);
    }

    public SocialShare share() {
        mShareAction.share();
        return this;
    }

    /**
     * Stores the listener before registering the wrapper with the SDK; a later call replaces the
     * previous listener.
     */
    public SocialShare setCallback(OnShareListener listener) {
        mUMShareListener.setOnShareListener(listener);
        mShareAction.setCallback(mUMShareListener);
        return this;
    }

    public SocialShare withText(String text) {
        mShareAction.withText(text);
        return this;
    }

    public SocialShare withMedia(UMWeb umWeb) {
        mShareAction.withMedia(umWeb);
        return this;
    }

    public SocialShare withMedia(UMImage image) {
        mShareAction.withMedia(image);
        return this;
    }

    /**
     * Translates the app's platform enum to the SDK's SHARE_MEDIA. CREATE_IMAGE and COPYURL have
     * no SDK target, as in ShareUtil.convertPlatform: their callers render or copy themselves. Any
     * value not listed, such as MORE or SAVE_IMAGE, falls back to WEIXIN.
     */
    public SocialShare setPlatform(PlatformConfig.PLATFORM platform) {
        SHARE_MEDIA share_media;
        // Switching on a null platform throws NullPointerException, so callers must pass a value.
        switch (platform) {
            case WEIXIN:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case CREATE_IMAGE:
            case COPYURL:
                share_media = null;
                break;
            case SINA:
                share_media = SHARE_MEDIA.SINA;
                break;
            case DINGDING:
                share_media = SHARE_MEDIA.DINGTALK;
                break;
            default:
                share_media = SHARE_MEDIA.WEIXIN;
        }
        mShareAction.setPlatform(share_media);
        return this;
    }

    /**
     * Bridges the SDK's UMShareListener interface to the app's OnShareListener; mOnShareListener
     * stays null until setCallback runs.
     */
    private class UMShareListenerImpl implements UMShareListener {
        private OnShareListener mOnShareListener;

        public void setOnShareListener(OnShareListener onShareListener) {
            mOnShareListener = onShareListener;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }


}
