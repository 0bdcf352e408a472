/*
 * Draws a page-curl turn on a Canvas, with the page corner following the touch point. The host
 * view (ISimulatePageTurning) supplies the bitmaps, touch position, direction, shared paint and
 * scroller. setNeedImpl must run before any drawing, because it stores the host and reads the page
 * size from it. Each frame rebuilds two polygons in buildPaths and layers the pages through them.
 * On release, controlTouchPointWhenUp starts a scroller run of the touch point toward its end
 * position and starts the host's fling runnable.
 */
package com.melnetro.android.reader.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.widget.Scroller;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.view.ISimulatePageTurning;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿真翻页（Canvas）：页角沿触摸点折起。
 *
 * 折线是页角与触摸点连线的中垂线。页角一侧被折起的部分露出下一页，折起的部分按折线翻到页面上，
 * 以主题底色画出纸张背面，折线处画阴影。翻上一页时，上一页从左边折回，覆盖当前页。
 */
public class SimulateMoveHelper extends PageTurningHelper<ISimulatePageTurning> {

    /**
     * Compared against impl.getDirection(), so these values must match the ones the host reports
     * for a backward and a forward turn.
     */
    private static final int DIRECTION_LAST = 5;

    private static final int DIRECTION_NEXT = 6;

    /**
     * Length in milliseconds of the release animation passed to Scroller.startScroll.
     */
    private static final int ANIMATION_DURATION = 400;

    private ISimulatePageTurning impl;

    private final Path mFoldPath = new Path();

    private final Path mFlapPath = new Path();

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * ARGB with alpha 0x55, a partly transparent black; replaced by the host's first shadow colour
     * when the host provides one.
     */
    private int mShadowColor = 0x55000000;

