/*
 * Drives a simulated page-curl turn on an OpenGL reading view from touch input and a timed
 * animation. Touch events arrive in handleSpecificTouchEvent, which records the finger position
 * through the renderer's translate, picks a scroll direction and curl side, and on release treats
 * the gesture either as a tap on a screen area or as a drag, then calls initCurlAnimation to fix
 * the animation's source, target and duration. Work that touches renderer state is posted through
 * renderPage as Runnables. On each call, handleSimulateAnimation either follows the finger or
 * eases the pointer from mAnimationSource to mAnimationTarget, and updateCurlPos with setCurlPos
 * turn that pointer into a curl position, direction and radius for the curl mesh. When the time
 * runs out, onSimulationAnimationStop swaps the meshes so the curled mesh takes a side page's
 * place and records the finished direction in mTempCurlState.
 */
package com.melnetro.android.reader.view.opengl.event;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melnetro.android.reader.api.IReaderBusiness;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.reader.view.opengl.CurlMesh;
import com.melnetro.android.reader.view.opengl.CurlPage;
import com.melnetro.android.reader.view.opengl.CurlRenderer;
import com.melnetro.android.utils.LogUtils;

/**
 * Keeps the gesture and animation state for one curl at a time: mCurlState says which side is
 * curling and mAnimationTargetEvent says how the running animation ends. The pointer and
 * drag-start points are passed through the renderer's translate before they are used for the curl.
 */
public class GLSimulateTouchHandler extends BaseGLTouchHandler {
    private static final String TAG = "GLSimulateTouchHandler";
    /**
     * CURL_LEFT and CURL_RIGHT have the same values as SET_CURL_TO_LEFT and SET_CURL_TO_RIGHT,
     * which is why startCurl can take a CURL_ value and switch on the SET_ cases.
     */
    public static final int CURL_NONE = 0;
    public static final int CURL_LEFT = 1;
    public static final int CURL_RIGHT = 2;
    private int mCurlState = CURL_NONE; /* 是否从左边或右边正在卷曲 */
    /**
     * Set when an animation finishes: CURL_LEFT after a completed previous-page turn, CURL_RIGHT
     * after a completed next-page turn, CURL_NONE on rollback; read through isTempCurlStateNext
     * and isTempCurlStateLast.
     */
    private int mTempCurlState = CURL_NONE;//存储mCurlState的临时状态
    public static final int SET_CURL_TO_LEFT = 1; /* 使卷曲在左边 */
    public static final int SET_CURL_TO_RIGHT = 2; /* 使卷曲在右边 */
    private PointF mAnimationTarget = new PointF(); /* 动画目标位置>> 拖拽点 */
    /**
     * Vertical thirds of a tap used by initAnimationPosition: UP_TYPE for the top third, DOWN_TYPE
     * for the bottom third, MIDDLE_TYPE between them.
     */
    public static final int DOWN_TYPE = 1;
    private static final int UP_TYPE = 0;
    private static final int MIDDLE_TYPE = 2;
    /**
     * DO_NOTHING is the idle value of mAnimationTargetEvent; the two page-turn types select how
     * setAnimationDuration computes the duration.
     */
    private static final int DO_NOTHING = 0;
    private static final int PAGE_TURN_TYPE_TOUCH = 1;//触摸翻页
    private static final int PAGE_TURN_TYPE_CLICK = 2;//点击翻页


    /**
     * mGlAnimateStart is set on the render thread once a curl animation is armed; mAnimateFlag
     * makes handleSimulateAnimation take the start time on its first animating call.
     * resetTouchData sets both back.
     */
    private boolean mGlAnimateStart = false;
    private boolean mAnimateFlag = true;
    private boolean mAnimationFromDrag = false; //当前动画是否由拖拽触发
    /**
     * Current duration in milliseconds, rewritten by setAnimationDuration to a value between the
     * min and max below.
     */
    private int mAnimationDurationTime = 400;
    private static final int mAnimationDurationTimeMax = 400;
    private static final int mAnimationDurationTimeMin = 200;
    /**
     * 释放手指后的动画事件
     * 0: 无动作
     * 1: 卷曲到左边（翻下一页）
     * 2: 卷曲到右边（翻上一页）
     */
    private int mAnimationTargetEvent;
    private long mAnimationStartTime; //动画开始时间
    /**
     * mDragStartPos anchors the curl direction in updateCurlPos, and its y is also the y of a curl
     * animation's target.
     */
    private PointF mDragStartPos = new PointF(); //拖拽开始位置
    private PointF mPointerPos = new PointF(); //拖拽点当前位置
    private PointF mPointerPosOld = new PointF(); //拖拽点的历史位置
    private PointF mAnimationSource = new PointF(); //动画开始位置

    /**
     * Scratch values rewritten on every updateCurlPos call and passed to setCurlPos, which
     * normalizes the direction in place.
     */
    private PointF mCurlDir = new PointF(); /* 卷曲方向 */
    private PointF mCurlPos = new PointF(); /* 卷曲位置 */


    public GLSimulateTouchHandler(Context context, GLReadViewTouchListener viewListener) {
        super(context, viewListener);
    }



    /**
     * It keeps the previous pointer in mPointerPosOld, takes the capped touch point and converts
     * it in place with the renderer's translate, so mPointerPos ends up in the renderer's
     * coordinates.
     */
    private Runnable mSimulatePositionRunnable = new Runnable() {  //更新拖拽点位置
        public void run() {
            mPointerPosOld.set(mPointerPos);
            mPointerPos.set(mCurrentX, mCurrentY);
            mReadViewTouchListener.getCurlRender().translate(mPointerPos);
        }
    };

