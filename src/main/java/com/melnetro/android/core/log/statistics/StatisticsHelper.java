/*
 * Turns activity lifecycle calls, page switches, clicks and crashes into LogInfo records and hands
 * each to the ISender set by initialize. Session and page state sit in static fields, so every
 * instance reports the same session. onResume starts a session, emitting the launch log, or ends
 * an expired one and starts afresh; onPause and onResume post delayed updates to a background
 * handler thread that records visibility and when the app left the foreground. onAppQuit and
 * beforeKillProcess close the session with a final session log.
 */
package com.melnetro.android.core.log.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.melnetro.android.core.log.statistics.model.LogInfo;
import com.melnetro.android.core.log.statistics.model.PageInfo;
import com.melnetro.android.core.log.statistics.model.SessionInfo;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计类
 *
 */
public class StatisticsHelper {
    private static final String TAG = Utility.getStandardTagName("StatisticsHelper");
    /**
     * Null until the first onResume and again after onAppQuit; onResume, onAppQuit and the handler
     * hold the StatisticsHelper class lock when touching it.
     */
    private static SessionInfo mCurSession;
    private static PageInfo mCurPage;
    private static ISender mSender;
    private static HandlerThread mThread = new HandlerThread("StatisticsHandlerThread");
    private static Handler mAsyncHandler;
    private static final long MESSAGE_SEND_DELAY = 1000;//1秒发送延时
    private static final int MESSAGE_WHAT_UPDATE_SESSION = 0;

    static {
        mThread.start();
        // Started when the class loads, so the thread exists before any instance;
        // beforeKillProcess quits it and nothing restarts it.
        mAsyncHandler = new Handler(mThread.getLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_UPDATE_SESSION:
                        synchronized (StatisticsHelper.class) {
                        if (mCurSession != null) {
                            mCurSession.curActivityName = (String) msg.obj;
                            // arg1 > 0 comes from onResume and marks the session visible; 0 comes
                            // from onPause and stamps endTime, the moment onResume later measures
                            // the absence from.
                            if (msg.arg1 > 0) {
                                mCurSession.visible = true;
                            } else {
                                mCurSession.visible = false;
                                mCurSession.endTime = System.currentTimeMillis();
                            }
                        }
                        }
                        break;
                    default:
                        break;
                }
            }

