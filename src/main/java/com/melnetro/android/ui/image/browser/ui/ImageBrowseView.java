/*
 * One page of the image browser: a full-size zoomable image with a centered loading icon and error
 * icon stacked above it. setData asks the ImageLoader for the picture. onImageLoaded puts the
 * result into the zoom view, falling back to decoding the disk-cached original for big images.
 * onLoadFinish then hides the loading icon, shows the error icon on failure and tells every finish
 * listener. mRunOpenAnimation decides who calls dealImageReady: the load itself when no open
 * animation is pending, otherwise the end of openImageAnimation.
 */
package com.melnetro.android.ui.image.browser.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.ILoadImage;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.decode.Result;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.image.browser.ImageBrowserAnim;
import com.melnetro.android.ui.image.browser.ImageSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * <ul>
 * <li>Function: 图片浏览的一页：ZoomImageView 加载中/失败图标；通过 ImageLoader 加载图片，
 * 超过纹理尺寸的大图从磁盘缓存按原图解码；负责打开、关闭动画。</li>
 * </ul>
 */
public class ImageBrowseView extends FrameLayout {

    public interface ImageLoadFinishListener {
        void onFinish(boolean isSucceed);
    }

    ZoomImageView mZoomImageView;
    private ImageView mLoadingView;
    private ImageView mErrorView;
    private ImageLoader mImageLoader;
    private String mUrl;
    private boolean mRunOpenAnimation = false;
    private final List<ImageLoadFinishListener> mLoadFinishListeners = new ArrayList<>();

