/*
 * Abstract layout base for the finish-reading views. The constructor chain ends by calling
 * initView, where subclasses inflate their layout. markFinish checks the caller's flag and the
 * network, loads the finish data on a worker thread, and hands it to loadData on the UI thread;
 * subclasses either render it or turn it into showError. share and formatText are shared helpers
 * for the subclasses' share button and number labels.
 */
package com.mivatec.feature.readfinish.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mivatec.core.external.share.ShareUTInfo;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.readfinish.ReadEndRequest;
import com.mivatec.feature.readfinish.bean.ReadFinishData;
import com.mivatec.feature.share.ShareCustomViewActivity;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.CustomTypefaceSpan;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.TextViewUtils;

public abstract class BaseReadFinishView extends RelativeLayout {

    public BaseReadFinishView(Context context) {
        this(context, null);
    }

    public BaseReadFinishView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseReadFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside the superclass constructor, before subclass field initializers. A
        // subclass field given an initializer would overwrite the view assigned in initView, so
        // subclasses leave those fields uninitialised.
        initView(context);
    }

    /**
     * 标记完本任务
     */
    public void markFinish(boolean canMark, int bookId) {
        // A false canMark shows error type 1 without sending any request, and no network shows
        // type 0. Both cases return early, so loadData is not called.
        if (!canMark) {
            showError(1);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            showError(0);
            return;
        }
        // The worker task performs the blocking request. The UI-thread task casts the param it
        // receives to the ResultInfo that the worker returned, so loadData is reached from the UI
        // thread.
        new TaskManager("mark finish task").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object param) {
                return ReadEndRequest.loadReadEndInfo(bookId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object param) {
                ResultInfo<ReadFinishData> result = (ResultInfo<ReadFinishData>) param;
                loadData(bookId, result);
                return null;
            }
        }).execute();
    }

    /**
     * 初始化界面
     */
    protected abstract void initView(Context context);

    /**
     * 调整夜间模式
     */
    public abstract void setNightMode(boolean nightMode);

    /**
     * 获取结果后刷新数据
     */
    protected abstract void loadData(int bookId, ResultInfo<ReadFinishData> result);

    /**
     * 获取失败显示错误提示
     * @param type {@code 0} 表示网络错误失败,{@code 1} 表示标记完本失败
     */
    protected abstract void showError(int type);


    /**
     * 分享
     */
    public void share(String imageUrl, ShareUTInfo shareUTInfo) {
        // Night mode is read from ReaderSettings, not from the value last passed to setNightMode.
        boolean nightMode = ReaderSettings.getInstance(getContext()).isNightMode();
        ShareCustomViewActivity.startWithData(getContext(), imageUrl, nightMode, shareUTInfo);
    }

    /**
     * 设置自定义字体以及变大字号
     * @param timeStr 数值
     * @param text 单位
     */
    public SpannableString formatText(String timeStr, int size, String text, int textSize) {
        // Example: timeStr "12" and text "h" give "12 h". Chars 0–2 get size dp and the custom
        // typeface, and chars 2–4 (the space and the unit) get textSize dp, because
        // AbsoluteSizeSpan's true flag means dip units.
        text = " " + text;
        SpannableString spannableString = new SpannableString(String.format("%s%s", timeStr,text));
        //重设置time字号大小
        spannableString.setSpan(new AbsoluteSizeSpan(size, true), 0, timeStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //重设置单位的字号大小
        spannableString.setSpan(new AbsoluteSizeSpan(textSize, true), timeStr.length(), timeStr.length() + text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //time设置自定义字体
        spannableString.setSpan(new CustomTypefaceSpan(TextViewUtils.getYanSJWFontName(), TextViewUtils.getYanSJWTypeface()), 0, timeStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