    public SimulateMoveHelper(Context context) {
        super(context);
        mShadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setNeedImpl(ISimulatePageTurning impl) {
        this.impl = impl;
        int[] shadowColors = impl.getShadowColor();
        if (shadowColors != null && shadowColors.length > 0) {
            mShadowColor = shadowColors[0];
        }
        // The page size is read last, after impl is set, because setWideAndHeight reads it from
        // impl.
        setWideAndHeight();
    }

    @Override
    public void setWideAndHeight() {
        mWidth = impl.getViewWidth();
        mHeight = impl.getViewHeight();
    }

    @Override
    public void nextPage(Canvas canvas) {
        // Forward turn: the current page is the one folded, and the next page shows beneath it.
        drawTurning(canvas, impl.getCurrentBitmap(), impl.getNextBitmap());
    }

    @Override
    public void lastPage(Canvas canvas) {
        // Backward turn: the previous page is the folded one, and the current page shows beneath
        // it.
        drawTurning(canvas, impl.getPreBitmap(), impl.getCurrentBitmap());
    }

    @Override
    public void refreshCurrentPage(Canvas canvas) {
        if (impl == null) {
            return;
        }
        Bitmap currentBitmap = impl.getCurrentBitmap();
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        PageTurningHelper.rotateCanvas(context, canvas);
        canvas.drawBitmap(currentBitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * 画翻页中的一帧：turning 为被折起的页，below 为其下露出的页。
     */
    private void drawTurning(Canvas canvas, Bitmap turning, Bitmap below) {
        // Without a usable folded page, the frame falls back to drawing the plain current page.
        if (turning == null || turning.isRecycled()) {
            refreshCurrentPage(canvas);
            return;
        }
        PointF touch = impl.getTouchPoint();
        PointF corner = getCorner();
        float dx = corner.x - touch.x;
        float dy = corner.y - touch.y;
        // A touch within 1 px of the corner is drawn as an unfolded page. This also keeps the
        // squared length that buildPaths divides by above 1.
        boolean folded = dx * dx + dy * dy > 1f;
        if (folded) {
            buildPaths(touch, corner);
        }

        canvas.save();
        // The rotation is applied inside the outer save, so all four layers below share one
        // orientation, and the early return still restores it.
        PageTurningHelper.rotateCanvas(context, canvas);
        if (!folded) {
            canvas.drawBitmap(turning, 0, 0, null);
            canvas.restore();
            return;
        }

        // 被折起的页去掉折起部分
        canvas.save();
        canvas.clipPath(mFoldPath, Region.Op.DIFFERENCE);
        canvas.drawBitmap(turning, 0, 0, null);
        canvas.restore();

        // 折起部分露出下一页
        canvas.save();
        canvas.clipPath(mFoldPath);
        // If the page below is missing, recycled, or the same bitmap as the folded page, the area
        // is filled with the paper-back colour instead.
        if (below != null && !below.isRecycled() && below != turning) {
            canvas.drawBitmap(below, 0, 0, null);
        } else {
            canvas.drawColor(getBackColor());
        }
        canvas.restore();

        // 翻到页面上的纸张背面
        Paint paint = impl.getPaint();
        // The paint belongs to the host, so its colour and style are put back after the flap is
        // filled.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBackColor());
        canvas.drawPath(mFlapPath, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);

        // 折线处的阴影
        mShadowPaint.setColor(mShadowColor);
        // The shadow width scales with the page width but never drops below 2 px; for example, a
        // 1080 px wide page gives 12 px.
        mShadowPaint.setStrokeWidth(Math.max(2f, mWidth / 90f));
        canvas.drawPath(mFlapPath, mShadowPaint);
        canvas.restore();
    }

    /**
     * 被折起的页角：翻下一页时按按下位置取右下角或右上角，翻上一页时取右下角。
     */
    private PointF getCorner() {
        // Only a forward turn that started in the upper half of the view uses the top-right corner
        // (mWidth, 0).
        if (impl.getDirection() == DIRECTION_NEXT && impl.getDownY() < mHeight / 2f) {
            return new PointF(mWidth, 0);
        }
        return new PointF(mWidth, mHeight);
    }

    /**
     * 折线为页角与触摸点连线的中垂线；mFoldPath 是页面上页角一侧的部分，mFlapPath 是它按折线翻过来后的位置。
     */
    private void buildPaths(PointF touch, PointF corner) {
        float middleX = (touch.x + corner.x) / 2f;
        float middleY = (touch.y + corner.y) / 2f;
        float normalX = corner.x - touch.x;
        float normalY = corner.y - touch.y;

        // The page rectangle is clipped to the half-plane on the corner's side of the fold line,
        // judged by the sign of the dot product with the corner-to-touch vector. Each vertex on
        // that side is kept, and the point where an edge crosses the line is added.
        float[][] page = {{0, 0}, {mWidth, 0}, {mWidth, mHeight}, {0, mHeight}};
        List<float[]> cut = new ArrayList<float[]>();
        for (int i = 0; i < page.length; i++) {
            float[] a = page[i];
            float[] b = page[(i + 1) % page.length];
            float sideA = (a[0] - middleX) * normalX + (a[1] - middleY) * normalY;
            float sideB = (b[0] - middleX) * normalX + (b[1] - middleY) * normalY;
            if (sideA >= 0) {
                cut.add(a);
            }
            if ((sideA >= 0) != (sideB >= 0)) {
                // t is the fraction along edge a to b at which the side value reaches zero.
                // Example: a 1000×1600 page, corner (1000, 1600), touch (600, 1200). The middle is
                // (800, 1400) and the normal (400, 400). The right edge gives t = 0.75 at (1000,
                // 1200) and the bottom edge t = 0.4 at (600, 1600), so the fold is the triangle of
                // those two points and the corner.
                float t = sideA / (sideA - sideB);
                cut.add(new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
            }
        }

        mFoldPath.reset();
        mFlapPath.reset();
        float lengthSquare = normalX * normalX + normalY * normalY;
        for (int i = 0; i < cut.size(); i++) {
            float[] p = cut.get(i);
            float side = (p[0] - middleX) * normalX + (p[1] - middleY) * normalY;
            // Mirrors each point across the fold line, and points on the line (side 0) stay put.
            // In the example, the corner has side 160000 and squared length 320000, so it moves by
            // 2·160000·400/320000 = 400 on each axis, to (600, 1200), the touch point.
            float reflectX = p[0] - 2 * side * normalX / lengthSquare;
            float reflectY = p[1] - 2 * side * normalY / lengthSquare;
            if (i == 0) {
                mFoldPath.moveTo(p[0], p[1]);
                mFlapPath.moveTo(reflectX, reflectY);
            } else {
                mFoldPath.lineTo(p[0], p[1]);
                mFlapPath.lineTo(reflectX, reflectY);
            }
        }
        mFoldPath.close();
        mFlapPath.close();
    }

    private int getBackColor() {
        int bgColor = context.getResources().getColor(ReaderSettings.getInstance(context).getTheme().getBgColor());
        // The back of the paper is the theme background darkened to 90% per channel using integer
        // division, so a channel of 200 becomes 180.
        return Color.rgb(Color.red(bgColor) * 9 / 10, Color.green(bgColor) * 9 / 10, Color.blue(bgColor) * 9 / 10);
    }

    /**
     * 抬手后把页角动画到终点：翻页完成时翻到左侧外，回滚时回到页角；翻上一页则相反。
     */
    @Override
    public void controlTouchPointWhenUp(boolean isMove) {
        Scroller scroller = impl.getScroller();
        PointF touch = impl.getTouchPoint();
        PointF corner = getCorner();
        boolean rollBack = impl.isRollBack();
        // Backward turns reverse the meaning of rollBack. A completed backward turn ends at the
        // corner, while a completed forward turn carries the corner to x = -mWidth, off the left
        // edge.
        boolean toCorner = impl.getDirection() == DIRECTION_LAST ? !rollBack : rollBack;
        float targetX = toCorner ? corner.x : -mWidth;
        float targetY = corner.y;
        // With a bottom corner, the target y is set just inside the page height, for example
        // 1599.99 for a 1600 px page.
        if (corner.y >= mHeight) {
            targetY = mHeight - 0.01f;
        }
        // The start and distance are cast to int, so their fractional parts are dropped before the
        // 400 ms scroll.
        scroller.startScroll((int) touch.x, (int) touch.y, (int) (targetX - touch.x), (int) (targetY - touch.y),
                ANIMATION_DURATION);
        impl.getFlingRunnable().startModeBookUsingDistance();
    }

    @Override
    public void abortAnimation() {
        Scroller scroller = impl.getScroller();
        // Stops only a scroller that is still running; a finished or missing scroller is left
        // alone.
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }
}
