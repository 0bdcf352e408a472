/*
 * A GLSurfaceView that draws the reader's pages with OpenGL ES and animates page turns in one of
 * four modes: SIMULATION, SMOOTH, FADEIN and NOEFFECT. The reader model supplies the previous,
 * current and next page bitmaps and calls back as pages and chapters load. Those callbacks cache
 * the bitmaps, raise the texture-change and loaded flags, and queue work onto the GL thread with
 * queueEvent. Touch input goes to a mode-specific touch handler built by GLTouchHandlerFactory.
 * The renderer then calls back for per-frame geometry, buffers and colours. setReaderModel must
 * run before any size, load or refresh callback, because nearly every path dereferences
 * mReaderModel and its settings.
 */
package com.melnetro.android.reader.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.ThemeType;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.render.IReaderRender;
import com.melnetro.android.reader.render.RenderData;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.reader.view.ResizeScreenHelper;
import com.melnetro.android.reader.view.opengl.CurlMesh;
import com.melnetro.android.reader.view.opengl.CurlPage;
import com.melnetro.android.reader.view.opengl.CurlRenderer;
import com.melnetro.android.reader.view.opengl.GLInterpolationHelper;
import com.melnetro.android.reader.view.opengl.event.BaseGLTouchHandler;
import com.melnetro.android.reader.view.opengl.event.GLReadViewTouchListener;
import com.melnetro.android.reader.view.opengl.event.GLSimulateTouchHandler;
import com.melnetro.android.reader.view.opengl.event.GLTouchHandlerFactory;
import com.melnetro.android.reader.view.opengl.event.GLTranslateTouchHandler;
import com.melnetro.android.reader.view.opengl.interpolator.DeceAcceInterpolator;
import com.melnetro.android.reader.view.opengl.interpolator.FadeInDeceAcceInterpolator;
import com.melnetro.android.reader.view.opengl.model.GLFadeInOutModel;
import com.melnetro.android.reader.view.opengl.model.GLModel;
import com.melnetro.android.reader.view.opengl.model.GLNoEffectModel;
import com.melnetro.android.reader.view.opengl.model.GLSmoothModel;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.nio.FloatBuffer;

/**
 * Acts as the renderer's observer, the touch listener and the animation listener at once, so the
 * handler, renderer and interpolation helper all read and change the shared state below through
 * this one object.
 */
