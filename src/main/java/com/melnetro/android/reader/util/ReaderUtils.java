/*
 * Collects static helpers for the reader. They turn screen and view sizes into portrait or
 * landscape page dimensions and map tap positions to page turns or the menu. They also convert the
 * SDK's table of contents into CatalogInfo lists and find the entry that holds a page, and they
 * measure text and read streams, network state and brightness. No state is kept: each method reads
 * only its arguments, Context services, system settings or the SDK wrapper. The size helpers build
 * on getScreenSize (application area) and getScreenRealSize (whole display), and getLocalCatalog
 * passes each entry through convert2CatalogInfo.
 */
package com.melnetro.android.reader.util;

import com.melnetro.android.utils.DensityUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.selnovel.android.sdk.DataObject;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.core.athena.SDKWrapper;
import com.melnetro.android.reader.model.CatalogInfo;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.DeviceUtils;
import com.melnetro.android.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 此工具类仅供阅读器自己使用，外面不要依赖此工具类。
 */

public class ReaderUtils {

	/** 普通机型 */
	public static final int FULL_SCREEN_DEFAULT = 0;
	/** 带SmartBar的机型 */
	public static final int FULL_SCREEN_HIDE_NAV = 1;
	/** 没有实体menu按键的机型（ICS及以上） */
	public static final int FULL_SCREEN_LOW_PROFILE = 2;
	
	/**
	 * Checks run in order of precedence. A null context gives FULL_SCREEN_DEFAULT. A SmartBar
	 * gives FULL_SCREEN_HIDE_NAV. Otherwise, a stored setting saying there is no permanent menu
	 * key gives FULL_SCREEN_LOW_PROFILE, but only on ICS or later; anything else stays
	 * FULL_SCREEN_DEFAULT.
	 */
	public static int getDeviceStatus(Context context) {
		int deviceStatus = FULL_SCREEN_DEFAULT;
		if (context != null) {
			if (DeviceUtils.hasMxSmartBar()) {
				deviceStatus = FULL_SCREEN_HIDE_NAV;
			} else {
				ReaderSettings settings = ReaderSettings.getInstance(context);
				boolean hasPermanentMenuKey = settings.isPermanentMenuKey();
				if (!hasPermanentMenuKey) {
					if (APIUtils.hasICS()) {
						deviceStatus = FULL_SCREEN_LOW_PROFILE;
					}
				}
			}
		}
		return deviceStatus;
	}

