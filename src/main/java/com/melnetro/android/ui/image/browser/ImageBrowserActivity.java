/*
 * Shows a pageable set of images whose LaunchParams reach it through DataHolder rather than
 * through Intent extras. The static open methods store the params under a fixed key and start the
 * activity. onCreate reads them back, finishes when there are no images, applies theme and
 * orientation, and then init wires the pager adapter, the action view and the page listener. When
 * the params hold a non-empty rect, the selected page zooms open from it after layout, and a back
 * press tries to zoom it closed into the same rect before finishing. The bars appear only after
 * that opening finishes or fails.
 */
package com.melnetro.android.ui.image.browser;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarBaseActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.lib.R;
import com.melnetro.android.ui.image.browser.ui.ImageActionView;
import com.melnetro.android.ui.image.browser.ui.ImageBrowseView;
import com.melnetro.android.ui.image.browser.ui.ImagePagerAdapter;
import com.melnetro.android.ui.image.browser.ui.ZoomImageView;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.ViewUtils;
import com.melnetro.android.utils.cache.DataHolder;

import java.util.List;

public class ImageBrowserActivity extends ActionBarBaseActivity {
    private static final String TAG = "ImageBrowserActivity";

    private static final boolean DEBUG = AppConfig.DEBUG;

    /** 启动页面传递参数专用key */
    private static final String DATA_PARAMS_KEY = "image_browser_activity_data_params";

    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private ImageActionView mImageActionView;

    /**
     * Private copy of the launch rect, shifted up by the content view's top in triggerAnimation;
     * the same object is handed to the adapter and later used as the close target.
     */
    private Rect mAnimationRect;
    /**
     * Set only in setActivityTheme when the launch rect is valid; onBackPressed also reads it to
     * choose between the close animation and a plain back.
     */
    private boolean mRunOpenAnimation = false; // 打开动画开关

    private ImagePagerAdapterImpl mAdapter;

    /**
     * Opens this activity class itself; subclasses use the overload to pass their own class.
     */
    public static void open(Context app, LaunchParams launchParams) {
        open(app, ImageBrowserActivity.class, launchParams);
    }

    /**
     * Does nothing when launchParams is null; only the brightness flag travels in the Intent, and
     * everything else goes through DataHolder.
     */
    public static void open(Context context, Class<? extends Activity> activityClass,
                            LaunchParams launchParams) {
        if (launchParams != null) {
            // A zoom-open is kept only when the selected image already exists as a local or cached
            // file, so selectIndex must be a valid index here. Clearing the rect also makes
            // setActivityTheme and the adapter in the new activity skip the open animation.
            boolean hasCustomAnim = isValidRect(launchParams.getAnimationRect());
            if (hasCustomAnim) {
                List<ImageInfo> imageInfos = launchParams.getImageInfos();
                int position = launchParams.getSelectIndex();
                ImageInfo selectImageInfo = imageInfos.get(position);
                if (!ImageBrowserUtil.isLocalFile(selectImageInfo.getUrl())) {
                    launchParams.setAnimationRect(null);

                    hasCustomAnim = false;
                }
            }

            // Stored before the start call so onCreate can read it. The key is fixed, so a second
            // open replaces the first one's params.
            DataHolder.put(DATA_PARAMS_KEY, launchParams);
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("need_change_window_brightness", launchParams.isNeedChangeWindowBrightness());
            ActivityUtils.startActivitySafely(context, intent);

            // The transition is set right after starting. It is empty when the view will animate
            // itself; otherwise the open type decides, and LEFTRIGHT and any unlisted type share
            // the default case.
            if (hasCustomAnim) {
                ActivityUtils.setNonePendingTransition();
            } else {
                switch (launchParams.getOpenType()) {
                    case FADE:
                        ActivityUtils.setPendingTransitionFade();
                        break;
                    case LEFTRIGHT:
                    default:
                        ActivityUtils.setPendingTransitionLeftRight();
                        break;
                }
            }
        }
    }