    public ImageBrowseView(Context context) {
        super(context);
        mZoomImageView = new ZoomImageView(context);
        mZoomImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        mZoomImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // A single tap on the image is reported as a click on this page, so click
                // listeners set on the page receive it.
                performClick();
            }
        });
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadingView = new ImageView(context);
        mLoadingView.setImageResource(R.drawable.image_browser_loading);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingView.setVisibility(View.GONE);

        mErrorView = new ImageView(context);
        mErrorView.setImageResource(R.drawable.image_browser_error);
        addView(mErrorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mErrorView.setVisibility(View.GONE);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void addImageLoadFinishListener(ImageLoadFinishListener listener) {
        // Null and already-registered listeners are ignored, so each listener is told once per
        // load.
        if (listener != null && !mLoadFinishListeners.contains(listener)) {
            mLoadFinishListeners.add(listener);
        }
    }

    public void removeImageLoadFinishListener(ImageLoadFinishListener listener) {
        mLoadFinishListeners.remove(listener);
    }

    public void setRunOpenAnimation(boolean runOpenAnimation) {
        mRunOpenAnimation = runOpenAnimation;
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter filter) {
        mZoomImageView.setColorFilter(filter);
    }

    public void setOnSetImageBitmapListener(ZoomImageView.OnSetImageBitmapListener listener) {
        mZoomImageView.setOnSetImageBitmapListener(listener);
    }

    public void setOnLayoutChangeListener(ImageViewTouchBase.OnLayoutChangeListener listener) {
        mZoomImageView.setOnLayoutChangeListener(listener);
    }

    public void setOpenImageAnimationListener(ZoomImageView.AnimatorListenerWrapper listener) {
        mZoomImageView.setOpenImageAnimationListener(listener);
    }

    /**
     * @param url      图片地址或本地路径
     * @param referrer 网络图片请求的 Referer，可为空
     */
    public void setData(String url, String referrer) {
        mUrl = url;
        // The error icon from an earlier load is cleared before each new request.
        mErrorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url) || mImageLoader == null) {
            // An empty address or a missing loader fails at once, without showing the loading
            // icon.
            onLoadFinish(false);
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        ImageBrowserAnim.startLoadingAnim(mLoadingView);
        // A Referer header is attached only when a referrer is given; otherwise the plain address
        // string is the request.
        Object data = TextUtils.isEmpty(referrer) ? url : new RefererImage(url, referrer);
        mImageLoader.loadImage(data, this, new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object tag, Result result) {
                onImageLoaded(result);
            }
        }, null);
    }

    private void onImageLoaded(Result result) {
        boolean succeed = false;
        if (result != null && result.succeed) {
            Drawable drawable = result.drawable;
            // A result may carry a drawable or only a bitmap; the bitmap is wrapped so both reach
            // the view the same way.
            if (drawable == null && result.bitmap != null) {
                drawable = new BitmapDrawable(getResources(), result.bitmap);
            }
            if (drawable != null) {
                mZoomImageView.setImageDrawable(drawable);
                succeed = true;
            } else if (result.isBigImage) {
                // A successful result with neither, flagged as a big image, is read from the
                // loader's disk cache and decoded through setImage, which downsamples it to fit
                // the texture limit. Success is then judged by whether a drawable ended up set,
                // because setImage clears the image when decoding fails.
                File file = mImageLoader.getDiskImagePath(mUrl);
                if (file != null && file.exists()) {
                    mZoomImageView.setImage(ImageSource.file(file));
                    succeed = mZoomImageView.getDrawable() != null;
                }
            }
        }
        // While an open animation is pending, dealImageReady is left to that animation's end
        // runnable instead.
        if (succeed && !mRunOpenAnimation) {
            // Long images are scrolled into place once the view has its size.
            post(new Runnable() {
                @Override
                public void run() {
                    mZoomImageView.dealImageReady();
                }
            });
        }
        onLoadFinish(succeed);
    }

    private void onLoadFinish(boolean succeed) {
        // Runs on both outcomes, so the loading icon is hidden whichever way the load ends.
        ImageBrowserAnim.clearLoadingAnim(mLoadingView);
        mLoadingView.setVisibility(View.GONE);
        if (!succeed) {
            mErrorView.setVisibility(View.VISIBLE);
            ImageBrowserAnim.startErrorAnim(mErrorView);
        }
        // Listeners may remove themselves while being told.
        for (ImageLoadFinishListener listener : new ArrayList<>(mLoadFinishListeners)) {
            listener.onFinish(succeed);
        }
    }

    /**
     * 打开动画开始前先隐藏图片，避免图片先以全屏大小闪现。
     */
    public void prepareOpenImageAnimation() {
        if (mRunOpenAnimation) {
            mZoomImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void openImageAnimation(Rect rect) {
        mZoomImageView.setVisibility(View.VISIBLE);
        // The end runnable clears the pending flag before dealImageReady, so from then on the page
        // behaves like one opened without animation.
        boolean started = mZoomImageView.startMatrixAnimation(true, new Runnable() {
            @Override
            public void run() {
                mRunOpenAnimation = false;
                mZoomImageView.dealImageReady();
            }
        }, rect);
        if (!started) {
            // When the animation cannot start, the flag is cleared here, so a load that finishes
            // later posts dealImageReady itself.
            mRunOpenAnimation = false;
        }
    }

    /**
     * @return 关闭动画是否已开始
     */
    public boolean closeImageAnimation(Rect rect, Runnable endRunnable) {
        // Unlike opening, closing leaves visibility and flags alone and only passes endRunnable
        // on.
        return mZoomImageView.startMatrixAnimation(false, endRunnable, rect);
    }

    public boolean isRunningAnimation() {
        return mZoomImageView.isRunningAnimation();
    }

    public boolean hasSetBitmap() {
        return mZoomImageView.hasSetBitmap();
    }

    /**
     * 动画取消或加载失败后恢复成普通浏览状态。
     */
    public void resetImageBrowserState() {
        mRunOpenAnimation = false;
        mZoomImageView.setVisibility(View.VISIBLE);
        ImageBrowserAnim.clearLoadingAnim(mLoadingView);
        mLoadingView.setVisibility(View.GONE);
    }

    public void zoomTo(float scale, float durationMs) {
        // The duration is truncated to whole milliseconds.
        mZoomImageView.zoomTo(scale, (long) durationMs);
    }

    /**
     * 带 Referer 请求头的图片请求
     */
    private static class RefererImage implements ILoadImage {
        /**
         * mHeader holds only the Referer entry, and getHeader returns this same map.
         */
        private final String mUrl;
        private final Map<String, String> mHeader = new HashMap<>();

        RefererImage(String url, String referrer) {
            mUrl = url;
            mHeader.put("Referer", referrer);
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public Map<String, String> getHeader() {
            return mHeader;
        }

        @Override
        public int getSampleSize(BitmapFactory.Options opts) {
            return 1;
        }
    }
}
