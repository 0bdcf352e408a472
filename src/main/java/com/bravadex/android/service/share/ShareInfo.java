/*
 * A mutable holder for everything one share needs: content, media, a preset platform, panel
 * options and three callbacks. ShareAgent writes it, and ShareBaseActivity reads it after it
 * passes through DataHolder. Nothing is validated; a null string or bitmap simply means that kind
 * of media is absent.
 */
package com.bravadex.android.service.share;

import android.graphics.Bitmap;

import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.share.ui.ShareDialogView;

import java.util.ArrayList;
import java.util.List;

public class ShareInfo {

    /**
     * If this is empty or null, the share_content resource is used when the action is built.
     */
    private String mContent;//分享内容
    /**
     * Set on the image or web card, and put in front of the text for a MORE share with a web URL.
     */
    private String mMediaTitle;//资源标题
    private String mMediaDesc;//资源描述
    /**
     * A non-empty URL adds COPYURL to the default panel and, when there is no bitmap, turns the
     * share into a web card.
     */
    private String mWebUrl;//网页链接
    /**
     * Used as the web card thumbnail, or on its own as an image extra when neither a bitmap nor a
     * URL is set.
     */
    private String mImageUrl;//图片链接
    /**
     * Takes precedence over all other media and adds SAVE_IMAGE to the default panel.
     */
    private Bitmap mBitmap;//图片
    private Bitmap mBitmapThumb;//缩略图
    /**
     * Null means the panel is shown.
     */
    private PlatformConfig.PLATFORM mPlatform;//指定某一平台分享
    /**
     * Empty means the default panel is used; a non-empty list replaces it.
     */
    private List<PlatformConfig.PLATFORM> mPLATFORMList = new ArrayList<>();//分享面板显示的平台
    private boolean mShowImagePlatform;//面板是否显示【生成图片】，默认不显示
    private boolean mNightMode;//面板是否为夜间模式
    /**
     * True by default, unlike the other panel flags.
     */
    private boolean mIsBigIcon = true;//面板是否大图标模式

    private OnShareListener mListener;//分享回调
    private OnPlatformClickListener mPlatformClickListener;//面板按钮被点击事件
    private ShareDialogView.OnCancelListener mOnCancelListener;//分享面板取消回调

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getMediaTitle() {
        return mMediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        mMediaTitle = mediaTitle;
    }

    public String getMediaDesc() {
        return mMediaDesc;
    }

    public void setMediaDesc(String mediaDesc) {
        mMediaDesc = mediaDesc;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public PlatformConfig.PLATFORM getPlatform() {
        return mPlatform;
    }

    public void setPlatform(PlatformConfig.PLATFORM platform) {
        mPlatform = platform;
    }

    public OnShareListener getListener() {
        return mListener;
    }

    public void setListener(OnShareListener listener) {
        mListener = listener;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmapThumb() {
        return mBitmapThumb;
    }

    public void setBitmapThumb(Bitmap bitmapThumb) {
        mBitmapThumb = bitmapThumb;
    }

    public boolean isNightMode() {
        return mNightMode;
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    public boolean isBigIcon() {
        return mIsBigIcon;
    }

    public void setBigIcon(boolean isBigIcon) {
        mIsBigIcon = isBigIcon;
    }

    /**
     * A null list is ignored and the previous list is kept. The assignment stores the caller's
     * list instance itself.
     */
    public void setSupportPlatform(List<PlatformConfig.PLATFORM> list) {
        if (list != null) {
            mPLATFORMList = list;
        }
    }

    public List<PlatformConfig.PLATFORM> getSupportPlatform() {
        return mPLATFORMList;
    }

    public OnPlatformClickListener getPlatformClickListener() {
        return mPlatformClickListener;
    }

    public void setPlatformClickListener(OnPlatformClickListener platformClickListener) {
        this.mPlatformClickListener = platformClickListener;
    }

    public void setShowImagePlatform(boolean showImagePlatform) {
        this.mShowImagePlatform = showImagePlatform;
    }

    public void setOnCancelListener(ShareDialogView.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public ShareDialogView.OnCancelListener getOnCancelListener() {
        return mOnCancelListener;
    }

    public boolean isShowImagePlatform() {
        return mShowImagePlatform;
    }
}