    /**
     * Null until onCreate reads DataHolder; every later method assumes onCreate got past its empty
     * check.
     */
    private LaunchParams mLaunchParams;

    /**
     * Static nested adapter that holds the activity explicitly, so clicks and load events can call
     * back into it.
     */
    private static class ImagePagerAdapterImpl extends ImagePagerAdapter<ImageInfo> {
        /**
         * Cleared once the launch-selected page has been configured, so only that first binding
         * can get the open-animation flag.
         */
        private boolean mFirstLoad = true;
        private Rect mAnimationRect;
        private ImageBrowserActivity mImageBrowserActivity;
        private LaunchParams mLaunchParams;

        public ImagePagerAdapterImpl(ImageBrowserActivity activity) {
            super(activity);
            mImageBrowserActivity = activity;
        }

        public void setLaunchParams(LaunchParams launchParams) {
            mLaunchParams = launchParams;
        }

        public void setAnimationRect(Rect rect) {
            mAnimationRect = rect;
        }

        @Override
        protected void onConfigImageBrowseView(ImageBrowseView browseView,ImageInfo data, int position) {
            String picUrl = data.getUrl();
            String referrer = data.getReferrer();

            // Example: with selectIndex 2, pages 1, 2 and 3 may be bound in any order; only page 2
            // gets setRunOpenAnimation, and later rebinds of page 2 do not. Only the rect's
            // validity matters here, not its offset.
            if (mFirstLoad) {
                int selectIndex = mLaunchParams.getSelectIndex();
                if (selectIndex == position) {
                    browseView.setRunOpenAnimation(isValidRect(mAnimationRect));
                    mFirstLoad = false;
                }
            }

            // The colour filter from the params is applied to every page, not only the selected
            // one.
            browseView.setColorMatrixColorFilter(mLaunchParams.getColorMatrixColorFilter());
            browseView.setData(picUrl, referrer);
        }

        @Override
        protected void onClickBrowseImageView(View view, int position) {
            // PREVIEW goes through onBackPressed, so the close animation can run; DETAILS toggles
            // the bars; any other mode ignores taps.
            LaunchParams.BrowseMode browseMode = mLaunchParams.getBrowseMode();
            if (browseMode == LaunchParams.BrowseMode.PREVIEW) {
                // tap exit
                mImageBrowserActivity.onBackPressed();
            } else if (browseMode == LaunchParams.BrowseMode.DETAILS) {
                // show item
                mImageBrowserActivity.toggleActionViews();
            }
        }

        /**
         * A page finished loading, so the save button is re-evaluated for whichever page is
         * current.
         */
        @Override
        protected void loadFinish() {
            super.loadFinish();
            mImageBrowserActivity.controlSaveEnable();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        super.onCreate(savedInstanceState);

        // The instanceof check turns a missing or foreign value into a null mLaunchParams, which
        // the next check handles.
        Object data = DataHolder.get(DATA_PARAMS_KEY);
        if (data instanceof LaunchParams) {
            mLaunchParams = (LaunchParams) data;
        }
        // Without params or images, the rest of setup would dereference them, so the activity
        // closes before setContentView.
        if (mLaunchParams == null || mLaunchParams.getImageInfos() == null || mLaunchParams.getImageInfos().isEmpty()) {
            finish();
            return;
        }

        // Runs before setContentView because a theme set with setTheme only affects views inflated
        // after it.
        setActivityTheme();
        setScreenOrientation();

        setContentView(R.layout.image_browser_activity_layout);

        showActionBarShadow(false);

        // The action bar starts hidden and is revealed later by showActionViews, either after the
        // open animation or straight away.
        mActionBar = getBdActionBar();
        if (mActionBar != null) {
            mActionBar.setVisibility(View.GONE);
            setActionBarBackgroundColor(getResources().getColor(R.color.actionbar_img_background));
        }

        init();
    }