public class GLES20ReadView extends GLSurfaceView implements IReaderView, CurlRenderer.Observer, View.OnTouchListener,
        GLInterpolationHelper.GLAnimationListener, GLReadViewTouchListener {

    /**
     * Created in setReaderModel and called only when the page size changes and the host Activity
     * is not finishing.
     */
    private ResizeScreenHelper mResizeScreenHelper;

    /**
     * Returned by getViewMode, which always reports a single-page layout.
     */
    public static final int SHOW_ONE_PAGE = 1;

    public static final int SHOW_TWO_PAGES = 2;

    private static final String TAG = "GLES20ReadView";

    /**
     * True from the start of a chapter or current-chapter download until its end callback, and
     * also cleared when a rollback animation finishes; isLoading reports this value.
     */
    protected boolean mTouchCancel = false;// 是否正在加载章节

    /**
     * Stays -1 until the first onPageSizeChanged, and updatePages does nothing while either
     * display dimension is not positive.
     */
    private int mDisplayHeight = -1;// 页面高度

    private int mDisplayWidth = -1;// 页面宽度

    /** 纹理是否发生了切换 */
    private boolean isTextureChange = false;

    private Bitmap mCurrentBitmap;// 当前页

    private Bitmap mNextBitmap;// 下一页

    private Bitmap mPreBitmap;// 上一页

    private Context mContext;

    private Scroller mExtScroller;

    private Scroller mFadeInScroller;// 淡入淡出模式 Scroller

    private CurlRenderer mRenderer;

    private IReaderBusiness mBusiness;

    private CurlMesh mPageLeft;// 左页

    private CurlMesh mPageRight;// 右页

    private CurlMesh mPageCurl;// 动画页面

    private int mBgColor = Color.WHITE;

    private FloatBuffer mFadeInOutBuffer;

    private FloatBuffer mNoEffectBuffer;

    private FloatBuffer mShadowBuffer;

    protected IReaderRender mReaderRender;

    private IReaderModel mReaderModel;

    private PageTurningMode mPageTurningMode = PageTurningMode.SIMULATION;

    private int mTouchSlop;

    /**
     * Set through setRefreshPageAfterAnimation and consumed once in dealRefreshPageAfterAnimate,
     * which reloads the current page from the model.
     */
    private boolean mRefreshPageAfterAnimate = false;

    /**
     * Set on the GL thread when a SIMULATION update arrives mid-animation, so that
     * dealUpdatePageAfterAnimate repeats updatePages once the animation ends.
     */
    private boolean mUpdatePagesAfterAnimate = false;// 动画结束后是否刷新页面

    /**
     * Guards onNextPageLoaded so that its work runs once until something calls
     * setNextPageLoaded(false); onRefreshView also uses it to hold back page updates while a
     * next-page scroll is still waiting for content.
     */
    private boolean mNextPageLoaded = false;

    /**
     * Plays the same role as mNextPageLoaded, for the previous page and onPreviousPageLoaded.
     */
    private boolean mPreviousPageLoaded = false;

    private boolean mAnimate = false;// 当前是否在进行动画

    /**
     * One of the conditions onRefreshView checks; the load callbacks set it to true, and in this
     * class only setNeedInvalidate can clear it.
     */
    private boolean mNeedInvalidate = true;

    private GLSmoothModel mGLSmoothModel;

    private GLFadeInOutModel mGLFadeInOutModel;

    private GLNoEffectModel mGLNoEffectModel;

    private GLInterpolationHelper mGLInterpolationHelper;

    private BaseGLTouchHandler mGLTouchHandler;

    private boolean mIsFixdYcoordinate;

    /**
     * Queued with queueEvent instead of calling requestRender directly, so the render is requested
     * only after every GL event queued before it has run.
     */
    private Runnable mRenderRunnable = new Runnable() {

        @Override
        public void run() {
            requestRender();
        }

    };

    /**
     * Read from the reader settings in setReaderModel; setWidthAndHeight uses it as the divisor of
     * the landscape bottom margin.
     */
    private int mBitmapWidth;

    /**
     * Also read from the settings in setReaderModel; adjustHorizontalPageWidth refills it if it is
     * still not positive, and it caps landscape width and sets the portrait bottom margin.
     */
    private int mBitmapHeight;

    public GLES20ReadView(Context context) {
        this(context, null);
    }

    public GLES20ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Must finish before the view is attached, because GLSurfaceView accepts the context version,
     * config chooser and renderer only before setRenderer takes effect.
     */
    private void init(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mRenderer = new CurlRenderer(this);
        // The ES 2 context and context preservation are requested only when the device reports ES
        // 2.0 support, and preservation only on Honeycomb or later.
        if (detectOpenGLES20()) {
            setEGLContextClientVersion(2);
            if (APIUtils.hasHoneycomb()) {
                setPreserveEGLContextOnPause(true);
            }
        }
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(mRenderer);
        // Frames are drawn only when requestRender is called, which is why nearly every state
        // change below ends by queueing or calling requestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);

        // The three meshes are shared with the touch handlers through the getters and setters near
        // the end of the class; the left page samples its texture flipped and the right page does
        // not.
        mPageLeft = new CurlMesh(36);
        mPageRight = new CurlMesh(36);
        mPageCurl = new CurlMesh(36);
        mPageLeft.setFlipTexture(true);
        mPageRight.setFlipTexture(false);

        mGLSmoothModel = new GLSmoothModel();
        mGLFadeInOutModel = new GLFadeInOutModel();
        mGLNoEffectModel = new GLNoEffectModel();

        // Passes this view both as the view and as the animation listener, so the helper calls
        // back to onGLAnimationEnd when an interpolated animation finishes.
        mGLInterpolationHelper = new GLInterpolationHelper(this, this);
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0 and any
     * later version compares greater.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Runs once per frame from the renderer to prepare mode-specific data before drawing; NOEFFECT
     * and FADEIN pass false here, while setWidthAndHeight passes true after a resize.
     */
    @Override
    public void onDrawFrame() {
        switch (mPageTurningMode) {
            case SIMULATION:
                // In SIMULATION mode all per-frame curl work is delegated to the simulate handler;
                // any other handler type leaves this frame's data untouched.
                if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
                    ((GLSimulateTouchHandler) mGLTouchHandler).handleSimulateAnimation();
                }
                break;
            case SMOOTH:
                // The smooth mode's split position becomes a fraction of the page width, for
                // example a middle X of 540 on a 1080-wide page gives 0.5. That fraction drives
                // both the translation and the shadow strip.
                float ratio = mGLSmoothModel.getMiddleX() / mDisplayWidth;
                mGLSmoothModel.caculateTranslateData(ratio);
                mShadowBuffer = mGLSmoothModel.getShadowBuffer(mDisplayWidth, ratio);
                break;
            case FADEIN:
                mFadeInOutBuffer = mGLFadeInOutModel.getFadeInOutBuffer(false);
                break;
            case NOEFFECT:
                mNoEffectBuffer = mGLNoEffectModel.getNoEffectBuffer(false);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the adjusted size, recomputes margins and the landscape state, then refreshes the
     * visible page. It ends by asking the resize helper to resize, which needs the view's context
     * to be an Activity because of the cast below.
     */
    @Override
    public void onPageSizeChanged(int width, int height) {
        // The width can be raised by the screen offset and clamped to the bitmap height in
        // landscape before it is stored, so mDisplayWidth may differ from the surface width passed
        // in.
        width = adjustHorizontalPageWidth(width, height);
        mDisplayWidth = width;
        mDisplayHeight = height;

        setWidthAndHeight(width, height);
        setCurrentBitmap(mReaderModel.getCurrentPage());

        // SIMULATION rebuilds the right mesh with the current bitmap immediately; the other three
        // modes only flag the texture for re-upload on the next draw.
        if (mPageTurningMode == PageTurningMode.SIMULATION) {
            updateRightPage(mCurrentBitmap);
        } else if (mPageTurningMode == PageTurningMode.SMOOTH || mPageTurningMode == PageTurningMode.FADEIN
                || mPageTurningMode == PageTurningMode.NOEFFECT) {
            setTextureChange(true);
        }
        requestRender();

        if (!((Activity) mContext).isFinishing() && mResizeScreenHelper != null) {
            mResizeScreenHelper.resetScreenSize(this, width, height, 0, 0);
        }
    }

    /**
     * 更新右边页面的数据，用于绘制出来
     */
    private void updateRightPage(Bitmap bitmap) {

        // The right mesh is taken out of the renderer while its texture, flip flag and rect are
        // changed, then added back so the renderer draws it with the new state.
        mRenderer.removeCurlMesh(mPageRight);

        CurlPage curlPage = mPageRight.getPage();
        updateTexture(curlPage, bitmap);

        mPageRight.setFlipTexture(false);
        mPageRight.setRect(mRenderer.getPageRect(CurlRenderer.PAGE_RIGHT));
        mPageRight.reset();

        mRenderer.addCurlMesh(mPageRight);
    }

    /**
     * A mesh with no page leaves the bitmap unused; otherwise the page gets the bitmap together
     * with the current background colour from getBgColor.
     */
    private void updateTexture(CurlPage curlPage, Bitmap bitmap) {
        if (curlPage != null) {
            curlPage.updatePage(bitmap, getBgColor());
        }
    }

    /**
     * Applies only in landscape reading (settings not vertical) when the width is at least the
     * height. Example: width 1920, height 1080, offset 0 and bitmap height 1080 gives 1920 > 1080,
     * so the width becomes 1080. A portrait setup returns the width unchanged.
     */
    private int adjustHorizontalPageWidth(int width, int height) {
        if (mReaderModel != null && mReaderModel.getReaderSetting() != null) {
            ReaderSettings readerSettings = mReaderModel.getReaderSetting();
            if (!readerSettings.isVerticalScreen() && width >= height) {
                int screenOffset = readerSettings.getScreenOffset();
                if (screenOffset != 0)
                    width += screenOffset;

                // Falls back to the settings value when the bitmap height is still unset (not
                // positive), so the clamp below never compares against zero or a negative height.
                if(mBitmapHeight <= 0) {
                    mBitmapHeight = readerSettings.getBitmapHeight();
                }
                if (width > mBitmapHeight) {
                    width = mBitmapHeight;
                }
            }
        }
        return width;
    }

    /**
     * When the GL surface is created, only SIMULATION mode asks its three meshes to reset their
     * textures; the other modes do nothing here.
     */
    @Override
    public void onSurfaceCreated() {
        if (mPageTurningMode == PageTurningMode.SIMULATION) {
            mPageLeft.resetTextures();
            mPageRight.resetTextures();
            mPageCurl.resetTextures();
        }
    }

    @Override
    public GLSmoothModel getGLSmoothModel() {
        return mGLSmoothModel;
    }

    @Override
    public GLFadeInOutModel getGLFadeInOutModel() {
        return mGLFadeInOutModel;
    }

    @Override
    public GLNoEffectModel getGLNoEffectModel() {
        return mGLNoEffectModel;
    }

    /**
     * Called by the interpolation helper when a SMOOTH, FADEIN or NOEFFECT animation finishes. It
     * fixes the translate handler's middle X, refreshes the current bitmap, and resets the
     * translation on the GL thread. The shared end handling clears mAnimate last, after the
     * deferred refresh and update flags have been consumed.
     */
    @Override
    public void onGLAnimationEnd() {
        if (mGLTouchHandler instanceof GLTranslateTouchHandler) {
            ((GLTranslateTouchHandler) mGLTouchHandler).modifyMiddleX(getMiddleX());
        }

        requestRender();
        resetBitmap();
        setCurrentBitmap(mReaderModel.getCurrentPage());
        // In FADEIN mode, reaching the whole-page state asks the touch handler to request the next
        // content.
        if (mPageTurningMode == PageTurningMode.FADEIN && isWhole()) {
            if (mGLTouchHandler != null) {
                mGLTouchHandler.setRequestContentFlag(true);
            }
        }

        // Queued so the translation is reset on the GL thread, in order with the render request
        // made above.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                if (mGLTouchHandler instanceof GLTranslateTouchHandler) {
                    ((GLTranslateTouchHandler) mGLTouchHandler).updateTranslateX(0);
                }
            }
        });

        dealOnAnimationEnd();
    }

    /**
     * Shared by the interpolated and simulate animation ends; the deferred reload and page update
     * are handled before mAnimate is cleared.
     */
    private void dealOnAnimationEnd() {
        dealRefreshPageAfterAnimate();
        dealUpdatePageAfterAnimate();

        dealRetryWhenRollback();

        setAnimate(false);
        LogUtils.d(TAG, "--------mAnimate被置为false");
    }

    /**
     * 动画结束后,是否需要通过updatePages来更新页面
     */
    private void dealUpdatePageAfterAnimate() {
        // The flag is cleared before calling updatePages, so a call that finds the animation still
        // running can raise it again without looping here.
        if (mUpdatePagesAfterAnimate) {
            mUpdatePagesAfterAnimate = false;
            updatePages();
        }
    }

    /**
     * A missing touch handler never counts as a rollback.
     */
    private boolean isRollBack() {
        return mGLTouchHandler != null && mGLTouchHandler.isRollBack();
    }

    /**
     * 回滚时清除正在加载的标记
     */
    private void dealRetryWhenRollback() {
        // A rollback cancels the pending turn, so the loading marker from the chapter download is
        // dropped and isLoading reports false again.
        if (isRollBack() && mTouchCancel) {
            mTouchCancel = false;
        }
    }

    /**
     * The model reload is posted through Utility.runOnUiThread and skipped if the Activity is
     * finishing or the context is not an Activity.
     */
    private void dealRefreshPageAfterAnimate() {
        if (mRefreshPageAfterAnimate) {
            mRefreshPageAfterAnimate = false;
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        mReaderModel.loadCurrentPage();
                    }
                }
            });
        }
    }

    /**
     * Uses the model of the current mode, so it returns 0 in SIMULATION and NOEFFECT, where
     * getCurrentGLModel gives null, and it truncates the float middle X to an int.
     */
    private int getMiddleX() {
        GLModel glModel = getCurrentGLModel();
        return glModel != null ? (int) glModel.getMiddleX() : 0;
    }

    /**
     * With no touch handler the page is always treated as whole, that is, not mid-turn.
     */
    @Override
    public boolean isWhole() {
        return mGLTouchHandler == null || mGLTouchHandler.isWhole();
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        LogUtils.d(TAG, "~~~~~~~~setCurrentBitmap");
        mCurrentBitmap = currentBitmap;
    }

    private void setNextBitmap(Bitmap nextBitmap) {
        LogUtils.d(TAG, "~~~~~~~~setNextBitmap");
        mNextBitmap = nextBitmap;
    }

    private void setPreBitmap(Bitmap prevBitmap) {
        LogUtils.d(TAG, "~~~~~~~~setPreBitmap");
        mPreBitmap = prevBitmap;
    }

    @Override
    public float getMoveX() {
        return mGLTouchHandler != null ? mGLTouchHandler.getMoveX() : -1;
    }

    @Override
    public int getViewWidth() {
        return mDisplayWidth;
    }

    @Override
    public int getViewHeight() {
        return mDisplayHeight;
    }

    @Override
    public float getLastY() {
        return mGLTouchHandler != null ? mGLTouchHandler.getLastY() : -1;
    }

    @Override
    public PageTurningMode getPageTurningMode() {
        return mPageTurningMode;
    }

    @Override
    public void setBusiness(IReaderBusiness readerBusiness) {
        mBusiness = readerBusiness;
    }

    /**
     * Must be the first setup call after construction. Later steps build the touch handler for the
     * configured mode, cache the bitmap sizes and apply the theme background, and all of them read
     * this model's settings.
     */
    @Override
    public void setReaderModel(IReaderModel readerModel) {
        mReaderModel = readerModel;
        mResizeScreenHelper = new ResizeScreenHelper(mContext, mReaderModel);
        mReaderRender = readerModel.getReaderRender();
        // The mode is set before the bitmap sizes are read, so the touch handler the factory
        // builds already exists when notifySettingRefresh resets its curl state.
        int readerMode = readerModel.getReaderSetting().getPageTurnMode();
        setPageTurningMode(PageTurningMode.getPageTurningMode(readerMode));

        mBitmapWidth = readerModel.getReaderSetting().getBitmapWidth();
        mBitmapHeight = readerModel.getReaderSetting().getBitmapHeight();

        notifySettingRefresh();
    }

    /**
     * Runs only when the orientation in the settings matches the device orientation, so a load
     * finished during a rotation does not overwrite the bitmaps. During a rollback the bitmaps are
     * still refreshed, but the scroll direction and pages are left alone.
     */
    @Override
    public void onCurrentPageLoaded() {
        if (mReaderModel.getReaderSetting().isVerticalScreen() == ReaderUtils.isVerticalOrientation(mContext)) {
            boolean isRollBack = isRollBack();
            if (!isRollBack && mGLTouchHandler != null) {
                mGLTouchHandler.restoreScrollDirection();
            }
            LogUtils.d(TAG, "修改mNextBitmap和mCurrentBitmap的值------onCurrentPageLoaded");
            setCurrentBitmap(mReaderModel.getCurrentPage());
            setNextBitmap(mReaderModel.getNextPage());

            // On a normal load the simulate handler's target event is reset and mAnimate is
            // cleared before updatePages, so the SIMULATION update below is not deferred.
            if (!isRollBack) {
                if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
                    ((GLSimulateTouchHandler) mGLTouchHandler).resetAnimationTargetEvent();
                }
                setAnimate(false);
                updatePages();
            }
            mNeedInvalidate = true;
        }
    }

    /**
     * 清除之前缓存的数据
     */
    public void clearSyncFloatBuffer() {
        // Queued because onDrawFrame writes mShadowBuffer on the GL thread; clearing it there
        // keeps the two in order.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(TAG, "====清除缓存区数据====");
                clearFloatBuffer();
            }
        });
    }

    private void clearFloatBuffer() {
        if (mShadowBuffer != null) {
            mShadowBuffer.clear();
            mShadowBuffer = null;
        }
    }

    /**
     * NOEFFECT redraws the full page each turn, so after a page load the model bitmaps are reset
     * and the current page is taken again directly; other modes return at once.
     */
    private void refreshNoEffectBitmap() {
        if (mPageTurningMode == PageTurningMode.NOEFFECT) {
            resetBitmap();
            mCurrentBitmap = mReaderModel.getCurrentPage();
            requestRender();
        }
    }

    /**
     * When isEnd is true only the shadow buffer is cleared, and the next-page flag stays false, so
     * a later call can still run the full path.
     */
    @Override
    public void onNextPageLoaded(boolean isEnd) {

        LogUtils.d(TAG, "onNextPageLoaded isNextPageLoaded:" + mNextPageLoaded);

        if (!mNextPageLoaded) {
            clearSyncFloatBuffer();

            // Order matters. The bitmaps are cached first, then the handler loads them, textures
            // are queued, the loaded flag is raised, and finally a waiting turn may start
            // animating with the new content.
            if (!isEnd) {
                LogUtils.d(TAG, "修改mNextBitmap和mCurrentBitmap的值------onNextPageLoaded:nextbitmap:"
                        + mReaderModel.getNextPage() + " curpage:" + mReaderModel.getCurrentPage());
                setNextBitmap(mReaderModel.getNextPage());
                setCurrentBitmap(mReaderModel.getCurrentPage());
                mNeedInvalidate = true;
                
                //NOEFFECT 模式每次翻页都需要更新Texture
                refreshNoEffectBitmap();

                if (mGLTouchHandler != null) {
                    mGLTouchHandler.loadBitmapAfterPageLoaded(false);
                }

                setNewTextures();

                setNextPageLoaded(true);
                startAnimationWhenPageLoaded();
            }
        }
    }

    /**
     * The texture flag and the renderer's getTextures both run on the GL thread, after any GL
     * events queued earlier.
     */
    private void setNewTextures() {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                setTextureChange(true);
                mRenderer.getTextures();
            }
        });
    }

    /**
     * An animation starts only from the whole-page state, so a page that arrives while the user is
     * still dragging does not start one; a render is queued either way.
     */
    private void startAnimationWhenPageLoaded() {
        if (isWhole()) {
            if (mGLTouchHandler != null) {
                mGLTouchHandler.startGLAnimation();
            }
            queueEvent(mRenderRunnable);
        }
    }

    /**
     * Queued so the flag changes on the GL thread, in order with other queued texture work.
     */
    public void setSyncTextureChange(final boolean textureChange) {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                setTextureChange(textureChange);
            }
        });
    }

    /**
     * Mirrors onNextPageLoaded for the previous page. Here the loaded flag is raised before the
     * bitmaps are read, and isStart is not consulted.
     */
    @Override
    public void onPreviousPageLoaded(boolean isStart) {
        LogUtils.d(TAG, "onPreviousPageLoaded isPreviousPageLoaded:" + mPreviousPageLoaded);

        if (!mPreviousPageLoaded) {
            LogUtils.d(TAG, "修改mPreBitmap和mCurrentBitmap的值------onPreviousPageLoaded");
            setPreviousPageLoaded(true);
            setPreBitmap(mReaderModel.getPreviousPage());
            setCurrentBitmap(mReaderModel.getCurrentPage());

            setNewTextures();
            
            //NOEFFECT 模式每次翻页都需要更新Texture
            refreshNoEffectBitmap();
            
            mNeedInvalidate = true;
            if(mGLTouchHandler != null) {
                mGLTouchHandler.loadBitmapAfterPageLoaded(false);
            }
            
            startAnimationWhenPageLoaded();
        }
    }

    @Override
    public void setNeedInvalidate(boolean needInvalidate) {
        mNeedInvalidate = needInvalidate;
    }

    @Override
    public boolean hasClickBuyButton(float x, float y) {
        return mReaderRender != null && mReaderRender.hasClickBuyButton(x, y);
    }

    @Override
    public boolean hasClickRetryButton(float x, float y) {
        return mReaderRender != null && mReaderRender.hasClickRetryButton(x, y);
    }

    @Override
    public void onBuyButtonClick() {
        if (mBusiness != null) {
            mBusiness.onBuyButtonClick();
        }
    }

    @Override
    public void onRetryButtonClick() {
        if (mBusiness != null) {
            mBusiness.onRetryButtonClick();
        }
    }

    @Override
    public boolean isMoveToFirstPage() {
        return mReaderModel.isMoveToFirstPage();
    }

    /**
     * These boundary callbacks only forward to the business listener, and do nothing if none was
     * set.
     */
    @Override
    public void onNoMorePreChapter() {
        if (mBusiness != null) {
            mBusiness.onFirstChapter();
        }

    }

    @Override
    public void onNoMoreNextChapter() {
        if (mBusiness != null) {
            mBusiness.onLastChapter();
        }

    }

    @Override
    public void onNoMorePrePage() {
        if (mBusiness != null) {
            mBusiness.onFirstPage();
        }
    }

    @Override
    public void onNoMoreNextPage() {
        if (mBusiness != null) {
            mBusiness.onLastPage();
        }
    }

    @Override
    public void onJumpToRecommendPage(BookInfo bookInfo) {
        if (mBusiness != null) {
            mBusiness.onJumpToRecommendPage(bookInfo);
        }
    }

    /**
     * Needs setReaderModel to have run, because mReaderRender comes from the model.
     */
    @Override
    public void getBitmapWithBackground(Bitmap bitmap) {
        mReaderRender.getBitmapWithBackground(bitmap);
    }

    /**
     * Reads the theme background resource into mBgColor and pushes the resolved colour to the
     * renderer. It resets the simulate curl state to none and redraws the pages, so a settings
     * change never leaves a half-turned page.
     */
    @Override
    public void notifySettingRefresh() {
        mBgColor = mContext.getResources().getColor(mReaderModel.getReaderSetting().getTheme().getBgColor());

        mRenderer.setBackgroundColorValue(getBgColor());
        LogUtils.d(TAG, "刷新当前页面后将方向置为初始值CURL_NONE");

        if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
            ((GLSimulateTouchHandler) mGLTouchHandler).resetCurlState();
        }
        updatePages();
    }

    @Override
    public void changeTheme(ThemeInfo info) {
        mReaderRender.setBackgroundTheme(info);
    }

    /**
     * 章节开始下载时的状况
     */
    @Override
    public void onChapterDownloadStart() {
        // Marks loading and shows the model's loading bitmap on the side being scrolled toward:
        // the next page when moving forward, the previous-chapter bitmap when moving back. The
        // current bitmap is kept. Textures, the NOEFFECT refresh and a pending animation then
        // follow as after a normal page load.
        LogUtils.d(TAG, "mTouchCancel = true");
        mTouchCancel = true;

        clearSyncFloatBuffer();

        if (mGLTouchHandler != null && mGLTouchHandler.isScrollDirectionNext()) {
            setCurrentBitmap(mReaderModel.getCurrentPage());
            setNextBitmap(mReaderModel.getLoadingBitmap(ReaderDirection.NEXT_PAGE));
            LogUtils.d(TAG, "----无缓存的情况下开始加载下一章-----");
        } else if (mGLTouchHandler != null && mGLTouchHandler.isScrollDirectionLast()) {
            LogUtils.d(TAG, "----无缓存的情况下开始加载上一章-----");
            setCurrentBitmap(mReaderModel.getCurrentPage());
            setPreBitmap(mReaderModel.getLoadingBitmap(ReaderDirection.PREV_CHAPTER));
        }

        if(mGLTouchHandler != null) {
            mGLTouchHandler.loadBitmapAfterPageLoaded(false);
        }
        setNewTextures();
        refreshNoEffectBitmap();
        startAnimationWhenPageLoaded();
        mNeedInvalidate = true;
    }

    @Override
    public void onChapterDownloadEnd() {
        // Both directions are read before any state changes, so the flags below reflect the
        // gesture that started the download.
        boolean isScrollDirectionNext = mGLTouchHandler != null && mGLTouchHandler.isScrollDirectionNext();
        boolean isScrollDirectionLast = mGLTouchHandler != null && mGLTouchHandler.isScrollDirectionLast();

        if (isScrollDirectionNext) {
            setNextPageLoaded(true);
            setNextBitmap(mReaderModel.getNextPage());
        } else if (isScrollDirectionLast) {
            setPreviousPageLoaded(true);
            setPreBitmap(mReaderModel.getPreviousPage());
        }

        // Only a download that marked loading adjusts bitmaps here. A settled view resets the
        // model bitmaps, while a SIMULATION drag still in progress gets its right or curl mesh
        // retextured in place with the new next or previous bitmap.
        if (mTouchCancel) {
            if (isWhole() && !mAnimate) {
                resetBitmap();
                LogUtils.d(TAG, "isWhole && !mAnimate    -------    DIRECTION_LAST  reset");
            }

            if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
                if (!isWhole()) {
                    if (mGLTouchHandler.isScrollDirectionNext()) {

                        CurlPage curlPage = mPageRight.getPage();
                        updateTexture(curlPage, mNextBitmap);
                    } else if (mGLTouchHandler.isScrollDirectionLast()) {

                        CurlPage curlPage = mPageCurl.getPage();
                        updateTexture(curlPage, mPreBitmap);
                    }
                }
            }
        }

        setSyncTextureChange(true);
        setCurrentBitmap(mReaderModel.getCurrentPage());

        if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
            ((GLSimulateTouchHandler) mGLTouchHandler).resetTempCurlState();
        }
        mNeedInvalidate = true;
        LogUtils.d(TAG, "mTouchCancel = FALSE");
        mTouchCancel = false;

        // In the middle of a SIMULATION drag only a render is queued, so the meshes keep their
        // curl; a whole page or any other mode is redrawn with updatePages.
        if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
            if (!isWhole()) {
                queueEvent(mRenderRunnable);
            } else {
                updatePages();
            }
        } else {
            updatePages();
        }
    }

    /**
     * Shows the loading bitmap as the current page while the current chapter downloads; the scroll
     * direction is restored first so that the SIMULATION update below takes the current-page
     * branch.
     */
    @Override
    public void onCurrentChapterDownloadStart() {
        LogUtils.d(TAG, "mTouchCancel = true");
        mTouchCancel = true;
        if (mGLTouchHandler != null) {
            mGLTouchHandler.restoreScrollDirection();
        }

        setCurrentBitmap(mReaderModel.getLoadingBitmap(ReaderDirection.CURRENT));

        updatePages();
        LogUtils.d(TAG, "requestRender----****--------------------18");
    }

    /**
     * The downloaded chapter's page replaces the loading bitmap. During a rollback the loading
     * marker is cleared but the direction and pages are left for the rollback to settle.
     */
    @Override
    public void onCurrentChapterDownloadEnd() {
        setCurrentBitmap(mReaderModel.getCurrentPage());
        LogUtils.d(TAG, "mTouchCancel = FALSE");
        mTouchCancel = false;
        boolean isRollBack = isRollBack();
        if (!isRollBack) {
            if (mGLTouchHandler != null) {
                mGLTouchHandler.restoreScrollDirection();
            }
            updatePages();
            queueEvent(mRenderRunnable);
            LogUtils.d(TAG, "requestRender------------------------19");
        }
    }

    /**
     * Redraws only when no drag, animation or rollback is in progress and a redraw was requested.
     * The scroll direction's side must already be loaded: a forward scroll needs mNextPageLoaded
     * and a backward one needs mPreviousPageLoaded.
     */
    @Override
    public void onRefreshView() {

        boolean isMoved = mGLTouchHandler != null ? mGLTouchHandler.isMoved() : false;

        if (!isMoved && !mAnimate && mNeedInvalidate && isWhole() && (mGLTouchHandler == null || (!mGLTouchHandler.isScrollDirectionNext() || mNextPageLoaded))
                && (mGLTouchHandler == null || (!mGLTouchHandler.isScrollDirectionLast() || mPreviousPageLoaded))) {
            updatePages();
        }
    }

    /**
     * Works entirely through queued GL events, so the caller never touches textures. Before the
     * first size change both dimensions are -1 and the call is ignored.
     */
    private void updatePages() {
        if (mDisplayHeight <= 0 || mDisplayWidth <= 0) {
            return;
        }

        if (mPageTurningMode == PageTurningMode.SIMULATION) {
            queueEvent(new Runnable() {

                @Override
                public void run() {
                    // Checked on the GL thread: if an animation is still running the update is
                    // deferred by raising mUpdatePagesAfterAnimate. Otherwise the right mesh shows
                    // the next, previous or current bitmap, chosen by the handler's temporary curl
                    // state.
                    if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
                        if (!isAnimationEnd()) {
                            mUpdatePagesAfterAnimate = true;
                        } else {
                            GLSimulateTouchHandler simulateTouchHandler = (GLSimulateTouchHandler) mGLTouchHandler;
                            if (simulateTouchHandler.isTempCurlStateNext()) {
                                LogUtils.d(TAG, "updatePages-------------------CURL_RIGHT == mTempCurlState");
                                updateRightPage(mNextBitmap);
                            } else if (simulateTouchHandler.isTempCurlStateLast()) {
                                LogUtils.d(TAG, "updatePages-------------------CURL_LEFT == mTempCurlState");
                                updateRightPage(mPreBitmap);
                            } else {
                                LogUtils.d(TAG, "updatePages-------------------CURL_NONE == mTempCurlState");
                                updateRightPage(mCurrentBitmap);
                            }

                            requestRender();
                        }
                    }

                }
            });
        } else if (mPageTurningMode == PageTurningMode.SMOOTH || mPageTurningMode == PageTurningMode.FADEIN
                || mPageTurningMode == PageTurningMode.NOEFFECT) {
            queueEvent(new Runnable() {

                @Override
                public void run() {
                    setTextureChange(true);
                    requestRender();
                }
            });
        }
    }

    /**
     * Only the bottom area of the current page is redrawn, then the usual onRefreshView checks
     * decide whether the pages are updated.
     */
    @Override
    public void redrawBottom() {
        if (mReaderRender != null) {
            Bitmap currentPage = mReaderModel.getCurrentPage();
            if (currentPage != null) {
                mReaderRender.refreshBottomView(currentPage);
                onRefreshView();
            }
        }
    }

    /**
     * Needs RelativeLayout params. With the status bar shown, the top margin becomes minus the
     * status bar height, so the view extends under the bar; hiding the bar sets the margin back to
     * 0.
     */
    @Override
    public void updateReaderViewLayoutParams(boolean showStatusBar) {
        if (showStatusBar) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = -ReaderUtils.getStatusBarHeight();
            setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = 0;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean isLoading() {
        return mTouchCancel;
    }

    @Override
    public int getTouchSlop() {
        return mTouchSlop;
    }

    @Override
    public IReaderBusiness getReaderBusiness() {
        return mBusiness;
    }

    @Override
    public IReaderModel getReaderModel() {
        return mReaderModel;
    }

    /**
     * The render data is cloned on the calling thread and the button background is drawn on the GL
     * thread. updatePages then queues its own event, so its texture update runs after the drawing
     * because queued events run in order.
     */
    @Override
    public void drawBtnBg(Bitmap bitmap, boolean isClick) {
        RenderData renderDataClone = mReaderRender.prepareAndGetCloneRenderData(mReaderRender.getRenderData());
        final Bitmap currentLoadBitmap = bitmap;
        final boolean isPress = isClick;
        renderPage(new Runnable() {

            @Override
            public void run() {
                mReaderRender.drawBtnBg(currentLoadBitmap, isPress, renderDataClone);
            }
        });

        updatePages();
    }

    @Override
    public void refreshPage() {
        queueEvent(mRenderRunnable);
    }

    @Override
    public float getDownX() {
        return mGLTouchHandler != null ? mGLTouchHandler.getDownX() : -1;
    }

    @Override
    public float getLastX() {
        return mGLTouchHandler != null ? mGLTouchHandler.getLastX() : -1;
    }

    /**
     * Recomputes margins and the landscape state for the new size. Example: bitmap height 1920,
     * height 1800, width 1080 gives 1920 - 1800 = 120, a fraction of 0.0625. A status bar of 72 on
     * a bitmap width of 1080 gives a landscape margin of about 0.067.
     */
    @Override
    public void setWidthAndHeight(int width, int height) {
        LogUtils.d(TAG, "width--：" + width + ",height:" + height);
        boolean isVerticalScreen = mReaderModel.getReaderSetting().isVerticalScreen();
        // A landscape reading setting always counts as landscape, whatever the size; in portrait
        // reading only a wider-than-tall surface does.
        boolean isLandSpace = !(isVerticalScreen) ? true : width > height;
        float landBottomMargine = (float) mReaderModel.getReaderSetting().getStatusBarHeight() / mBitmapWidth;
        if (isVerticalScreen && width > height) {
            landBottomMargine = 0;
        }
        // The larger side is subtracted, so a surface bigger than the bitmap gives a negative
        // value and the margins keep their previous values.
        final int bottomMargine = mBitmapHeight - (height > width ? height : width);

        LogUtils.d(TAG, "margin----：" + bottomMargine + " ,landBottomSpace:" + landBottomMargine + ",mBitmapHeight:" + mBitmapHeight + "  ,height:" + height
                + " ,width:" + width);

        if (bottomMargine >= 0) {
            setBottomMargins((float) (bottomMargine) / mBitmapHeight, landBottomMargine);
        }

        if (mGLTouchHandler instanceof GLTranslateTouchHandler) {
            ((GLTranslateTouchHandler) mGLTouchHandler).resetMiddleX();
        }

        // The FADEIN and NOEFFECT buffers are rebuilt on the GL thread with true, the only place
        // that passes true instead of the per-frame false.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                if (mPageTurningMode == PageTurningMode.FADEIN) {
                    mFadeInOutBuffer = mGLFadeInOutModel.getFadeInOutBuffer(true);
                } else if (mPageTurningMode == PageTurningMode.NOEFFECT) {
                    mNoEffectBuffer = mGLNoEffectModel.getNoEffectBuffer(true);
                }
            }
        });

        mPageCurl.setLandSpace(isLandSpace);
        mPageLeft.setLandSpace(isLandSpace);
        mPageRight.setLandSpace(isLandSpace);
        LogUtils.d("CurlRenderer", "setHeightAndWidth-------------width：" + mDisplayWidth + "," + "height:" + mDisplayHeight + ", isLandSpace"
                + isLandSpace);
    }

    /**
     * Sets bottom margins
     * 
     * @param bottomMargin
     *            Bottom margin as a fraction of the bitmap height.
     * @param landBottomMargine
     *            Land side bottom margin as a fraction of the bitmap width.
     */
    private void setBottomMargins(float bottomMargin, float landBottomMargine) {
        // Every mesh and every mode model gets the same two fractions; the mode models also get a
        // landscape flag that comes from the reading setting alone, not from the surface size.
        LogUtils.d(TAG, "====================margins：" + bottomMargin + " ，landBottomMargine = " + landBottomMargine);
        if (mPageCurl != null) {
            mPageCurl.setBottomMargins(bottomMargin, landBottomMargine);
        }

        if (mPageLeft != null) {
            mPageLeft.setBottomMargins(bottomMargin, landBottomMargine);
        }

        if (mPageRight != null) {
            mPageRight.setBottomMargins(bottomMargin, landBottomMargine);
        }

        boolean isVerticalScreen = mReaderModel.getReaderSetting().isVerticalScreen();
        if (mGLSmoothModel != null) {
            mGLSmoothModel.setMargins(bottomMargin, landBottomMargine, !(isVerticalScreen));
        }
        if (mGLFadeInOutModel != null) {
            mGLFadeInOutModel.setMargins(bottomMargin, landBottomMargine, !(isVerticalScreen));
        }
        if (mGLNoEffectModel != null) {
            mGLNoEffectModel.setMargins(bottomMargin, landBottomMargine, !(isVerticalScreen));
        }
    }

    @Override
    public void restoreLayerType() {
    }

    @Override
    public void closeHardareLayerType() {
    }

    /**
     * The requested orientation changes only when the context is an Activity, but the business
     * listener is told about the change either way.
     */
    @Override
    public void changeScreenOrientation(boolean isVerticalScreen) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (isVerticalScreen) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        if (mBusiness != null) {
            mBusiness.changeScreen(isVerticalScreen);
        }
    }

    /**
     * A previous-page request while the model is already at the first page only notifies the
     * business listener. Any other request is sent to the touch handler as a click, after the
     * simulate handler has placed its animation start for the direction.
     */
    @Override
    public void turnPage(boolean isLastPage) {
        if (isLastPage && mReaderModel.isMoveToFirstPage()) {
            if (mBusiness != null) {
                mBusiness.onFirstPage();
            }
        } else {
            ClickAction action = isLastPage ? ClickAction.PREV_PAGE : ClickAction.NEXT_PAGE;

            if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
                ((GLSimulateTouchHandler) mGLTouchHandler).initAnimationPosition(ClickAction.PREV_PAGE == action, getViewMode());
            }

            if (mGLTouchHandler != null) {
                mGLTouchHandler.transformDirection(action);
            }
            if (mGLTouchHandler != null) {
                mGLTouchHandler.dealClickOnDifferentArea(action);
            }
        }
    }

    @Override
    public void setAnimate(boolean animate) {
        mAnimate = animate;
        LogUtils.d(TAG, "设置mAnimate的值为：" + mAnimate);
    }

    @Override
    public boolean isNextPageLoaded() {
        return mNextPageLoaded;
    }

    @Override
    public boolean isPreviousPageLoaded() {
        return mPreviousPageLoaded;
    }

    /**
     * A null runnable is ignored; anything else runs later on the GL thread.
     */
    @Override
    public void renderPage(Runnable renderRunnable) {
        if (renderRunnable != null) {
            queueEvent(renderRunnable);
        }

    }

    @Override
    public boolean isAnimationEnd() {
        return !mAnimate;
    }

    @Override
    public void setRefreshPageAfterAnimation(boolean update) {
        mRefreshPageAfterAnimate = update;
    }

    @Override
    public int getViewMode() {
        return SHOW_ONE_PAGE;
    }

    @Override
    public void resetBitmap() {
        mReaderModel.resetBitmap();
    }

    @Override
    public float getDx() {
        return mGLTouchHandler != null ? mGLTouchHandler.getDx() : -1;
    }

    @Override
    public FloatBuffer getFadeInOutBuffer() {
        return mFadeInOutBuffer;
    }

    @Override
    public FloatBuffer getNoEffectBuffer() {
        return mNoEffectBuffer;
    }

    /**
     * Only FADEIN and NOEFFECT have vertex buffers here, so every other mode reports a length of
     * 0.
     */
    @Override
    public int getBufLength() {
        return mPageTurningMode == PageTurningMode.FADEIN ? mGLFadeInOutModel.getFadeInOutDataLength()
                : mPageTurningMode == PageTurningMode.NOEFFECT ? mGLNoEffectModel.getNoEffectDataLength() : 0;
    }

    @Override
    public int getShadowLength() {
        return mGLSmoothModel != null ? mGLSmoothModel.getShadowLength() : 0;
    }

    @Override
    public FloatBuffer getShadowBuffer() {
        return mShadowBuffer;
    }

    /**
     * Dark themes and night mode select 0x111111 and all other themes 0x666666.
     */
    @Override
    public int getGLShadowColor() {
        int textureColorType = mReaderModel.getReaderSetting().getTheme().getThemeType();
        boolean useWhiteShadow = textureColorType == ThemeType.THEME_BLACK || textureColorType == ThemeType.THEME_BLACKISH_GREEN
                || textureColorType == ThemeType.THEME_DARK_BLUE || ReaderSettings.getInstance(mContext).isNightMode();

        return useWhiteShadow ? 0x111111 : 0x666666;
    }

    /**
     * A zero SDK inner colour means none is set, so the theme colour cached by
     * notifySettingRefresh is used.
     */
    @Override
    public int getBgColor() {
        int sdkInnerBgColor = mReaderModel.getReaderSetting().getSDKInnerBgColor();
        return sdkInnerBgColor == 0 ? mBgColor : sdkInnerBgColor;
    }

    @Override
    public void setNextPageLoaded(boolean isLoaded) {
        LogUtils.d(TAG, "setNextPageLoaded isNextPageLoaded:" + isLoaded);
        mNextPageLoaded = isLoaded;
    }

    @Override
    public void setPreviousPageLoaded(boolean isLoaded) {
        LogUtils.d(TAG, "~~~~~~~~setPreviousPageLoaded isPreviousPageLoaded" + isLoaded);
        mPreviousPageLoaded = isLoaded;
    }

    @Override
    public Bitmap getNextBitmap() {
        return mNextBitmap;
    }

    /**
     * Only SMOOTH and FADEIN have an interpolated model here; SIMULATION and NOEFFECT get null, so
     * callers must check for it.
     */
    @Override
    public GLModel getCurrentGLModel() {
        return PageTurningMode.SMOOTH == mPageTurningMode ? mGLSmoothModel : (PageTurningMode.FADEIN == mPageTurningMode ? mGLFadeInOutModel : null);
    }

    @Override
    public GLInterpolationHelper getGLInterpolationHelper() {
        return mGLInterpolationHelper;
    }

    @Override
    public CurlRenderer getCurlRender() {
        return mRenderer;
    }

    @Override
    public CurlMesh getPageCurl() {
        return mPageCurl;
    }

    @Override
    public CurlMesh getLeftPageCurl() {
        return mPageLeft;
    }

    @Override
    public CurlMesh getRightPageCurl() {
        return mPageRight;
    }

    @Override
    public void setPageCurl(CurlMesh pageCurl) {
        mPageCurl = pageCurl;
    }

    @Override
    public void setLeftPageCurl(CurlMesh leftPageCurl) {
        mPageLeft = leftPageCurl;
    }

    @Override
    public void setRightPageCurl(CurlMesh rightPageCurl) {
        mPageRight = rightPageCurl;
    }

    @Override
    public boolean isBackSimulateRoll() {
        return false;
    }

    @Override
    public void updateCurrentBitmapFromModel() {
        setCurrentBitmap(mReaderModel.getCurrentPage());
    }

    @Override
    public boolean isRenderLeftPage() {
        return true;
    }

    @Override
    public void setFixdYcoordinate(boolean isFixdYcoordinate) {
        mIsFixdYcoordinate = isFixdYcoordinate;
    }

    /**
     * Called when a SIMULATION curl animation ends: the handler's touch data and the fixed-Y flag
     * are reset, then the same end handling as the other modes runs.
     */
    @Override
    public void dealOnSimulateAnimationEnd() {
        if (mGLTouchHandler instanceof GLSimulateTouchHandler) {
            ((GLSimulateTouchHandler) mGLTouchHandler).resetTouchData();
        }
        mIsFixdYcoordinate = false;
        dealOnAnimationEnd();
    }

    @Override
    public Bitmap getPreBitmap() {
        return mPreBitmap;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    @Override
    public void setTextureChange(boolean textureChange) {
        isTextureChange = textureChange;
    }

    @Override
    public boolean isTextureChange() {
        return isTextureChange;
    }

    @Override
    public int getDirection() {
        return mGLTouchHandler != null ? mGLTouchHandler.getScrollDirection() : -1;
    }

    @Override
    public void addTranslateX(int translateX) {
        if (mGLTouchHandler instanceof GLTranslateTouchHandler) {
            ((GLTranslateTouchHandler) mGLTouchHandler).increasingTranslateX(translateX);
        }
    }

    @Override
    public void setMoveTouchX(float startTouchLastX) {
        if (mGLTouchHandler instanceof GLTranslateTouchHandler) {
            ((GLTranslateTouchHandler) mGLTouchHandler).updateMoveTouchX(startTouchLastX);
        }
    }

    /**
     * Each scroller is created lazily and reused. FADEIN has its own scroller with its
     * interpolator, and every other mode shares the second one.
     */
    @Override
    public Scroller getScroller() {
        if (mPageTurningMode == PageTurningMode.FADEIN) {
            if (mFadeInScroller == null) {
                mFadeInScroller = new Scroller(mContext, new FadeInDeceAcceInterpolator());
            }
            return mFadeInScroller;
        }

        if (mExtScroller == null) {
            mExtScroller = new Scroller(mContext, new DeceAcceInterpolator());
        }
        return mExtScroller;
    }

    /**
     * Every touch goes to the current mode's handler, and with no handler the event is not
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGLTouchHandler != null && mGLTouchHandler.onTouch(v, event);
    }

    /**
     * The switch helpers compare the old mode, still stored in the field, with the new one, so
     * they must run before the assignment. Example: SMOOTH to FADEIN clears the smooth data,
     * initialises the fade data and leaves NOEFFECT alone. The same mode only builds a handler if
     * none exists yet.
     */
    public void setPageTurningMode(PageTurningMode mode) {
        if (mPageTurningMode != mode) {
            switchToSmooth(mode);
            switchToFadeInOut(mode);
            switchToNoEffect(mode);
            mPageTurningMode = mode;
            mGLTouchHandler = GLTouchHandlerFactory.createGLTouchHandler(mContext, this, mode);
        } else if (mGLTouchHandler == null) {
            mGLTouchHandler = GLTouchHandlerFactory.createGLTouchHandler(mContext, this, mode);
        }
    }

    /**
     * Clears the NOEFFECT data when leaving that mode and creates it when entering; when neither
     * the old nor the new mode is NOEFFECT, nothing changes.
     */
    private void switchToNoEffect(PageTurningMode mode) {
        if (mPageTurningMode == PageTurningMode.NOEFFECT) {
            mGLNoEffectModel.clearNoEffectData();
        } else if (mode == PageTurningMode.NOEFFECT) {
            mGLNoEffectModel.initNoEffectData();
        }
    }

    private void switchToFadeInOut(PageTurningMode mode) {
        if (mPageTurningMode == PageTurningMode.FADEIN) {
            mGLFadeInOutModel.clearFadeInOutData();
        } else if (mode == PageTurningMode.FADEIN) {
            mGLFadeInOutModel.initFadeInOutData();
        }
    }

    private void switchToSmooth(PageTurningMode mode) {
        if (mPageTurningMode == PageTurningMode.SMOOTH) {
            mGLSmoothModel.clearSmoothData();
        } else if (mode == PageTurningMode.SMOOTH) {
            mGLSmoothModel.initSmoothData();
        }
    }
}
