/*
 * Reacts to view size changes by asking the reader model to re-lay out pages, but only when the
 * new size looks like a split-screen window. resetScreenSize stores the size in one shared
 * runnable and posts it 200 ms later; the runnable then hands the latest stored size and the last
 * applied size to resizeScreen. A size counts as a plain case and is ignored when its height or
 * width matches the initial page height, the previous height, or the swapped previous size, each
 * within one status bar height.
 */
package com.melnetro.android.reader.view;

import android.content.Context;
import android.view.View;

import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.utils.LogUtils;

/**
 * 窗口大小发送改变场景
 * 1. 分屏的时候
 * 2. 妙划、全面屏手势等下滑状态栏
 * 3. 竖屏切换横屏状态栏
 */
public class ResizeScreenHelper {

    public static final String TAG = "ResizeScreenHelper";

    private Context mContext;
    private IReaderModel mReaderModel;
    private ResizeScreenRunnable mResizeScreenRunnable;

    public ResizeScreenHelper(Context context, IReaderModel readerModel) {
        mResizeScreenRunnable = new ResizeScreenRunnable();
        mContext = context;
        mReaderModel = readerModel;
    }

    public void resetScreenSize(View view, int w, int h, int oldw, int oldh) {
        mResizeScreenRunnable.setSize(w, h, oldw, oldh);
        view.postDelayed(mResizeScreenRunnable, 200);
    }

    /**
     * The old size is taken from the view only on the first setSize; after that it is the size the
     * previous run applied, so each check compares against the last handled size. Example:
     * setSize(1080, 1200, 1080, 2200) stores an old size of 1080x2200; after run the old size
     * becomes 1080x1200.
     */
    private class ResizeScreenRunnable implements Runnable {
        private int mWidth;
        private int mHeight;
        private int mOldWidth = -1;
        private int mOldHeight = -1;

        public void setSize(int w, int h, int oldw, int oldh) {
            mWidth = w;
            mHeight = h;

            if (mOldWidth == -1 || mOldHeight == -1) {
                mOldWidth = oldw;
                mOldHeight = oldh;
            }
        }

        @Override
        public void run() {
            resizeScreen(mWidth, mHeight, mOldWidth, mOldHeight);
            mOldWidth = mWidth;
            mOldHeight = mHeight;
        }
    }

    private void resizeScreen(int w, int h, int oldw, int oldh) {
        LogUtils.d(TAG, "resizeScreen w:" + w + " h:" + h + "oldw:" + oldw + " oldh:" + oldh);

        if (mReaderModel != null) {
            if (isInMultiWindowMode(w, h, oldw, oldh)) {
                LogUtils.d(TAG, "reloadPageByChangeScreenSize w:" + w + " h:" + h);
                // 高度需要加上statusbar的高度
                int statusBarHeight = ReaderSettings.getInstance(mContext).getStatusBarHeight();
                h += statusBarHeight;
                mReaderModel.reloadPageByChangeScreenSize(w, h);
            }
        }
    }

    /**
     * Example with initial height 2200 and a status bar of 80: h 2120 matches initHeight minus the
     * bar, so it is not split-screen; w 1080 and h 1000 after 1080x2200 match none of the three
     * tests, so the result is true.
     */
    private boolean isInMultiWindowMode(int w, int h, int oldw, int oldh) {
        // 1. 当前宽度或高度和初始高度一致（允许相差状态栏高度）时，不算是多窗口模式
        int statusBarHeight = ReaderUtils.getStatusBarHeight();
        int initHeight = ReaderSettings.getInstance(mContext).getPageHeight();
        boolean isInit = (h == initHeight || h == initHeight - statusBarHeight ||
                h == initHeight + statusBarHeight) ||
                (w == initHeight || w == initHeight - statusBarHeight ||
                        w == initHeight + statusBarHeight);

        // 2. 切换通知栏时候，高度为原始值或与原始值相差状态栏高度
        boolean isSwitchNotifi = (h == oldh || h == oldh - statusBarHeight || h == oldh + statusBarHeight);

        // 3. 切换横竖屏时候
        boolean isSwitchScreen = (h == oldw || h == oldw - statusBarHeight || h == oldw + statusBarHeight) &&
                (w == oldh || w == oldh - statusBarHeight || w == oldh + statusBarHeight);

        LogUtils.d(TAG, "isInMultiWindowMode w:" + w + " h:" + h + "oldw:" + oldw + " oldh:" + oldh +
                " statusBarHeight:" + statusBarHeight + " initHeight:" + initHeight);

        LogUtils.d(TAG, "isInMultiWindowMode isInit:" + isInit +
                " isSwitchNotifi:" + isSwitchNotifi +
                " isSwitchScreen:" + isSwitchScreen);

        if (isInit || isSwitchNotifi || isSwitchScreen) {
            return false;
        } else {
            return true;
        }
    }
}