    /** 设置屏幕横竖屏方向 */
    private void setScreenOrientation() {
        if (mLaunchParams != null) {
            boolean currentScreenPortrait = ActivityUtils.isScreenOriatationPortrait(this);
            if (currentScreenPortrait != mLaunchParams.isVerticalScreen()) {
                if (!mLaunchParams.isVerticalScreen()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /** 设置 Activity 的主题相关内容 */
    private void setActivityTheme() {
        boolean isFullScreen = mLaunchParams.isFullScreen();
        Rect rect = mLaunchParams.getAnimationRect();
        boolean hasCustomAnim = isValidRect(rect);
        if (hasCustomAnim) {
            mAnimationRect = new Rect(rect);
            mRunOpenAnimation = true;
        }

        if (isFullScreen || hasCustomAnim) {
            if (!isFullScreen) {
                Window window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } else {
            setTheme(android.R.style.Theme_NoTitleBar);
        }
    }

    /**
     * The adapter gets its params and rect before setDatas so the first page binding can read
     * them. setCurrentItem with false jumps to the selected page without scrolling through the
     * others.
     */
    private void init() {
        mImageActionView = (ImageActionView) findViewById(R.id.image_function_view);

        mViewPager = (ViewPager) findViewById(R.id.image_browser_viewpager);
        mAdapter = new ImagePagerAdapterImpl(this);
        mAdapter.setLaunchParams(mLaunchParams);
        mAdapter.setAnimationRect(mAnimationRect);
        mViewPager.setAdapter(mAdapter);
        mAdapter.setImageLoader(ImageLoader.getInstance());
        mAdapter.setDatas(mLaunchParams.getImageInfos());
        int position = mLaunchParams.getSelectIndex();
        mViewPager.setCurrentItem(position, false);

        mImageActionView.setNightMode(mLaunchParams.isDarkMode());

        controlActionView();

        // With an open animation, the bars wait for it to end; otherwise they are shown at once.
        if (mRunOpenAnimation) {
            triggerAnimation(position);
        } else {
            showAdditionalView();
        }

        // 黑名单中的机型使用软件绘制
        if (DeviceBlackList.isInBlackList(Build.MANUFACTURER, Build.MODEL)) {
            mViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The index text is set before any page event, and save starts disabled until the current page
     * reports a bitmap.
     */
    private void controlActionView() {
        controlIndexShow();

        mImageActionView.setSaveEnable(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page gets its own save state and, when the index is visible, its
                // position over mImageCount.
                controlSaveEnable();

                if (mLaunchParams.isIndexVisible()) {
                    mImageActionView.setIndexText(position, mImageCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mImageActionView.setActionListener(new ImageActionView.OnActionListener() {

            @Override
            public void onClick(ImageActionView.Action action) {
                // A subclass that returns true from onHandleAction takes over the action, and the
                // built-in handling is skipped.
                if (onHandleAction(action)) return;

                dealAction(action);
            }
        });
    }

     /**
      * Hook for subclasses; the default false lets dealAction handle every action.
      */
     protected boolean onHandleAction(ImageActionView.Action action) {
        return false;
    }

    /**
     * SAVE_IMAGE is the only built-in action; the others are ignored here.
     */
    private void dealAction(ImageActionView.Action action) {
        switch (action) {
            case SAVE_IMAGE:
                saveImage();
                break;
            default:
                break;
        }
    }

    /**
     * Total image count, filled in by controlIndexShow and reused by the page listener for the
     * index text.
     */
    private int mImageCount;

    private void controlIndexShow() {
        mImageCount = mLaunchParams.getImageInfos().size();
        boolean isShowIndex = mLaunchParams.isIndexVisible();
        if (isShowIndex) {
            mImageActionView.setIndexTextVisible(true);
            int position = mLaunchParams.getSelectIndex();
            mImageActionView.setIndexText(position, mImageCount);
        } else {
            mImageActionView.setIndexTextVisible(false);
        }
    }

    /**
     * If the current page view is not yet an ImageBrowseView, the save button keeps its previous
     * state.
     */
    public void controlSaveEnable() {
        int position = mViewPager.getCurrentItem();
        View childView = mAdapter.getCurrentView(position);
        if (childView instanceof ImageBrowseView) {
            ImageBrowseView mDetailsView = (ImageBrowseView) childView;
            boolean hasSetBitmap = mDetailsView.hasSetBitmap();
            mImageActionView.setSaveEnable(hasSetBitmap);
        }
    }

    /**
     * The pager position indexes the same list the adapter was given; null entries are skipped,
     * and the download runs asynchronously.
     */
    private void saveImage() {
        int position = mViewPager.getCurrentItem();
        List<ImageInfo> imageInfos = mLaunchParams.getImageInfos();
        ImageInfo data = imageInfos.get(position);
        if (data != null) {
            String url = data.getUrl();
            ImageDownloader downloader = new ImageDownloader(this);
            downloader.downloadImageAsync(url);
        }
    }

    /** 布局完成后对选中的图片执行打开动画 */
    private void triggerAnimation(final int selectIndex) {
        // Posted to the pager so it runs after layout, when window locations and the current page
        // view exist.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // remove top status bar height
                View mainContentView = ImageBrowserActivity.this.findViewById(android.R.id.content);
                if (mainContentView != null) {
                    int[] location = new int[2];
                    mainContentView.getLocationInWindow(location);
                    int top = location[1];
                    // Converts the rect from window to content coordinates, for example top 300
                    // with content top 75 becomes 225. It mutates the shared rect, so the close
                    // animation uses the shifted value too.
                    mAnimationRect.offset(0, -top);
                }

                View childView = mAdapter.getCurrentView(selectIndex);
                if (childView instanceof ImageBrowseView) {
                    showAnimImageBrowseView((ImageBrowseView) childView, mAnimationRect);
                }
            }
        });
    }

    /**
     * The end listener shows the bars once opening finishes. With no bitmap yet, the animation
     * waits for the load; a failed load resets the view and shows the bars without animating. The
     * load listener removes itself, so it fires once.
     */
    private void showAnimImageBrowseView(@NonNull final ImageBrowseView detailView, final Rect rect) {
        detailView.setOpenImageAnimationListener(new ZoomImageView.AnimatorListenerWrapper(null) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showAdditionalView();
            }
        });
        detailView.prepareOpenImageAnimation();
        final boolean hasSetBitmap = detailView.hasSetBitmap();
        if (hasSetBitmap) {
            detailView.openImageAnimation(rect);
        } else {
            detailView.addImageLoadFinishListener(new ImageBrowseView.ImageLoadFinishListener() {
                @Override
                public void onFinish(boolean isSucceed) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "====imageLoadFinish====" + isSucceed);
                    }
                    if (isSucceed) {
                        detailView.openImageAnimation(rect);
                    } else {
                        detailView.resetImageBrowserState();
                        showAdditionalView();
                    }
                    detailView.removeImageLoadFinishListener(this);
                }
            });
        }
    }

    /** 切换操作栏的显示与隐藏 */
    public void toggleActionViews() {
        // If either bar is visible, both are hidden; only when both are hidden are they shown.
        boolean isShow = (mActionBar.isShown() || mImageActionView.isShown());
        showActionWithAnim(!isShow);
    }

    /**
     * Only views whose visibility would change are animated. Showing respects the params' can-show
     * flags, while hiding does not check them.
     */
    public void showActionWithAnim(boolean isShow) {
        if (isShow) {
            if (mLaunchParams.isCanActionBarShow() && !mActionBar.isShown()) {
                ViewUtils.doUpDownAnimation(mActionBar, true, false, null);
            }

            if (mLaunchParams.isCanActionViewShow() && !mImageActionView.isShown()) {
                ViewUtils.doUpDownAnimation(mImageActionView, true, true, null);
            }
        } else {
            if (mActionBar.isShown()) {
                ViewUtils.doUpDownAnimation(mActionBar, false, true, null);
            }

            if (mImageActionView.isShown()) {
                ViewUtils.doUpDownAnimation(mImageActionView, false, false, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without an open animation, back behaves normally. Otherwise the bars are hidden at once,
        // and finishing is deferred to the callback so the close animation can play first.
        if (!mRunOpenAnimation) {
            super.onBackPressed();
            return;
        }

        showActionViews(false);
        doBackAnimationIfNeeded(new OnFinishListener() {
            @Override
            public void onFinish(int type) {
                ImageBrowserActivity.super.onBackPressed();

                // NONE means the view already zoomed itself out, so no window transition is used;
                // FADE and DEFAULT both use the fade pair.
                switch (type) {
                    case ANIM_TYPE_NONE:
                        overridePendingTransition(0, 0);
                        break;
                    case ANIM_TYPE_FADE:
                        overridePendingTransition(R.anim.anim_push_fade_in,
                                R.anim.anim_push_fade_out);
                        break;
                    case ANIM_TYPE_DEFAULT:
                        overridePendingTransition(R.anim.anim_push_fade_in,
                                R.anim.anim_push_fade_out);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Zooms closed only when the current page is the launch page; any other page finishes with a
     * fade, for example after swiping from page 2 to page 4. If the page is still animating, the
     * method returns without calling the listener, so that back press does nothing. When
     * closeImageAnimation declines, the listener gets DEFAULT at once.
     */
    private void doBackAnimationIfNeeded(@NonNull final OnFinishListener finishListener) {
        int selectIndex = mViewPager.getCurrentItem();
        int currentSelectedIndex = mLaunchParams.getSelectIndex();
        if (selectIndex == currentSelectedIndex && mAdapter != null) {
            View childView = mAdapter.getCurrentView(selectIndex);
            if (childView instanceof ImageBrowseView) {
                ImageBrowseView detailsView = (ImageBrowseView) childView;
                if (!detailsView.isRunningAnimation()) {
                    // close image animation
                    detailsView.setOpenImageAnimationListener(null); // 当第一次还没有完成，又点击了返回键，不需要执行打开图片时的回调
                    boolean doAnim = detailsView.closeImageAnimation(mAnimationRect, new Runnable() {
                        @Override
                        public void run() {
                            finishListener.onFinish(OnFinishListener.ANIM_TYPE_NONE);
                        }
                    });
                    if (!doAnim) {
                        finishListener.onFinish(OnFinishListener.ANIM_TYPE_DEFAULT);
                    }
                }
                return;
            }
        }

        finishListener.onFinish(OnFinishListener.ANIM_TYPE_FADE);
    }

    /**
     * Exit-transition codes passed from doBackAnimationIfNeeded to onBackPressed's callback.
     */
    private interface OnFinishListener {
        int ANIM_TYPE_NONE = 0;
        int ANIM_TYPE_FADE = 1;
        int ANIM_TYPE_DEFAULT = 2;

        void onFinish(int type);
    }

    /**
     * Guarded because it is reached from animation and load callbacks; shows the bars the params
     * allow.
     */
    private void showAdditionalView() {
        if (mLaunchParams != null) {
            showActionViews(true);
        }
    }

    /**
     * Showing checks each can-show flag, while hiding hides both views without checks.
     */
    private void showActionViews(boolean isShow) {
        if (isShow) {
            boolean canActionViewShow = mLaunchParams.isCanActionViewShow();
            if (canActionViewShow) {
                mImageActionView.setVisibility(View.VISIBLE);
            }

            boolean canActionBarShow = mLaunchParams.isCanActionBarShow();
            if (canActionBarShow && mActionBar != null) {
                mActionBar.setVisibility(View.VISIBLE);
            }

        } else {
            mImageActionView.setVisibility(View.GONE);

            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null rect, or one with zero or negative width or height, means no zoom animation.
     */
    private static boolean isValidRect(Rect rect) {
        return rect != null && !rect.isEmpty();
    }

}