            ;
        };
    }

    public StatisticsHelper() {
    }

    /**
     * Must run before onResume or onPause, which call getConfig and so use mSender without a null
     * check.
     */
    public void initialize(Context context, ISender sender) {
        mSender = sender;
    }

    public StatisticsConfig getConfig() {
        return mSender.getConfig();
    }

    /**
     * 每个activity在onResume结束后调用
     */
    public void onResume(Context context) {
        String activityName = context.getClass().getSimpleName();
        long time = System.currentTimeMillis();

        synchronized (StatisticsHelper.class) {
        if (mCurSession == null) {
            onSessionStart(activityName, time);
        } else {
            long offTime = time - mCurSession.endTime;
            // A session expires only after an onPause update has landed (visible false, endTime
            // set) and the gap exceeds getSessionAliveTime; a never-paused session has endTime -1
            // and stays alive.
            if (mCurSession.visible == false && mCurSession.endTime > 0 && offTime > getConfig()
                    .getSessionAliveTime()) {
                // 上个session死而复生，结束上次session，启动新的session

                LogInfo sessInfo = getSessionLog("default");
                // 结束会话
                mSender.onReceiveLog(sessInfo);
                // onSessionStart reuses the same SessionInfo object; the old values were already
                // copied into the session log just sent.
                onSessionStart(activityName, time);
            } else {
                Message message = mAsyncHandler.obtainMessage(MESSAGE_WHAT_UPDATE_SESSION);
                message.arg1 = 1;
                message.obj = activityName;
                // Dropping the pending update lets a quick pause and resume cancel out: pause at 0
                // ms and resume at 500 ms leaves only the visible update, so endTime is never
                // stamped.
                mAsyncHandler.removeMessages(MESSAGE_WHAT_UPDATE_SESSION);
                mAsyncHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAY);
            }
        }
        }
        if (getConfig().isOpenActivityDurationTrack())  {
            pageStart(activityName);
        }
    }

    private void onSessionStart(String activityName, long time) {
        if (mCurSession == null) {
            mCurSession = new SessionInfo();
        }
        mCurSession.curActivityName = activityName;
        mCurSession.startTime = time;
        mCurSession.endTime = -1;
        mCurSession.visible = true;
        // The launch log carries type "event" and ev_id "-1", plus the session start time.
        LogInfo launchLog = getLaunchLog(time);
        mSender.onReceiveLog(launchLog);
    }

    /**
     * 每个activity在onPause中调用
     */
    public void onPause(Context context) {
        String activityName = context.getClass().getSimpleName();

        // The session turns invisible only after MESSAGE_SEND_DELAY (1 s), and only if no onResume
        // replaces this message first.
        Message message = mAsyncHandler.obtainMessage(MESSAGE_WHAT_UPDATE_SESSION);
        message.arg1 = 0;
        message.obj = activityName;
        mAsyncHandler.removeMessages(MESSAGE_WHAT_UPDATE_SESSION);
        mAsyncHandler.sendMessageDelayed(message, MESSAGE_SEND_DELAY);
        if (getConfig().isOpenActivityDurationTrack())  {
            pageEnd(activityName);
        }
    }

    /**
     * 统计页面切换开始
     *
     * @param pageName 页面名称
     */
    public void pageStart(String pageName) {
        LogUtils.e(TAG, "wa-pageStart---" + pageName);
        long time = System.currentTimeMillis();
        if (mCurPage == null) {
            mCurPage = new PageInfo();
            mCurPage.preName = "";
            mCurPage.name = pageName;
            mCurPage.startTime = time;
            mCurPage.visible = true;
        } else {
            PageInfo newPage = new PageInfo();

            // 上个页面死而复生
            long offTime = time - mCurPage.endTime;
            // The previous page stays the referrer unless more than 1200 ms passed and either the
            // page changed or the gap also exceeds the session alive time. Example: page A ended
            // at 10000; B starting at 10500 gets ref A, B at 15000 gets an empty ref. A page that
            // never ended has endTime 0, so the gap is the whole timestamp.
            if (offTime > 1200 && (!pageName.equals(mCurPage.name) || offTime >
                    getConfig().getSessionAliveTime())) {
                newPage.preName = "";
            } else {
                newPage.preName = mCurPage.name;
            }

            newPage.name = pageName;
            newPage.startTime = time;
            newPage.visible = true;
            mCurPage = newPage;
        }
    }

    /**
     * 统计页面切换结束
     *
     * @param pageName 页面名称
     */
    public void pageEnd(String pageName) {
        LogUtils.e(TAG, "wa-pageEnd---" + pageName);
        // A pageEnd for any name other than the current page is ignored and emits nothing.
        if (mCurPage != null && pageName.equals(mCurPage.name)) {
            long time = System.currentTimeMillis();
            mCurPage.endTime = time;
            LogInfo pageLog = getPageInfo(pageName);
            mSender.onReceiveLog(pageLog);
        }
    }

    /**
     * 获取session信息
     */
    private LogInfo getSessionLog(String subType) {
        // Reads mCurSession, so callers must ensure a session exists.
        LogInfo sessionLog = new LogInfo();
        sessionLog.setLogType("info");
        sessionLog.addOtherParam("subtp", subType);
        sessionLog.addOtherParam("nm", "session");
        sessionLog.addOtherParam("st_tm", String.valueOf(mCurSession.startTime));
        sessionLog.addOtherParam("en_tm", String.valueOf(mCurSession.endTime));
        sessionLog.addOtherParam("sd_fl", "");//进入前台时长
        sessionLog.addOtherParam("rv_fl", "");//退到后台时长
        sessionLog.addOtherParam("ext", "");
        return sessionLog;
    }

    /**
     * 获取页面信息
     */
    private LogInfo getPageInfo(String pageName) {
        LogInfo pageLog = new LogInfo();
        pageLog.setLogType("pv");
        pageLog.addOtherParam("pg", pageName);
        pageLog.addOtherParam("st_tm", String.valueOf(mCurPage.startTime));
        pageLog.addOtherParam("en_tm", String.valueOf(mCurPage.endTime));
        pageLog.addOtherParam("ref", String.valueOf(mCurPage.preName));
        pageLog.addOtherParam("ext", "");
        return pageLog;
    }

    /**
     * 冷启动
     */
    private LogInfo getLaunchLog(long time) {
        LogInfo log = new LogInfo();
        log.setLogType("event");
        log.addOtherParam("ev_id", "-1");
        log.addOtherParam("tm", String.valueOf(time));
        log.addOtherParam("ext", "");
        return log;
    }

    /**
     * 获取点击事件信息
     */
    private LogInfo getClickInfo(String pg, String clickId, Map<String, String> extParamMap) {
        LogInfo pageLog = new LogInfo();
        pageLog.setLogType("click");
        pageLog.addOtherParam("pg", pg);
        pageLog.addOtherParam("ck_rg", clickId);
        pageLog.addOtherParam("tm", String.valueOf(System.currentTimeMillis()));
        pageLog.setExtParams(extParamMap);
        return pageLog;
    }

    /**
     * 打点事件
     *
     * @param clickId  点击事件ID
     * @param sendStat 是否需要发送
     */
    public void onClick(String pg, String clickId, Map<String, String> extParamMap, boolean sendStat) {
        if (extParamMap == null) {
            // A null map routes to the three-argument overload, which builds the click log without
            // extra parameters.
            onClick(pg, clickId, sendStat);
        } else {
            LogUtils.i(TAG, "wa-click---" + pg + "--" + clickId + "--" + extParamMap);
            LogInfo eventInfo = getClickInfo(pg, clickId, extParamMap);
            eventInfo.setSendAfterSaved(sendStat);
            if (mSender != null) {
                mSender.onReceiveLog(eventInfo);
            }
        }
    }

    /**
     * 打点事件
     *
     * @param clickId  点击事件ID
     * @param sendStat 是否需要发送
     */
    public void onClick(String pg, String clickId, boolean sendStat) {
        LogUtils.i(TAG, "wa-click---" + pg + "--" + clickId);
        LogInfo eventInfo = getClickInfo(pg, clickId, null);
        eventInfo.setSendAfterSaved(sendStat);
        if (mSender != null) {
            mSender.onReceiveLog(eventInfo);
        }
    }

    /**
     * 应用退出
     */
    public void onAppQuit() {
        synchronized (StatisticsHelper.class) {
        if (mCurSession != null) {
            LogUtils.i(TAG, "是否先执行了onAppQuit==");
            mCurSession.endTime = System.currentTimeMillis();
            LogInfo sessInfo = getSessionLog("default");
            mSender.onReceiveLog(sessInfo);
            // Clearing both lets the next onResume start a new session and launch log; the open
            // page gets no end log here.
            mCurSession = null;
            mCurPage = null;
        }
        }
    }

    /**
     * 应用crash
     */
    private void onAppCrash(Map<String, String> params) {
        // A crash log reuses the session timing with subtype "bk" plus crash_info; the session
        // stays open and its endTime is not refreshed.
        if (mCurSession == null) {
            return;
        }
        LogInfo sessInfo = getSessionLog("bk");
        sessInfo.addParamMap(params);
        if (mSender != null) {
            mSender.onReceiveLog(sessInfo);
        }
    }

    public void beforeKillProcess() {
        long endTime = System.currentTimeMillis();
        try {
            if (mCurSession != null) {
                mCurSession.endTime = endTime;
                LogInfo sessInfo = getSessionLog("default");
                // 结束会话包
                mSender.onReceiveLog(sessInfo);
            }

            if (mCurPage != null) {
                mCurPage.endTime = endTime;
                LogInfo pageLog = getPageInfo(mCurPage.name);
                mSender.onReceiveLog(pageLog);
            }
            // Pending visibility updates are dropped before the thread quits; any exception,
            // including one from the sender, is caught below so shutdown does not throw to the
            // caller.
            mAsyncHandler.removeMessages(MESSAGE_WHAT_UPDATE_SESSION);
            mThread.quit();
            mThread = null;
            mSender.beforeKillProcess();
        } catch (Exception e) {
            LogUtils.i(TAG, "beforeKillProcess Exception: " + e);
        }
    }

    public String getCurrentPage() {
        return (mCurPage == null) ? "" : mCurPage.name;
    }

    public boolean isVisiable() {
        // With no session the app is reported visible.
        return (mCurSession == null) ? true : mCurSession.visible;
    }


    /**
     * 上传异常crash信息
     *
     * @param errorInfo java异常信息
     */
    public void appCrash(String errorInfo) {
        if (!TextUtils.isEmpty(errorInfo)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("crash_info", errorInfo);
            onAppCrash(params);
        }
    }

    public void sendLog() {
        if (mSender != null) {
            // Only queues a send through the sender; before initialize nothing happens.
            mSender.addSendLogTask();
            LogUtils.d(TAG, "主动发送打点日志");
        }
    }

    public void addThirdRecord(String eventId, Map<String, String> paramMap) {
        if (mSender != null) {
            mSender.addThirdRecord(eventId, paramMap);
        }
    }
}