	/**
	 * TOUCH_AREA_COUNT_SCROLL does two jobs: it is the divisor that halves the height, and the
	 * multiplier that gives the far edge of the middle cell in scroll mode.
	 */
	private static final int TOUCH_AREA_COUNT_SCROLL = 2;
	private static final int TOUCH_AREA_X_COUNT = 3;
	private static final int TOUCH_AREA_Y_COUNT = 3;
	private static final int TOUCH_AREA_Y_COUNT_SCROLL = 3;
	/**
	 * 获取状态栏高度
	 * @return
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		// Reads from the system resources, so no Context is needed. If the dimen is absent, the
		// identifier is 0 and getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		result = Resources.getSystem().getDimensionPixelSize(resourceId);
		return result;
	}

	/**
	 * 获取 虚拟按键的高度
	 * @return
	 */
	public static int getNavigationBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		Resources res = context.getResources();
		// Returns the framework's configured dimension even on devices that show no navigation
		// bar; a null context gives 0.
		int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return res.getDimensionPixelSize(resourceId);
	}

	/**
	 * A cell's number is row * 3 + column, counted from the top left, which is how calcTouchArea
	 * builds its switch index.
	 */
	public static final int AREA_TOP_LEFT = 0;
	public static final int AREA_TOP_MIDDLE = 1;
	public static final int AREA_TOP_RIGHT = 2;
	public static final int AREA_MIDDLE_LEFT = 3;
	public static final int AREA_MIDDLE_MIDDLE = 4;
	public static final int AREA_MIDDLE_RIGHT = 5;
	public static final int AREA_BOTTOM_LEFT = 6;
	public static final int AREA_BOTTOM_MIDDLE = 7;
	public static final int AREA_BOTTOM_RIGHT = 8;
	/**
	 * 当前操作系统SDK版本。
	 */
	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean hasPermanentMenuKey(Context context, int os) {
		// True is the fallback for a null context, an os value below ICS and any exception; the os
		// value comes from the caller, not from Build.
		boolean hasMenuKey = true;
		if (context == null) {
			return hasMenuKey;
		}
		if (os < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return hasMenuKey;
		}
		try {
			hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		} catch (Exception e) {
		}
		return hasMenuKey;
	}

	public static int[] getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 得到当前屏幕的宽度和高度

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		// getMetrics reports the area available to the app, which can be smaller than what
		// getScreenRealSize returns for the whole display.
		windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenHeight = localDisplayMetrics.heightPixels;
		int mScreenWidth = localDisplayMetrics.widthPixels;
		return new int[] { mScreenWidth, mScreenHeight };
	}

	/**
	 * 若屏幕是竖向显示的，y > x；若屏幕是横向显示的，x > y 获取的宽高和当前屏幕的横竖显示有关，不一定是固定值
	 * 
	 * @param context
	 * @param isPort
	 * @return
	 */
	public static int getCurrentPageWidth(Context context, boolean isPort) {
		int[] screenSize = getScreenSize(context);
		int width = 0;
		width = screenSize[0];
		int height = screenSize[1];

		// Portrait takes the smaller side and landscape the larger, whatever the current rotation:
		// with 1080x1920, portrait gives 1080 and landscape 1920.
		if (isPort) {
			// 竖向显示的情况，取宽高中较小的值
			if (width >= height) {
				width = height;
			}
		} else {
			// 横向显示的情况，如果width不大于height，则取height作为宽度
			if (width <= height) {
				width = height;
			}
		}

		return width;
	}

	public static boolean isDefaultFont(Context context, String localPath) {
		// An exact string match with no path normalisation, so an equivalent path spelled
		// differently returns false.
		return localPath != null && localPath.equals(getDefaultFontPath(context));
	}

	/**
	 * 获取默认字体的本地路径
	 * @param context
	 * @return
	 */
	public static String getDefaultFontPath(Context context){
		return PathUtils.getExternalStorageMainDir(context) + File.separator + "fonts/fzlth.ttf";
	}
	
	public static int getScreenWidth(Context context){
		int[] screenSize = getScreenSize(context);
		return screenSize[0];
	}
	
	public static float getDensity(Context context) {
		float density = 2.0f;
		density = context.getResources().getDisplayMetrics().density;//屏幕密度
		return density;
	}
	
	public static int getDimensSize(Context context, int resId){
		if(context == null){
			return 0;
		}
		return context.getResources().getDimensionPixelSize(resId);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero: 301 px at density 3.0 gives 100.
		return (int) (pxValue / scale);
	} 
	
	public static int getViewWidth(boolean isPort,int measureHeight,int measureWidth, int mNotifactionBarHeight){
		int bWidth = 0;
		// Portrait width is the smaller measured side and landscape width the larger. The bar
		// height is subtracted in both cases, as it also is in getViewHeight: portrait 1080x1920
		// with a bar of 60 gives width 1020 and height 1860.
		if (isPort) {
			if (measureHeight <= measureWidth) {
				bWidth = measureHeight;
			} else {
				bWidth = measureWidth;
			}
			bWidth -= mNotifactionBarHeight;
		} else {
			if (measureHeight <= measureWidth) {
				bWidth = measureWidth;
			} else {
				bWidth = measureHeight;
			}
			bWidth -= mNotifactionBarHeight;
		}
		return bWidth;
		
	}
	
	public static int getViewHeight(boolean isPort,int measureHeight,int measureWidth, int mNotifactionBarHeight){
		int bHeight = 0;
		if (isPort) {
			if (measureHeight <= measureWidth) {
				bHeight = measureWidth;
			} else {
				bHeight = measureHeight;
			}
			bHeight -= mNotifactionBarHeight;
		} else {
			if (measureHeight <= measureWidth) {
				bHeight = measureHeight;
			} else {
				bHeight = measureWidth;
			}
			bHeight -= mNotifactionBarHeight;
		}
		return bHeight;
	}
	
	public static List<CatalogInfo> getLocalCatalog(int paid, long bookHandler) {
		List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
		
		//从本地直接获取大纲，不用做一些SDK的锁定操作，否则有可能在引擎已经退出之时做不必要的操作
		List<DataObject.AthTOC> athTOCs = SDKWrapper.getLocalCatalog(bookHandler);
		// A null result from the SDK yields an empty list, never null.
		if(athTOCs != null){
			
			for (DataObject.AthTOC athTOC : athTOCs ){
				
				CatalogInfo catalogInfo = convert2CatalogInfo(paid, athTOC);
				
				// Only a null AthTOC makes convert2CatalogInfo return null, so such entries are
				// dropped.
				if(catalogInfo == null){
					continue;
				}
				
				//定位时会用到这个值
				int chapterIndex = catalogInfo.getChapterIndex();
				// A negative chapter index takes the index of the entry added just before it. That
				// entry's index was already filled in this way, so a run of negatives all inherit
				// the last valid index, or 0 when the list starts with one.
				if (chapterIndex < 0) {
					
					int size = catalogs.size();
					if(size > 0){
						CatalogInfo preCatalog = catalogs.get(size - 1);
						int preIndex = preCatalog.getChapterIndex();
						catalogInfo.setChapterIndex(preIndex);
					} else {
						catalogInfo.setChapterIndex(0);
					}
				}
				
				catalogs.add(catalogInfo);
			}
		}
		return catalogs;
	}

	public static CatalogInfo convert2CatalogInfo(int paid, DataObject.AthTOC athTOC){
		
		if(athTOC == null){
			
			return null;
		}

		CatalogInfo catalogInfo = new CatalogInfo();
		catalogInfo.setChapterName(athTOC.title);
		catalogInfo.setChapterUrl(athTOC.uri);
		catalogInfo.setChapterIndex(athTOC.chapter);
		catalogInfo.setChapterId(String.valueOf(athTOC.chapter));

		//是否是付费章节
		boolean isVipChapter = (athTOC.opts & 0x02) != 0;
		catalogInfo.setFreeRead(isVipChapter ? 2 : 1);
		//是否带有未下载标记
		boolean isNotDownload = (athTOC.opts & 0x04) != 0;
		catalogInfo.setDownloadState(isNotDownload ? 0 : 1);

		if(isVipChapter && paid == 0){

			catalogInfo.setDownloadState(0);
		}
		catalogInfo.setPaid(paid);
		catalogInfo.setLevel(athTOC.level);
		return catalogInfo;
	}

	/**
	 * 通过pageIndex算出当前所属的catalogIndex
	 * 
	 * @param infos
	 * @param pageIndex
	 * @return
	 */
	public static int getCatalogIndexByPageIndex(List<CatalogInfo> infos, int chapterIndex, int pageIndex) {
		// Gives -1 for a null or empty list and when no entry matches chapterIndex. Example: if
		// positions 4, 5 and 6 belong to chapter 3 at pages 0, 5 and 9, page 7 returns 5. When a
		// chapter's first entry already starts past the page, i - 1 is the entry before it in the
		// list, which belongs to another chapter unless i is 0.
		if (infos == null || infos.isEmpty()) {
			return -1;
		}
		int length = infos.size();
		CatalogInfo info = null;
		int tempPageIndex = 0;
		int lastIndex = -1;
		for (int i = 0; i < length; i++) {
			info = infos.get(i);
			int tempChapterIndex = info.getChapterIndex();
			tempPageIndex = info.getPageIndex();
			// This expects entries of one chapter to be in ascending page order. The first entry
			// whose page is past pageIndex means the page belongs to the entry before it. If that
			// is the first entry, the result is -1. When no entry of the chapter starts after the
			// page, the chapter's last entry is returned.
			if (tempChapterIndex == chapterIndex) {
				if (tempPageIndex == pageIndex) {
					return i;
				} else if (tempPageIndex > pageIndex) {
					return i - 1;
				}
				lastIndex = i;
			}
		}

		return lastIndex;
	}

	/**
	 * 获取字符串的宽度
	 * 
	 * @param paint
	 *            画笔
	 * @param str
	 *            字符串
	 * @return
	 */
	public static int getStringWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// Each character width is rounded up before summing, so widths 10.2 and 10.2 give
				// 22, not 20. A null or empty string gives 0 without touching paint.
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
	/**
	 * 根据点击事件的位置和宽高，判断出对应的执行事件。 功能界面滚动模式使用。
	 * 
	 * @param x
	 *            点击位置的x坐标
	 * @param y
	 *            点击为之的y坐标
	 * @param maxHeight
	 *            高度，一般为整个控件的高度
	 * @param maxWidth
	 *            宽度，一般为整个控件的宽度
	 * @return
	 */
	public static ClickAction calcTouchAreaWhenScroll(int x, int y, int maxHeight, int maxWidth) {
		// Its parameter order is (maxHeight, maxWidth), the reverse of calcTouchArea.
		ClickAction action;

		int xWidth = maxWidth / TOUCH_AREA_X_COUNT;
		int yHeight = maxHeight / TOUCH_AREA_Y_COUNT_SCROLL;
		// Splits previous from next by the upper and lower halves.
		int halfHeight = maxHeight / TOUCH_AREA_COUNT_SCROLL;
		// The central cell opens the menu, with both edges inclusive. With maxHeight 1500 and
		// maxWidth 900 that cell is 500 to 1000 by 300 to 600; y 200 then turns back and y 1200
		// turns forward. y of 0 counts as NEXT_PAGE because the previous-page test needs y > 0.
		if (y <= yHeight * TOUCH_AREA_COUNT_SCROLL && y >= yHeight && x <= xWidth * TOUCH_AREA_COUNT_SCROLL && x >= xWidth) {
			action = ClickAction.MENU;
		} else if (y > 0 && y < halfHeight) {
			action = ClickAction.PREV_PAGE;
		} else {
			action = ClickAction.NEXT_PAGE;
		}
		return action;
	}
	
	/**
	 * 根据点击事件的位置和宽高，判断出对应的执行事件。
	 * 
	 * @param x
	 *            点击位置的x坐标
	 * @param y
	 *            点击为之的y坐标
	 * @param maxWidth
	 *            宽度，一般为整个控件的宽度
	 * @param maxHeight
	 *            高度，一般为整个控件的高度
	 * @return
	 */
	public static ClickAction calcTouchArea(int x, int y, int maxWidth, int maxHeight) {
		ClickAction action;
		// 将控件划分为3x3的点击区域
		int xWidth = maxWidth / TOUCH_AREA_X_COUNT;
		int yHeight = maxHeight / TOUCH_AREA_Y_COUNT;
		int xIndex = 0;
		int yIndex = 0;
		// A width under 3 pixels puts every tap in the right column, so it returns NEXT_PAGE. A
		// height under 3 puts every tap in the bottom row at column 0, so it returns PREV_PAGE;
		// both guards avoid dividing by zero.
		if (xWidth == 0) {
			xIndex = TOUCH_AREA_X_COUNT - 1;
		} else if (yHeight == 0) {
			yIndex = TOUCH_AREA_Y_COUNT - 1;
		} else {
			xIndex = x / xWidth;
			yIndex = y / yHeight;
		}
		// The clamping keeps taps on the far right or bottom edge in the last cell. With 900x1500,
		// x 850 and y 100 give index 2 and NEXT_PAGE, while x 450 and y 700 give index 4 and MENU.
		int index = (Math.min(yIndex, TOUCH_AREA_Y_COUNT - 1) * TOUCH_AREA_X_COUNT) + (Math.min(xIndex, TOUCH_AREA_X_COUNT - 1));

		switch (index) {
		case AREA_TOP_RIGHT:
		case AREA_MIDDLE_RIGHT:
		case AREA_BOTTOM_RIGHT:
			action = ClickAction.NEXT_PAGE;
			break;
		case AREA_TOP_LEFT:
		case AREA_MIDDLE_LEFT:
		case AREA_BOTTOM_LEFT:
			action = ClickAction.PREV_PAGE;
			break;
		default:
			action = ClickAction.MENU;
			break;
		}
		return action;
	}
	
	/**
	 * 获取画笔的字体高度
	 * @return
	 */
	public static int getFontHeight(float fontSize) {    
		Paint paint = new Paint();    
		paint.setTextSize(fontSize);    
		Paint.FontMetrics fm = paint.getFontMetrics();    
		// top is negative above the baseline, so descent - top spans the full glyph height; 2
		// pixels are then added. With top -30.5 and descent 7.9 the result is 39 + 2 = 41.
		return (int) Math.ceil(fm.descent - fm.top) + 2;    
	}
	
	public static void closeSafely(Closeable closeable) {
		if (closeable != null) {
			try {
				// Failures are printed and swallowed, so callers never see an exception from
				// closing.
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static byte[] toByteArray(InputStream input) {
		byte[] iStreamToByteArray = null;
		try {
			// Returns null instead of throwing when reading fails, and leaves the input stream
			// open for the caller to close.
			iStreamToByteArray = getBytes(input, 2048);
		} catch (IOException e) {
			Log.e("ReaderUtils", e.getMessage());
		}
		return iStreamToByteArray;
	}

	public static byte[] getBytes(final InputStream inputstream, final int iBufferSize) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] bArr = new byte[iBufferSize];
		try {
			while (true) {
				// Reads until the stream reports -1. Closing a ByteArrayOutputStream has no
				// effect, so toByteArray still works after the finally block.
				final int iLength = inputstream.read(bArr, 0, iBufferSize);
				if (iLength == -1) {
					break;
				}
				out.write(bArr, 0, iLength);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("ReaderUtils", e.getMessage());
				}
			}
		}
		return out.toByteArray();
	}
	
	/**
	 * 是否联网
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// Uses isAvailable, not isConnected. A null context or missing ConnectivityManager gives
		// false.
		return null != networkInfo && networkInfo.isAvailable();
	}
	
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo activeNetInfo = null;
		if (null != context){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivityManager){
				activeNetInfo = connectivityManager.getActiveNetworkInfo();
			}
		}
		return activeNetInfo;
	}
	
	public static int dip2px(Context context, float dpValue) {
		return DensityUtils.dip2px(context, dpValue);
	}
	
	/**
	 * 计算两条线段坐标的交点
	 * 
	 * @param P1
	 *            起点坐标
	 * @param P2
	 *            终点坐标
	 * @param P3
	 *            起点坐标
	 * @param P4
	 *            终点坐标
	 * @return
	 */
	public static PointF getCross(PointF P1, PointF P2, PointF P3, PointF P4) {
		PointF CrossP = new PointF();
		// 二元函数通式： y=ax+b
		float a1 = (P2.y - P1.y) / (P2.x - P1.x);
		float b1 = ((P1.x * P2.y) - (P2.x * P1.y)) / (P1.x - P2.x);

		float a2 = (P4.y - P3.y) / (P4.x - P3.x);
		float b2 = ((P3.x * P4.y) - (P4.x * P3.y)) / (P3.x - P4.x);
		CrossP.x = (b2 - b1) / (a1 - a2);
		CrossP.y = a1 * CrossP.x + b1;
		return CrossP;
	}
	
	/***
	 * 获取当前手机的亮度设置
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenBrightness(Context context) {
		// 255 is returned for a null context and when the setting cannot be read.
		int nowBrightnessValue = 255;
		if(context == null){
			return nowBrightnessValue;
		}
		try {
			android.content.ContentResolver resolver = context.getContentResolver();
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return nowBrightnessValue;
	}
	
	/**
	 * <p>供模拟翻页时调用</p>
	 * 检测是否应该开启硬件加速
	 * @return true，开启，false，不开启
	 */
	public static boolean checkSupportSimulateHardwareLayer(){
		// Short-circuit order: the general blacklist, then API level JELLY_BEAN_MR2 or later, then
		// the blacklist specific to simulated page turns.
		return checkSupportHardwareLayer() && APIUtils.hasJellyBeanMR2() && !ReaderDevicesUtils.isDeviceInSimulatePageTurnBlacklist();
	}

	
	/**
	 * <p>供切图、三个动画翻页等调用</p>
	 * 检测是否应该开启硬件加速
	 * @return true，开启，false，不开启
	 */
	public static boolean checkSupportHardwareLayer(){
		// 不在黑名单中的机型开启
		return !ReaderDevicesUtils.isDeviceInPageTurnBlacklist();
	}

	/**
	 * 根据RGB取颜色亮度值（各通道加权求和）。
	 * @param color 颜色
	 * @return
	 */
	public static float getColorBright(int color){

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// The alpha channel is ignored; only the weighted red, green and blue values are summed.
		float bright = .229f * r + .587f * g + .114f * b;

		return bright;
	}

	/**
	 * 输出竖版时的宽度（整个屏幕），即宽高中较小的值
	 * @param screenHeight 屏幕高度
	 * @param screenWidth 屏幕宽度
	 * @return
	 */
	public static int getReaderBitmapWidth(int screenHeight, int screenWidth) {

		return screenHeight <= screenWidth ? screenHeight : screenWidth;
	}

	/**
	 * 输出竖版时的高度（整个屏幕），即宽高中较大的值
	 * @param screenHeight 屏幕高度
	 * @param screenWidth 屏幕宽度
	 * @return
	 */
	public static int getReaderBitmapHeight(int screenHeight, int screenWidth) {

		return screenHeight <= screenWidth ? screenWidth : screenHeight;
	}

	/**
	 * 获取竖版全屏时的高度。
	 * @return
	 */
	public static int getVerticalFullScreenHeight(Context context) {
		int[] size = getScreenRealSize(context);
		// The arguments go in (height, width) order, so size[1] comes first.
		return getReaderBitmapHeight(size[1], size[0]);
	}

	/**
	 * 获取竖版全屏时的宽度。
	 * @return
	 */
	public static int getVerticalFullScreenWidth(Context context) {
		int[] size = getScreenRealSize(context);
		return getReaderBitmapWidth(size[1], size[0]);
	}

	public static int[] getScreenRealSize(Context context){
		WindowManager windowManager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
			method.invoke(display,displayMetrics);
		}catch (Exception e){
			e.printStackTrace();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				display.getRealMetrics(displayMetrics);
			}else{
				display.getMetrics(displayMetrics);
			}
		}
		int realWidth = displayMetrics.widthPixels;
		int realHeight = displayMetrics.heightPixels;
		return new int[]{realWidth,realHeight};
	}

	/**
	 * 是否是竖屏状态
	 * @param context
	 * @return
	 */
	public static boolean isVerticalOrientation(@NonNull Context context) {
		Resources resources = context.getResources();
		// Only ORIENTATION_PORTRAIT returns true; landscape, square or undefined orientations
		// return false.
		return resources.getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
	}
}
