/*
 * A custom View that acts as the reader's page surface. It passes drawing, touch, scrolling, layer
 * and page-loading events to a ReaderViewHandler built from the reader model. It also turns
 * first/last page and chapter events into calls on the business callback. Nearly every method is a
 * no-op until setReaderModel has created the handler. Size changes are held in a shared runnable,
 * applied 200 ms later, and may make the model re-lay its pages.
 */
package com.melnetro.android.reader.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.IReaderModel;
import com.melnetro.android.reader.model.ThemeInfo;
import com.melnetro.android.reader.util.ReaderUtils;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.reader.view.IViewRefresh;
import com.melnetro.android.reader.view.ReaderViewHandler;
import com.melnetro.android.reader.view.ReaderViewHandlerFactory;
import com.melnetro.android.utils.Utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReaderView extends View implements IReaderView, IViewRefresh {
	private Context mContext;
	private IReaderModel mReaderModel;

	private IReaderBusiness mBusiness;

	/**
	 * Created by setReaderModel; stays null before that, so every forwarding method checks it
	 * first.
	 */
	private ReaderViewHandler mReaderViewHandler = null;

	/**
	 * Reused for every size change, so it keeps the last handled size between posts.
	 */
	private ResizeScreenRunnable mResizeScreenRunnable = new ResizeScreenRunnable();

	public ReaderView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public ReaderView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Both constructors come here. It picks a hardware layer when ReaderUtils reports support and
	 * a software layer otherwise, and applies it through setRenderLayerType.
	 */
	private void init(Context context){
		mContext = context;
        if (ReaderUtils.checkSupportHardwareLayer()) {
            setRenderLayerType(View.LAYER_TYPE_HARDWARE);
        } else {
        	setRenderLayerType(View.LAYER_TYPE_SOFTWARE);
        }
	}
	
	/**
	 * Builds a new handler for each model. If a business was set earlier it is passed on now, so
	 * setBusiness and setReaderModel may be called in either order. The model's page width and
	 * height are then pushed into the fresh handler.
	 */
	@Override
    public void setReaderModel(IReaderModel readerModel) {
		mReaderModel = readerModel;
		mReaderViewHandler = ReaderViewHandlerFactory.createReaderViewHandler(mContext, this, readerModel);
		if (mBusiness != null) {
			mReaderViewHandler.setBusiness(mBusiness);
		}
		setWidthAndHeight(mReaderModel.getReaderSetting().getPageWidth(), mReaderModel.getReaderSetting().getPageHeight());
    }
	
	/**
	 * Stored even when no handler exists yet, so a later setReaderModel can hand it over.
	 */
	@Override
    public void setBusiness(IReaderBusiness business) {
		mBusiness = business;
		if (mReaderViewHandler != null) {
			mReaderViewHandler.setBusiness(business);
		}
    }
	
	@Override
    public void getBitmapWithBackground(Bitmap bitmap) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.getBitmapWithBackground(bitmap);
		}
    }
	
	@Override
    public void notifySettingRefresh() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.notifySettingRefresh();
		}
    }
	
	@Override
    public void changeTheme(ThemeInfo themeInfo) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.changeTheme(themeInfo);
		}
    }
	
	@Override
    public void onChapterDownloadStart() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onChapterDownloadStart();
		}
    }
	
	@Override
    public void onChapterDownloadEnd() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onChapterDownloadEnd();
		}
    }
	
	@Override
    public void onCurrentChapterDownloadStart() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onCurrentChapterDownloadStart();
		}
    }
	
	@Override
    public void onCurrentChapterDownloadEnd() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onCurrentChapterDownloadEnd();
		}
    }

	@Override
	public void onRefreshView() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onRefreshView();
		}
	}
	
	@Override
	public void redrawBottom() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.redrawBottom();
		}
	}
	
	/**
	 * Assumes the parent is a RelativeLayout; any other parent makes the casts throw
	 * ClassCastException. With the status bar shown, a negative top margin equal to its height
	 * moves the view up by that amount; otherwise the margin is reset to 0.
	 */
	@Override
	public void updateReaderViewLayoutParams(boolean showStatusBar) {
		if (showStatusBar){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.topMargin = -ReaderUtils.getStatusBarHeight();
			setLayoutParams(params);
		}else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.topMargin = 0 ;
			setLayoutParams(params);
		}
	}

	/**
	 * Reports the handler's touch-cancel flag as the loading state, and false before a model is
	 * set.
	 */
	@Override
	public boolean isLoading() {
		return mReaderViewHandler != null ? mReaderViewHandler.isTouchCancel() : false;
	}
	
	@Override
	public void setWidthAndHeight(int pageWidth, int pageHeight) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.setWidthAndHeight(pageWidth, pageHeight);
		}
	}
	
	/**
	 * Asks the handler to apply its own layer type to this view again, after closeHardareLayerType
	 * has forced a software layer.
	 */
	@Override
    public void restoreLayerType(){
		if (mReaderViewHandler != null) {
			mReaderViewHandler.setLayerType(this);
		}
	}
	
	@Override
    public void closeHardareLayerType(){
		if (mReaderViewHandler != null) {
			mReaderViewHandler.postSetViewLayer(this, View.LAYER_TYPE_SOFTWARE);
		}
	}
	
	/**
	 * Only works when the context is an Activity; with any other context the requested orientation
	 * is left unchanged.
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
	}

	/**
	 * Always true; this view keeps no animation state of its own.
	 */
	@Override
	public boolean isAnimationEnd() {
		return true;
	}

	/**
	 * Intentionally empty; the flag has no effect here.
	 */
	@Override
	public void setRefreshPageAfterAnimation(boolean isRefresh) {

	}

	@Override
	public boolean isWhole() {
		return true;
	}

	@Override
	public void turnPage(boolean isLeftRight) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.turnPage(isLeftRight);
		}
	}

	/**
	 * A null runnable is ignored; otherwise it is passed to Utility.runOnUiThread.
	 */
	@Override
	public void renderPage(Runnable runnable) {
		if(runnable != null){
			Utility.runOnUiThread(runnable);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onDraw(canvas);
		}
	}

	/**
	 * Before a model is set, touches get the default View handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mReaderViewHandler != null ? mReaderViewHandler.onTouchEvent(event) : super.onTouchEvent(event);
	}

	@Override
	public void onCurrentPageLoaded() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onCurrentPageLoaded();
		}
	}

	@Override
	public void onNextPageLoaded(boolean isLoadSync) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onNextPageLoaded(isLoadSync);
		}
	}

	@Override
	public void onPreviousPageLoaded(boolean isLoadSync) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.onPreviousPageLoaded(isLoadSync);
		}
	}

	@Override
	public void setNeedInvalidate(boolean isNeed) {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.setNeedInvalidate(isNeed);
		}
	}

	/**
	 * This and the next three methods map end-of-content events onto the business callbacks, and
	 * are dropped while no business is set.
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

	@Override
	public View getCurrentView() {
		return this;
	}

	/**
	 * The framework calls this while drawing, and it is forwarded so the handler can update its
	 * own scrolling.
	 */
	@Override
	public void computeScroll() {
		if (mReaderViewHandler != null) {
			mReaderViewHandler.computeScroll();
		}
	}

	/**
	 * Calls View.setLayerType(int, Paint) through reflection with a null paint. If the lookup or
	 * the call fails, the exception is printed and the view keeps its current layer type.
	 */
	@Override
	public void setRenderLayerType(int layerType) {
		try {
			Method methodSetLayerType = View.class.getDeclaredMethod("setLayerType",int.class ,Paint.class);
			methodSetLayerType.invoke(this,layerType,null);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resizes are ignored while the hosting activity is finishing.
		if (mContext instanceof Activity) {
			Activity currentAct = (Activity) mContext;
			if (currentAct.isFinishing()) {
				return;
			}
		}
		// Each call overwrites the pending size, and the run 200 ms later uses whatever size was
		// last stored before it executes.
		mResizeScreenRunnable.setSize(w, h, oldw, oldh);
		postDelayed(mResizeScreenRunnable, 200);
	}

	/**
	 * Reloads pages at the new size only when canSystemChanged accepts the change and a model
	 * exists.
	 */
	private void resizeScreen(int nWidth, int nHeight, int nOldWidth, int nOldHeight) {
		boolean canSystemChanged = canSystemChanged(nWidth, nHeight, nOldWidth, nOldHeight);
		if (mReaderModel != null && canSystemChanged) {
			mReaderModel.reloadPageByChangeScreenSize(nWidth, nHeight);
		}
	}

	/**
	 * 仅在竖屏且高度变化不是状态栏显示/隐藏引起时返回true
	 */
	private boolean canSystemChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		// Example in portrait with page height 1920, status bar 72 and old height 1920: a new
		// height of 1848 matches height minus the status bar, so the result is false. A new height
		// of 1000 matches none of the six cases, so the result is true.
		boolean changedValue = true;
		boolean changedFinalValue = false;
		ReaderSettings readerSettings = ReaderSettings.getInstance(mContext);
		boolean verticalScreen = readerSettings.isVerticalScreen();
		if (verticalScreen) {
			int height = readerSettings.getPageHeight();
			int statusBarHeight = ReaderUtils.getStatusBarHeight();

			boolean isInit = false;
			if (newHeight == height || newHeight == height - statusBarHeight || newHeight == height + statusBarHeight) {
				isInit = true;
			}

			boolean isSwitchNotifi = false;
			if (newHeight == oldHeight || newHeight == oldHeight - statusBarHeight || newHeight == oldHeight + statusBarHeight) {
				isSwitchNotifi = true;
			}

			// A match against either the configured page height or the previous height blocks the
			// reload; in landscape the result stays false.
			changedFinalValue = isInit || isSwitchNotifi ? false : changedValue;
		}
		return changedFinalValue;
	}

	/**
	 * Holds the size to apply and the last size actually handled, which is shared across posts.
	 */
	private class ResizeScreenRunnable implements Runnable {
		private int mWidth;

		private int mHeight;

		/**
		 * -1 marks that no size has been recorded yet.
		 */
		private int mOldWidth = -1;

		private int mOldHeight = -1;

		public void setSize(int w, int h, int oldw, int oldh) {
			mWidth = w;
			mHeight = h;

			// The system's old size is taken only the first time. After that, old values change
			// only in run(), so a burst of changes is compared against the size last handled.
			if (mOldWidth == -1 || mOldHeight == -1) {
				mOldWidth = oldw;
				mOldHeight = oldh;
			}
		}

		@Override
		public void run() {
			resizeScreen(mWidth, mHeight, mOldWidth, mOldHeight);
			// Records the size just handled as the baseline for the next comparison.
			mOldWidth = mWidth;
			mOldHeight = mHeight;
		}
	}

}