    /**
     * Queued on moves once the drag has started so the animation target keeps up with the finger;
     * initCurlAnimation later overwrites it with a page edge.
     */
    private Runnable mMovePositionRunnable = new Runnable() {  //将动画目标设为当前拖拽点
        public void run() {
            mAnimationTarget.set(mPointerPos);
        }
    };
    @Override
    protected Boolean handleSpecificTouchEvent(MotionEvent event) {  // 处理仿真翻页的触摸事件
        final CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
        // The ACTION_DOWN clamp below keeps the drag start inside the right page's vertical range.
        final RectF rightPageRect = renderer.getPageRect(CurlRenderer.PAGE_RIGHT);
        // The y value is capped at the view height so a touch reported below the view is treated
        // as the bottom edge.
        mCurrentX = event.getX();
        mCurrentY = event.getY();
        int height = mReadViewTouchListener.getViewHeight();
        if (mCurrentY > height) {
            mCurrentY = height;
        }

        // Queued on every event before the switch, ahead of the ACTION_DOWN runnable below, which
        // reads mPointerPos from it.
        mReadViewTouchListener.renderPage(mSimulatePositionRunnable);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mWhole false marks a gesture in progress; controllDirection only clamps the curl
                // direction while it is false.
                mWhole = false;
                IReaderModel readerModel = mReadViewTouchListener.getReaderModel();
                // Taken at press time so later steps of the same gesture can refuse a
                // previous-page turn from the first page.
                mMoveToFirstPage = readerModel.isMoveToFirstPage();
                //记录点击的起始点
                mReadViewTouchListener.renderPage(new Runnable() {
                    public void run() {

                        final int width = mReadViewTouchListener.getViewWidth();
                        final int height = mReadViewTouchListener.getViewHeight();
                        // The view is split into thirds: with a height of 900, y above 600 starts
                        // the drag at the bottom-right corner, y below 300 at the top-right
                        // corner, and anything between starts at the finger with the y coordinate
                        // fixed.
                        if (mCurrentY > 2 * height / 3.0f) { //最底部点击时滑向下
                            mDragStartPos.set(width, height);
                            renderer.translate(mDragStartPos);
                        } else if (mCurrentY < height / 3.0f) {
                            mDragStartPos.set(width, 0);
                            renderer.translate(mDragStartPos);
                        } else {
                            mReadViewTouchListener.setFixdYcoordinate(true);
                            mDragStartPos.set(mPointerPos);
                        }
                        //将起始点限制在右页范围内
                        if (mDragStartPos.y > rightPageRect.top) {
                            mDragStartPos.y = rightPageRect.top;
                        } else if (mDragStartPos.y < rightPageRect.bottom) {
                            mDragStartPos.y = rightPageRect.bottom;
                        }
                        // Source and target both start from this press; initCurlAnimation replaces
                        // them when an animation is set up.
                        mAnimationSource.set(mDragStartPos);
                        mAnimationTarget.set(mPointerPos);
                    }
                });

                // Clears any end action left from the previous gesture until a release or click
                // decides a new one.
                mAnimationTargetEvent = DO_NOTHING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP://快速点击
                // A released drag asks the model which page must be rolled back before the
                // animation is set up.
                if (mMoved) {
                    notifyModelWhichPageNeedToRollBack();
                }
                // The release x is passed through getRealX for the area test and the duration
                // calculation; the y is used as reported.
                mLastTouchX = getRealX(event.getX());
                mLastTouchY = event.getY();
                ClickAction clickAction = ClickAction.MENU;
                int width = mReadViewTouchListener.getViewWidth();

                // Declared here but also assigned in the ACTION_MOVE case, since all cases of a
                // switch share one scope; each case writes it before reading it.
                int translation;
                // A release without movement is a tap: image taps end the gesture at once, other
                // taps pick a screen area and may turn a page.
                if (!mMoved) {
                    mRollBack = false;
                    boolean isImageClicked = checkClickImageRegion(mCurrentX, mCurrentY);
                    if (isImageClicked) {
                        mWhole = true;
                        return true;
                    }

                    // The area comes from the release point and the view size; any area other than
                    // MENU becomes a page turn below, while MENU leaves mAnimationTargetEvent at
                    // DO_NOTHING.
                    clickAction = ReaderUtils.calcTouchArea((int) mLastTouchX, (int) mLastTouchY, width, height);
                    dealClickOnDifferentArea(clickAction);
                    //首页向前翻的点击事件不做处理
                    if (mScrollDirection == DIRECTION_LAST && mMoveToFirstPage) {
                        mWhole = true;
                        return false;
                    }
                    //动画目标固定为点击的边界值
                    if (clickAction != ClickAction.MENU) {
                        // Same thirds as on press: with height 900, y at or below 300 is UP_TYPE
                        // and at or above 600 is DOWN_TYPE; a previous-page tap ignores the type
                        // and starts from the bottom-left.
                        if (mLastTouchY <= height / 3.0f) {
                            translation = UP_TYPE;
                        } else if (mLastTouchY >= 2 * height / 3.0f) {
                            translation = DOWN_TYPE;
                        } else {
                            translation = MIDDLE_TYPE;
                        }
                        initAnimationPosition(mScrollDirection == DIRECTION_LAST, translation);
                    } else {
                        mAnimationTargetEvent = DO_NOTHING;
                    }
                }
                // The animation starts only when isLoading is true or the page in the scroll
                // direction is already loaded; otherwise the move flag is dropped and nothing
                // animates.
                boolean mIsCancel = mReadViewTouchListener.isLoading();
                boolean mNextPageLoaded = mReadViewTouchListener.isNextPageLoaded();
                boolean mPreviousPageLoaded = mReadViewTouchListener.isPreviousPageLoaded();

                if (mIsCancel || (mNextPageLoaded && mScrollDirection == DIRECTION_NEXT) ||
                        (mPreviousPageLoaded && mScrollDirection == DIRECTION_LAST)) {
                    // A drag passes the release x so the duration scales with the distance still
                    // to cover; a non-menu tap uses the full duration.
                    if (mMoved) {
                        initCurlAnimation(PAGE_TURN_TYPE_TOUCH, mLastTouchX);
                    } else if (clickAction != ClickAction.MENU) {
                        initCurlAnimation(PAGE_TURN_TYPE_CLICK, -1);
                    }
                    LogUtils.d(TAG, "isTouchCancel：" + mIsCancel + "，isNextPageLoaded：" + mNextPageLoaded + "，isPreviousPageLoaded：" + mPreviousPageLoaded);
                    mReadViewTouchListener.refreshPage();
                    LogUtils.d(TAG, "requestRender--------up---------initCurlAnimation-------手抬起时刷新");
                } else {
                    mMoved = false;
                }
                // These run on every release that reaches here, animated or not: the view is
                // marked for invalidation, the gesture is closed, and the next drag may request
                // content again.
                mReadViewTouchListener.setNeedInvalidate(true);

                mWhole = true;
                mRequestContentFlag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves do nothing while any of these three flags is set.
                if (!mNotUpWhenTouch && !mBuyButton && !mRetryButton) {
                    if (mMoved) {
                        mReadViewTouchListener.renderPage(mMovePositionRunnable);
                    }

                    int touchSlop = mReadViewTouchListener.getTouchSlop();
                    // Movement counts only beyond the touch slop in x or y; mDx is updated only
                    // when x changed, so a purely vertical step keeps the previous mDx.
                    if (Math.abs(mTouchDownX - mMoveTouchX) > touchSlop || Math.abs(mTouchDownY - mMoveTouchY) > touchSlop) {
                        mMoved = true;
                        //记录触点滑动的方向
                        if (mCurrentX != mPreTouchX) {
                            mDx = (mCurrentX - mPreTouchX);
                        }
                        mDy = (mCurrentY - mPreTouchY);
                        LogUtils.d(TAG, "---------handleSimulate---------------set isMoved true");
                    }
                    if (mMoved) {
                        LogUtils.d(TAG, "---------handleSimulate---------------flag:" + mRequestContentFlag);
                        // The first qualifying move of a gesture fixes direction, curl side and
                        // data loading, then clears the flag; a release sets it true again.
                        if (mRequestContentFlag) {
                            // A leftward drag (mDx < 0) means next page, and any other drag
                            // means previous page.
                            if (mDx < 0) {
                                translation = DIRECTION_NEXT;
                            } else {
                                translation = DIRECTION_LAST;
                            }
                            setScrollDirection(translation);
                            LogUtils.d(TAG, "---------handleSimulate---------------mScrollDirection:" + translation);
                            // Dragging back from the first page reports onFirstPage, resets the
                            // gesture state and returns false without starting a curl.
                            if (translation == DIRECTION_LAST && mMoveToFirstPage) {
                                LogUtils.d(TAG, "-------翻到首页并继续翻上一页-------");
                                // 首页继续向前翻仍然是首页
                                IReaderBusiness readerBusiness = mReadViewTouchListener.getReaderBusiness();
                                if (readerBusiness != null) {
                                    readerBusiness.onFirstPage();
                                }
                                mTempCurlState = CURL_NONE;
                                mPreTouchX = mCurrentX;
                                mPreTouchY = mCurrentY;
                                mWhole = true;
                                mMoved = false;
                                return false;
                            }
                            mCurlState = getCurlState();// 加载完数据后设置仿真翻页的方向
                            LogUtils.d(TAG, "加载完数据后设置仿真翻页的方向mCurlState：" + mCurlState);
                            // mTempDx keeps the dx that chose the direction, before later moves
                            // change mDx.
                            mTempDx = mDx;

                            loadDataWhenNoScroll();
                            // If mCurlState is CURL_NONE here, the move is dropped with
                            // mRequestContentFlag still set, so the next move repeats the request.
                            if (mCurlState == CURL_NONE) {
                                LogUtils.d(TAG, "-----滑动请求的过程被拦截了");
                                mWhole = true;
                                return false;
                            }
                            mRequestContentFlag = false;
                        }

                        // Every move past the slop asks for a redraw; while no animation runs,
                        // handleSimulateAnimation lets the curl follow the pointer.
                        mReadViewTouchListener.refreshPage();
                    }
                }
                break;
            default:
                break;
        }
        // null is returned for every path that does not exit early with true or false.
        return null;
    }

    /**
     * Places the animation start for a tap: mPointerPosOld becomes the animation source in
     * initCurlAnimation and mDragStartPos supplies the target's y. Both are set in view pixels and
     * converted with translate at the end. Example: on a 1000x800 view a DOWN_TYPE tap starts at
     * (750, 600) with the drag start at (990, 790).
     */
    public void initAnimationPosition(boolean bottomPage, int translation) {
        final int viewWidth = mReadViewTouchListener.getViewWidth();
        final int viewHeight = mReadViewTouchListener.getViewHeight();
        // A previous-page tap starts both points at the bottom-left corner whatever the tap
        // height.
        if (bottomPage) {
            mPointerPosOld.set(0, viewHeight);
            mDragStartPos.set(0, viewHeight);

        } else {
            switch (translation) {
                case UP_TYPE:
                    mPointerPosOld.set(viewWidth * 0.75f, viewHeight * 0.25f);
                    mDragStartPos.set(viewWidth, 10);
                    break;
                case DOWN_TYPE:
                    mPointerPosOld.set(viewWidth * 0.75f, viewHeight * 0.75f);
                    mDragStartPos.set(viewWidth - 10, viewHeight - 10);
                    break;
                case MIDDLE_TYPE:
                    mPointerPosOld.set(viewWidth * 0.95f, viewHeight);
                    mDragStartPos.set(viewWidth, viewHeight);
                    break;
            }

        }
        CurlRenderer curlRender = mReadViewTouchListener.getCurlRender();
        curlRender.translate(mPointerPosOld);
        curlRender.translate(mDragStartPos);
    }


    /**
     * Starts a tap-length animation using the direction and curl state already set.
     */
    @Override
    public void startAnimation() {
        initCurlAnimation(PAGE_TURN_TYPE_CLICK, -1);
    }

    /**
     * Called once the page in the scroll direction is loaded: puts the drag start on the right
     * page's left or right edge and sets up the meshes. Going back, bottom selects the right curl
     * and otherwise the left; going forward the mapping is reversed. With neither direction
     * nothing happens.
     */
    @Override
    public void loadBitmapAfterPageLoaded(boolean bottom) {
        final CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
        final RectF rightPageRect = renderer.getPageRect(CurlRenderer.PAGE_RIGHT);
        if (mScrollDirection == DIRECTION_LAST) {
            if (bottom) {
                mDragStartPos.x = rightPageRect.right;
                startCurl(CURL_RIGHT);
            } else {
                mDragStartPos.x = rightPageRect.left;
                startCurl(CURL_LEFT);
            }
        } else if (mScrollDirection == DIRECTION_NEXT) {
            if (bottom) {
                mDragStartPos.x = rightPageRect.left;
                startCurl(CURL_LEFT);
            } else {
                mDragStartPos.x = rightPageRect.right;
                startCurl(CURL_RIGHT);
            }
        }
    }

    /**
     * Sets the curl side and, on the render thread, removes the three meshes, swaps two of them,
     * loads the new page's bitmap, resets each to its page rectangle and adds them back. A page
     * value other than the two curl sides changes no state and the runnable matches no case.
     */
    private void startCurl(final int page) {
        if (page == CURL_RIGHT || page == CURL_LEFT) {
            mCurlState = page;
        }
        mReadViewTouchListener.renderPage(new Runnable() {
            public void run() {

                final CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
                CurlMesh pageLeft = mReadViewTouchListener.getLeftPageCurl();
                CurlMesh pageRight = mReadViewTouchListener.getRightPageCurl();
                CurlMesh pageCurl = mReadViewTouchListener.getPageCurl();
                switch (page) {
                    // Next-page setup: the former curl mesh becomes the right page with the next
                    // bitmap, and the former right mesh becomes the curl mesh over it.
                    case SET_CURL_TO_RIGHT:
                        // Remove meshes from renderer.
                        renderer.removeCurlMesh(pageLeft);
                        renderer.removeCurlMesh(pageRight);
                        renderer.removeCurlMesh(pageCurl);

                        CurlMesh tmpMesh = pageRight;
                        pageRight = pageCurl;
                        pageCurl = tmpMesh;
                        mReadViewTouchListener.setRightPageCurl(pageRight);
                        mReadViewTouchListener.setPageCurl(pageCurl);


                        CurlPage curlPage = pageRight.getPage();
                        if (curlPage != null) {
                            curlPage.updatePage(
                                    mReadViewTouchListener.getNextBitmap(),
                                    mReadViewTouchListener.getBgColor());
                        }
                        // The left mesh is reset to the left rect with a flipped texture in both
                        // cases but is only added when the left page is rendered.
                        pageLeft.setFlipTexture(true);
                        pageLeft.setRect(renderer.getPageRect(CurlRenderer.PAGE_LEFT));
                        pageLeft.reset();
                        if (mReadViewTouchListener.isRenderLeftPage()) {
                            renderer.addCurlMesh(pageLeft);
                        }
                        pageRight.setRect(renderer.getPageRect(CurlRenderer.PAGE_RIGHT));
                        pageRight.setFlipTexture(false);
                        pageRight.reset();
                        renderer.addCurlMesh(pageRight);
                        pageCurl.setRect(renderer.getPageRect(CurlRenderer.PAGE_RIGHT));
                        pageCurl.setFlipTexture(false);
                        pageCurl.reset();
                        renderer.addCurlMesh(pageCurl);
                        break;

                    // Previous-page setup: the former left mesh becomes the curl mesh, gets the
                    // previous bitmap and sits on the right page rect, while the former curl mesh
                    // moves to the left slot.
                    case SET_CURL_TO_LEFT:
                        // Remove meshes from renderer.
                        renderer.removeCurlMesh(pageLeft);
                        renderer.removeCurlMesh(pageRight);
                        renderer.removeCurlMesh(pageCurl);

                        CurlMesh tmp = pageCurl;
                        pageCurl = pageLeft;
                        pageLeft = tmp;
                        mReadViewTouchListener.setLeftPageCurl(pageLeft);
                        mReadViewTouchListener.setPageCurl(pageCurl);


                        pageLeft.setFlipTexture(true);
                        pageLeft.setRect(renderer.getPageRect(CurlRenderer.PAGE_LEFT));
                        pageLeft.reset();
                        if (mReadViewTouchListener.isRenderLeftPage()) {
                            renderer.addCurlMesh(pageLeft);
                        }
                        pageRight.setFlipTexture(false);
                        pageRight.setRect(renderer.getPageRect(CurlRenderer.PAGE_RIGHT));
                        pageRight.reset();
                        renderer.addCurlMesh(pageRight);

                        // This local shadows the page parameter for the rest of the case; the
                        // switch had already read the parameter.
                        CurlPage page = pageCurl.getPage();
                        if (page != null) {
                            page.updatePage(mReadViewTouchListener.getPreBitmap(),
                                    mReadViewTouchListener.getBgColor());
                        }
                        pageCurl.setRect(renderer.getPageRect(CurlRenderer.PAGE_RIGHT));
                        pageCurl.setFlipTexture(false);
                        pageCurl.reset();
                        renderer.addCurlMesh(pageCurl);
                        break;
                }
            }
        });
    }

    /* 初始化与一些动画属性. */
    private void initCurlAnimation(int type, float touchDownX) {
        // A drag decides the direction from the sign of mDx; a tap decides it from
        // mScrollDirection.
        boolean mLast = (mMoved && mDx >= 0) || (!mMoved && mScrollDirection == DIRECTION_LAST);
        // When mMoved is true exactly one of mLast and mNext holds; for a tap both are false
        // unless a scroll direction is set.
        boolean mNext = (mMoved && mDx < 0) || (!mMoved && mScrollDirection == DIRECTION_NEXT);

        // Source and target are set only when a curl side and a scroll direction are both set; the
        // duration and setAnimate run either way.
        if ((mCurlState == CURL_LEFT || mCurlState == CURL_RIGHT) && (DIRECTION_LAST == mScrollDirection || DIRECTION_NEXT == mScrollDirection)) {
            LogUtils.d(TAG, "滑动翻页时设置仿真翻页的方向mCurlState：" + mCurlState);

            final CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
            final RectF leftPageRect = renderer.getPageRect(CurlRenderer.PAGE_LEFT);
            // The source is the previous pointer position, taken on the render thread after the
            // pointer updates queued before it.
            mReadViewTouchListener.renderPage(new Runnable() {
                public void run() {
                    mGlAnimateStart = true;
                    mAnimationSource.set(mPointerPosOld);
                }
            });
            LogUtils.d(TAG, "修改动画起始时间---------------->initCurlAnimation   isMoved:" + mMoved);

            if (mLast) {
                // Curling toward the right edge is the previous-page path.
                mAnimationTargetEvent = SET_CURL_TO_RIGHT;
                LogUtils.d(TAG, "initCurlAnimation----DIRECTION_LAST----->dx:" + mDx);
                // 卷曲到右边去
                mReadViewTouchListener.renderPage(new Runnable() {
                    public void run() {
                        // The target keeps the drag start's y and moves x to the right page's
                        // right edge.
                        mAnimationTarget.set(mDragStartPos);
                        mAnimationTarget.x = renderer.getPageRect(CurlRenderer.PAGE_RIGHT).right;
                        LogUtils.d(TAG, "右边界值-------------:" + mAnimationTarget.x);
                    }
                });


            } else if (mNext) {
                mAnimationTargetEvent = SET_CURL_TO_LEFT;
                LogUtils.d(TAG, "initCurlAnimation----DIRECTION_NEXT----->dx:" + mDx);
                // 卷曲到左边去
                mReadViewTouchListener.renderPage(new Runnable() {
                    public void run() {
                        // On rollback the target is the right page's left edge; otherwise it is
                        // the left page's left edge.
                        mAnimationTarget.set(mDragStartPos);
                        if (mRollBack) {
                            mAnimationTarget.x = renderer.getPageRect(CurlRenderer.PAGE_RIGHT).left;
                        } else {
                            mAnimationTarget.x = leftPageRect.left;
                        }
                        LogUtils.d(TAG, "左边界值-------------:" + mAnimationTarget.x);
                    }
                });

                LogUtils.d(TAG, "initCurlAnimation----mAnimationTarget:" + mAnimationTarget + " mAnimationTargetEvent:" + mAnimationTargetEvent);

            }
        }

        // The duration reads mAnimationTargetEvent set in the branches above, so this call must
        // come after them.
        setAnimationDuration(type, touchDownX);

        mReadViewTouchListener.setAnimate(true);
        // Keeps whether this animation came from a drag for the y handling in
        // onSimulationAnimationProcessing, because mMoved is cleared next.
        mAnimationFromDrag = mMoved;
        mMoved = false;
    }


    /**
     * The duration is linear between 200 and 400 ms. With a click percent is 1, giving 400 ms.
     * With a touch on a 1000-wide view released at x=250 heading left, percent=0.25,
     * giving 250 ms.
     */
    private void setAnimationDuration(int type, float touchDownX) {

        float percent = 0;
        if (type == PAGE_TURN_TYPE_CLICK) {
            percent = 1;
        } else if (type == PAGE_TURN_TYPE_TOUCH) {
            float touchDownPointer = 0.0f;
            // A negative release x, such as the -1 passed for taps, counts as 0, and a zero width
            // falls back to 400 ms.
            if (touchDownX > 0) {
                touchDownPointer = touchDownX;
            }
            int width = mReadViewTouchListener.getViewWidth();
            if (width == 0) {
                percent = 1;
            } else {
                // A drag ending to the right uses the share of width still to the right: released
                // at x=250 on a width of 1000, percent is 0.75, giving 350 ms. A touch with
                // neither end event keeps percent 0, giving 200 ms.
                if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
                    percent = (width - touchDownPointer) / width;
                } else if (mAnimationTargetEvent == SET_CURL_TO_LEFT) {
                    percent = touchDownPointer / width;
                }
            }
        }
        // The int cast drops the fraction: percent 0.333 gives 266 ms.
        mAnimationDurationTime = (int) ((mAnimationDurationTimeMax - mAnimationDurationTimeMin) * percent + mAnimationDurationTimeMin);
        LogUtils.d(TAG, "滑动翻页时touchDownX：" + touchDownX + " percent：" + percent + " mAnimationDurationTime：" + mAnimationDurationTime + " mAnimationTargetEvent:" + mAnimationTargetEvent);

    }


    /* 更新卷曲位置. */
    private void updateCurlPos() {
        // The radius is a quarter of the right page width when isVerticalScreen is true and 1
        // otherwise; with a page 400 wide it is 100.
        float radius = mReadViewTouchListener.getCurlRender().getPageRect(CurlRenderer.PAGE_RIGHT).width() * 0.25f;
        if (!mReadViewTouchListener.getReaderModel().getReaderSetting().isVerticalScreen()) {
            radius = 1.00f;
        }
        mCurlPos.set(mPointerPos);
        CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
        if (mCurlState == CURL_RIGHT) {
            // mCurlDir = mCurlPos - mDragStartPos
            mCurlDir.x = mCurlPos.x - mDragStartPos.x; //用触点-起始点计算卷曲角度
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
            controllDirection();
            // A previous-page curl from the right keeps a horizontal direction.
            if (mScrollDirection == DIRECTION_LAST) {
                mCurlDir.y = 0;
            }
            // dist is measured after controllDirection, which caps each component at 1.85 while
            // mWhole is false, so dist is then at most about 2.62.
            float dist = (float) Math.sqrt(mCurlDir.x * mCurlDir.x + mCurlDir.y * mCurlDir.y);

            float pageWidth = renderer.getPageRect(CurlRenderer.PAGE_RIGHT).width();

            // wstep is πr; if 2*pageWidth - dist leaves less than that, the radius shrinks to fit.
            // With pageWidth 400 and radius 100, wstep is about 314, and a dist of 600 shrinks it
            // to 200 and the radius to about 64.
            float wstep = radius * (float) Math.PI;
            if (dist > 2 * pageWidth - wstep) {
                wstep = Math.max(2 * pageWidth - dist, 0);
                radius = wstep / (float) Math.PI;
            }

            // Beyond wstep the curl point is pulled back toward the drag start by half the excess:
            // dist 400 and wstep 314 move it back about 43 along the direction. Below wstep it
            // moves forward by radius*sin(π*sqrt(dist/wstep)), which is 0 at dist 0 and at dist
            // wstep.
            if (dist >= wstep) {
                /* 调整拖拽点的位置. */
                double translate = (dist - wstep) / 2.0f;
                mCurlPos.x -= mCurlDir.x * translate / dist;
                mCurlPos.y -= mCurlDir.y * translate / dist;
            } else {
                /* 调整拖拽点的位置. */
                double angle = Math.PI * Math.sqrt(dist / wstep);
                double translate = radius * Math.sin(angle);
                mCurlPos.x += mCurlDir.x * translate / dist;
                mCurlPos.y += mCurlDir.y * translate / dist;
            }
        } else if (mCurlState == CURL_LEFT) {
            /* 从左边卷曲，计算方向和位置. */
            float leftX = renderer.getPageRect(CurlRenderer.PAGE_RIGHT).left;
            // The radius cannot exceed the pointer's distance from the right page's left edge, and
            // the pointer moves left by the radius or its distance to the right edge, whichever is
            // smaller. With left 0, right 400, pointer x 350 and radius 100: radius stays 100 and
            // x becomes 300.
            radius = Math.max(Math.min(mCurlPos.x - leftX, radius), 0);
            float rightX = renderer.getPageRect(CurlRenderer.PAGE_RIGHT).right;
            mCurlPos.x -= Math.min(rightX - mCurlPos.x, radius);
            mCurlDir.x = mCurlPos.x + mDragStartPos.x; //计算要滑过去的角度
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
            controllDirection();
            // For a previous-page turn with isBackSimulateRoll true, the direction is made
            // horizontal.
            if (mScrollDirection == DIRECTION_LAST && mReadViewTouchListener.isBackSimulateRoll()) {
                mCurlDir.y = 0.0f;
            }
        }
        setCurlPos(mCurlPos, mCurlDir, radius);
    }

    /**
     * Caps each direction component at ±1.85 while a gesture is in progress; with mWhole true the
     * direction passes unchanged. Example: (-300, 40) becomes (-1.85, 1.85), and (0.5, -1) is
     * kept. setCurlPos normalizes it later, so only the ratio of the components reaches the mesh.
     */
    private void controllDirection() {
        float maxDirectionX = 1.85f;
        if (!mWhole) {
            LogUtils.d(TAG, "原始的方向 x:" + mCurlDir.x + " , y:" + mCurlDir.y);
            // 限制方向分量的大小
            mCurlDir.x = Math.abs(mCurlDir.x) > maxDirectionX ? (mCurlDir.x > 0 ? maxDirectionX : -maxDirectionX)
                    : mCurlDir.x;
            mCurlDir.y = Math.abs(mCurlDir.y) > maxDirectionX ? (mCurlDir.y > 0 ? maxDirectionX : -maxDirectionX)
                    : mCurlDir.y;
            LogUtils.d(TAG, "修改后的方向 x:" + mCurlDir.x + " , y:" + mCurlDir.y);


        }
    }

    /**
     * Fits the curl inside the page being curled and hands it to the curl mesh. A curl point at or
     * past the outer edge resets the mesh and returns without refreshPage; a zero direction also
     * resets it.
     */
    private void setCurlPos(PointF curlPos, PointF curlDir, float radius) {
        final CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
        CurlMesh pageCurl = mReadViewTouchListener.getPageCurl();

        /* 不移动超出页面边界. */
        if (mCurlState == CURL_RIGHT || (mCurlState == CURL_LEFT && mReadViewTouchListener.getViewMode() == 1)) {
            RectF rightRect = renderer.getPageRect(CurlRenderer.PAGE_RIGHT);
            if (curlPos.x >= (rightRect.right)) {
                pageCurl.reset();
                mReadViewTouchListener.requestRender();
                LogUtils.d(TAG, "requestRender----------超出右边界时刷新-----10" + "    curlPos.x 的值为：" + curlPos.x + "， pageRect.right的值为：" + rightRect.right);
                return;
            }

            // The curl point is kept at or right of the right page's left edge.
            if (curlPos.x < rightRect.left) {
                curlPos.x = rightRect.left;
            }


            // bottomy is where the curl line meets the page's left edge; if that lies above top or
            // below bottom, the direction is replaced by one perpendicular to the segment from
            // that corner to the curl point, so the curl line runs through the corner.
            if (curlDir.y != 0) {
                float dist = (curlPos.x - rightRect.left);
                float bottomy = curlPos.y + curlDir.x * dist / curlDir.y;
                if (curlDir.y < 0 && bottomy < rightRect.top) {
                    curlDir.x = curlPos.y - rightRect.top;
                    curlDir.y = rightRect.left - curlPos.x;
                } else if (curlDir.y > 0 && bottomy > rightRect.bottom) {
                    curlDir.x = rightRect.bottom - curlPos.y;
                    curlDir.y = curlPos.x - rightRect.left;
                }
            }


        } else if (mCurlState == CURL_LEFT) {
            // When the model reported isMoveToFirstPage at press time, a left curl returns here
            // without changing the mesh or refreshing.
            if (mMoveToFirstPage) {
                return;
            }
            RectF leftRect = renderer.getPageRect(CurlRenderer.PAGE_LEFT);

            if (curlPos.x <= (leftRect.left)) {
                pageCurl.reset();
                mReadViewTouchListener.requestRender();
                LogUtils.d(TAG, "requestRender-----------超出左边界-------------11");
                return;
            }
            if (curlPos.x > leftRect.right) {
                curlPos.x = leftRect.right;
            }
            // Mirror of the right-page case: dist is measured from the left page's right edge, and
            // an overshoot pins the curl line to that edge's top or bottom corner.
            if (curlDir.y != 0) {
                float dist = (curlPos.x - leftRect.right);
                float bottomy = curlPos.y + curlDir.x * dist / curlDir.y;
                if (curlDir.y < 0 && bottomy < leftRect.top) {
                    curlDir.x = leftRect.top - curlPos.y;
                    curlDir.y = curlPos.x - leftRect.right;
                } else if (curlDir.y > 0 && bottomy > leftRect.bottom) {
                    curlDir.x = curlPos.y - leftRect.bottom;
                    curlDir.y = leftRect.right - curlPos.x;
                }
            }


            LogUtils.d(TAG, "requestRender----------手触摸屏幕时刷新界面--------------左");
        }


        /* 计算方向. */
        double dist = Math.sqrt(curlDir.x * curlDir.x + curlDir.y * curlDir.y);
        if (dist != 0) {
            curlDir.x /= dist;
            curlDir.y /= dist;

            pageCurl.curl(curlPos, curlDir, radius);

        } else {
            pageCurl.reset();
        }
        mReadViewTouchListener.refreshPage();
        LogUtils.d(TAG, "requestRender----------手触摸屏幕时刷新界面--------------12");
    }

    /**
     * Moves the pointer from mAnimationSource toward mAnimationTarget by the elapsed share of the
     * duration and feeds it to updateCurlPos. It is only called while currentTime is before the
     * end, so the share stays below 1.
     */
    public void onSimulationAnimationProcessing(long currentTime) {
        if (mCurlState == CURL_NONE) {
            mReadViewTouchListener.updateCurrentBitmapFromModel();
        }
        mPointerPos.set(mAnimationSource); //初始时两点重合
        float x = ((float) (currentTime - mAnimationStartTime) / mAnimationDurationTime);
        // Smoothstep easing, 3x²-2x³: a quarter of the time covers about 0.156 of the way, half
        // the time exactly half.
        x = x * x * (3 - 2 * x);
        mPointerPos.x += (mAnimationTarget.x - mAnimationSource.x) * x;
        // A drag back with isBackSimulateRoll true keeps the pointer at mid-height instead of
        // easing y.
        if (mAnimationFromDrag && mScrollDirection == DIRECTION_LAST && mReadViewTouchListener.isBackSimulateRoll()) {
            mPointerPos.y = mReadViewTouchListener.getViewHeight() / 2.0f;
        } else {
            mPointerPos.y += (mAnimationTarget.y - mAnimationSource.y) * x;
        }
        updateCurlPos();
    }

    /**
     * Returns true when no animation runs, after letting the curl follow the pointer if a curl
     * side is set, and false while animating or on the call that ends it. The start time is taken
     * on the first animating call after resetTouchData, not when initCurlAnimation ran.
     */
    public boolean handleSimulateAnimation() { // 根据时间进行重算
        boolean isAnimate = false;
        boolean loading = !mReadViewTouchListener.isAnimationEnd();
        if (loading && mGlAnimateStart) {
            isAnimate = true;
        }
        if (isAnimate) {
            if (mAnimateFlag) {
                mAnimationStartTime = SystemClock.uptimeMillis();
                mAnimateFlag = false;
            }

            long currentTime = SystemClock.uptimeMillis();
            LogUtils.e(TAG, "mAnimationStartTime :" + mAnimationStartTime + " , mAnimationDurationTime : " + mAnimationDurationTime
                    + " ,currentTime :" + currentTime);
            // 如果动画已经完了则处理结束的逻辑
            if (currentTime >= mAnimationStartTime + mAnimationDurationTime) {
                onSimulationAnimationStop(currentTime);
            } else { // 否则继续动画
                onSimulationAnimationProcessing(currentTime);
            }
        } else {
            if (mCurlState != CURL_NONE) {
                updateCurlPos();
            }
            return true;
        }
        return false;
    }

    /**
     * Swaps meshes so the curled mesh takes a side page's place, clears mCurlState, records the
     * finished direction unless it was a rollback, and calls dealOnSimulateAnimationEnd in every
     * case.
     */
    private void onSimulationAnimationStop(long currentTime) {

        final CurlRenderer renderer = mReadViewTouchListener.getCurlRender();
        boolean loading = !mReadViewTouchListener.isAnimationEnd();

        // Previous-page end: the curling mesh is reset onto the right rect and becomes the right
        // page, and the old right mesh is removed from the renderer and set as the curl mesh.
        if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
            CurlMesh curMeshTmp = mReadViewTouchListener.getPageCurl();
            CurlMesh rightMesh = mReadViewTouchListener.getRightPageCurl();

            curMeshTmp.setRect(renderer.getPageRect(CurlRenderer.PAGE_RIGHT));
            curMeshTmp.setFlipTexture(false);
            curMeshTmp.reset();

            renderer.removeCurlMesh(rightMesh);

            mReadViewTouchListener.setPageCurl(rightMesh);
            mReadViewTouchListener.setRightPageCurl(curMeshTmp);

            mCurlState = CURL_NONE;

            // A completed previous-page turn records CURL_LEFT, read by isTempCurlStateLast; a
            // rollback records CURL_NONE.
            mTempCurlState = mRollBack ? CURL_NONE : CURL_LEFT;

            LogUtils.d(TAG, "翻上一页动画结束时将动画的方向状态置为初始值CURL_NONE");
            LogUtils.d(TAG, "翻上一页动画结束----resetBitmap----updateCurlPos");
            mReadViewTouchListener.resetBitmap();
            mReadViewTouchListener.updateCurrentBitmapFromModel();
        } else if (mAnimationTargetEvent == SET_CURL_TO_LEFT) {
            // Next-page end: the curling mesh moves to the left rect with a flipped texture and
            // becomes the left page, and is also removed from the renderer when the left page is
            // not rendered.
            CurlMesh curMeshTmp = mReadViewTouchListener.getPageCurl();
            CurlMesh leftMesh = mReadViewTouchListener.getLeftPageCurl();

            curMeshTmp.setRect(renderer.getPageRect(CurlRenderer.PAGE_LEFT));
            curMeshTmp.setFlipTexture(true);
            curMeshTmp.reset();
            renderer.removeCurlMesh(leftMesh);

            if (!mReadViewTouchListener.isRenderLeftPage()) {
                renderer.removeCurlMesh(curMeshTmp);
            }
            mReadViewTouchListener.setPageCurl(leftMesh);
            mReadViewTouchListener.setLeftPageCurl(curMeshTmp);

            mCurlState = CURL_NONE;

            mTempCurlState = mRollBack ? CURL_NONE : CURL_RIGHT;

            LogUtils.d(TAG, "翻下一页动画结束时将动画的方向状态置为初始值CURL_NONE");
            // Bitmaps are reset only while isAnimationEnd is false and this call comes within 300
            // ms of the planned end.
            if (loading) {
                if (currentTime <= mAnimationStartTime + mAnimationDurationTime + 300) {
                    LogUtils.d(TAG, "翻下一页动画结束----resetBitmap----updateCurlPos");
                    mReadViewTouchListener.resetBitmap();
                    mReadViewTouchListener.updateCurrentBitmapFromModel();
                }
            }
        }

        mReadViewTouchListener.dealOnSimulateAnimationEnd();
    }

    /**
     * Returns true while an end action is pending and null otherwise.
     */
    protected Boolean excludeScenesWhenAnimateIfNeed() {
        if (mAnimationTargetEvent != DO_NOTHING) {
            return true;
        }
        return null;
    }

    public void resetAnimationTargetEvent() {
        mAnimationTargetEvent = DO_NOTHING;
    }

    /**
     * Arms the next animation: handleSimulateAnimation waits for mGlAnimateStart from
     * initCurlAnimation and then takes a fresh start time.
     */
    public void resetTouchData() {
        mGlAnimateStart = false;
        mAnimateFlag = true;
    }


    /**
     * 获取当前的卷曲状态
     */
    private int getCurlState() {
        // The previous direction curls from the left and the next from the right; anything else
        // gives no curl.
        int curlState = CURL_NONE;
        if (mScrollDirection == DIRECTION_LAST) {
            curlState = CURL_LEFT;
        } else if (mScrollDirection == DIRECTION_NEXT) {
            curlState = CURL_RIGHT;
        }

        return curlState;
    }

    /**
     * 根据翻页的方向设置卷曲状态
     */
    public void transformDirection(ClickAction clickAction) {
        super.transformDirection(clickAction);

        // A null action keeps the current curl side; otherwise the side follows the current scroll
        // direction.
        if (clickAction != null) {
            mCurlState = getCurlState();
            LogUtils.d(TAG, "点击翻页时设置仿真翻页的方向mCurlState：" + mCurlState);
        }
    }

    /**
     * 设置状态均为初始值
     */
    public void restoreScrollDirection() {
        // Besides the base reset, clears the finished-turn record.
        super.restoreScrollDirection();
        mTempCurlState = CURL_NONE;
    }

    /**
     * True after a completed next-page turn recorded in onSimulationAnimationStop or by
     * setTempCurlStateToNext.
     */
    public boolean isTempCurlStateNext() {
        return mTempCurlState == CURL_RIGHT;
    }

    public boolean isTempCurlStateLast() {
        return mTempCurlState == CURL_LEFT;
    }

    public void resetCurlState() {
        mCurlState = CURL_NONE;
    }
    public void resetTempCurlState() {
        mTempCurlState = CURL_NONE;
    }
    public void setTempCurlStateToNext() {
        mTempCurlState = CURL_RIGHT;
    }
}
