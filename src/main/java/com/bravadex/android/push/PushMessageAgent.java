/*
 * Static facade over the Umeng PushAgent that the app calls to initialise, register, enable or
 * disable push, set an alias and quiet-time options, and report click and dismiss statistics. Each
 * call fetches the PushAgent singleton through getAgent. Two shared handler objects are installed
 * on the agent, one for building notifications and one for clicks. Each forwards to an
 * app-supplied interface when one is set and falls back to the SDK defaults otherwise. The DEBUG
 * flag, set through setDebugMode, gates logging in these push classes, though printProcessInfo
 * logs whenever it is called.
 */
package com.bravadex.android.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushMessageAgent {

    public static final String TAG = "PushMessageAgent";
    /**
     * Non-final so setDebugMode can change it at runtime; MiPushClickActivity and
     * PushMessageBaseService also read it.
     */
    public static boolean DEBUG = false;

    /**
     * Shared registration callback; it only logs the device token or the error when DEBUG is on,
     * and nothing here keeps the token.
     */
    private static IUmengRegisterCallback sUmengRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onSuccess(String deviceToken) {
            if (DEBUG) {
                Log.e(TAG, "register onSuccess() deviceToken= " + deviceToken);
            }
        }

        @Override
        public void onFailure(String errorCode, String errorMessage) {
            if (DEBUG) {
                Log.e(TAG, "register onFailure() " + errorCode + ", "
                        + errorMessage);
            }
        }
    };

    /**
     * Single instances reused by every setter call, so installing a new app handler replaces the
     * earlier one rather than adding another.
     */
    private static final MessageHandler sMessageHandler = new MessageHandler();
    private static final NotificationClickHandler sNotificationClickHandler = new NotificationClickHandler();

    /**
     * Synchronized on the class, so concurrent callers obtain the PushAgent singleton one at a
     * time.
     */
    private static synchronized PushAgent getAgent(Context context) {
        return PushAgent.getInstance(context);
    }

    /**
     * 初始化友盟，传入推送密钥
     */
    public static void init(Context context, String UMENG_MESSAGE_SECRET) {
        // The application context is passed so an Activity given by the caller is not the one
        // handed to the SDK.
        UMConfigure.init(context.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);

    }

    /**
     * 在后台线程中注册推送
     */
    public static void register(Context context) {
        Context appContext = context.getApplicationContext();
        // The agent is fetched on the calling thread and only the register call runs on a new
        // thread. This method returns before registration finishes, and the result arrives through
        // sUmengRegisterCallback.
        final PushAgent mPushAgent = getAgent(appContext.getApplicationContext());
        new Thread() {
            @Override
            public void run() {
                mPushAgent.register(sUmengRegisterCallback);
            }
        }.start();

        if (DEBUG) {
            printProcessInfo(appContext);
        }
    }

    /**
     * 反注册小米推送，当前为空实现
     */
    public static void unregisterMiPush(Context context) {
    }

    /**
     * 注册小米推送，当前为空实现
     */
    public static void registerMiPush(Context context, String xiaoMiAppID,
            String xiaoMiAppKey) {
    }

    public static void onAppStart(Context context) {
        PushAgent mPushAgent = getAgent(context);
        mPushAgent.onAppStart();
    }

    /**
     * 设置自定义通知显示UI
     */
    public static void setNotificationCustomUIHandler(Context context,
            INotificationCustomUIHandler handler) {
        PushAgent mPushAgent = getAgent(context);
        // The handler is stored before the shared message handler is installed; passing null makes
        // getNotification fall back to the SDK default.
        sMessageHandler.setNotifyCationCustomUIHandler(handler);
        mPushAgent.setMessageHandler(sMessageHandler);
    }

    public static void setNotificationClickHandler(Context context,
            INotificationClickHandler handler) {
        PushAgent mPushAgent = getAgent(context);
        // Passing null restores the SDK's own handling for custom-action clicks.
        sNotificationClickHandler.setNotifyCationClickHandler(handler);

        mPushAgent.setNotificationClickHandler(sNotificationClickHandler);
    }

    /**
     * 设置客户自定义服务，需继承 {@link PushMessageBaseService}
     */
    public static void setPushIntentServiceClass(Context context,
            Class<? extends PushMessageBaseService> pushServiceClass) {
        PushAgent mPushAgent = getAgent(context);
        // The class must extend PushMessageBaseService, whose onMessage builds the UMessage before
        // calling the subclass.
        mPushAgent.setPushIntentServiceClass(pushServiceClass);
    }

    public static void setDebugMode(Context context, boolean enable) {
        // The SDK flag and this class's flag are changed together; context is not read.
        PushAgent.DEBUG = enable;
        DEBUG = enable;

    }

    /**
     * 检测push相关的环境配置
     */
    public static void checkPushConfig(Context context, boolean check) {
        PushAgent mPushAgent = getAgent(context);
        mPushAgent.setPushCheck(check);
    }

    /**
     * 添加别名
     */
    public static void updateUserId(Context context, final String userType,
            final String userId) {
        final PushAgent mPushAgent = getAgent(context);
        // The SDK call takes the alias (userId) first and its type second, the reverse of this
        // method's parameter order. The callback reads the registration id when it fires, not when
        // the alias was requested.
        mPushAgent.setAlias(userId, userType, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if (DEBUG) {
                    Log.i(TAG, "addExclusiveAlias() success= " + isSuccess
                            + ", userId = " + userId + ", token= "
                            + mPushAgent.getRegistrationId() + ", message= "
                            + message);
                }
            }
        });
    }

    /**
     * 关闭推送服务
     */
    public static void closePush(Context context) {
        PushAgent mPushAgent = getAgent(context);
        // The outcome is reported only through the callback, which logs it when DEBUG is on.
        mPushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                if (DEBUG) {
                    Log.i(TAG, "closePush() Success ");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (DEBUG) {
                    Log.e(TAG, "closePush() Failure: " + errorCode + ", "
                            + errorMessage);
                }
            }
        });
    }

    /**
     * 开启推送服务
     */
    public static void openPush(Context context) {
        PushAgent mPushAgent = getAgent(context);
        // Like closePush, success or failure is only seen through this callback.
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                if (DEBUG) {
                    Log.i(TAG, "openPush() Success ");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (DEBUG) {
                    Log.e(TAG, "openPush() Failure: " + errorCode + ", "
                            + errorMessage);
                }
            }
        });
    }

    /**
     * 设置通知提示免打扰时段（开始时、分，结束时、分）
     */
    public static void setNoDisturbMode(Context context, int startH, int startM,
            int endH, int endM) {
        PushAgent mPushAgent = getAgent(context);
        // Hours and minutes go to the SDK unchanged, with no range check here; for example 23, 0,
        // 7, 0 requests a window from 23:00 to 07:00.
        mPushAgent.setNoDisturbMode(startH, startM, endH, endM);
    }

    /**
     * 设置通知静默时长
     */
    public static void setMuteDurationSeconds(Context context, int second) {
        PushAgent mPushAgent = getAgent(context);
        // The value is passed through unchanged, with no check for zero or negative seconds here.
        mPushAgent.setMuteDurationSeconds(second);
    }

    /**
     * 设置在通知栏首先显示的通知条数
     */
    public static void setDisplayNotificationNumber(Context context,
            int number) {
        PushAgent mPushAgent = getAgent(context);
        mPushAgent.setDisplayNotificationNumber(number);
    }

    /**
     * 统计消息点击
     */
    public static void trackMsgClick(Context context, UMessage msg) {
        // Lets code that handles a click itself still report it through UTrack; trackMsgDismissed
        // does the same for dismissals.
        UTrack.getInstance(context).trackMsgClick(msg);
    }

    /**
     * 消息被忽略、删除
     */
    public static void trackMsgDismissed(Context context, UMessage msg) {
        UTrack.getInstance(context).trackMsgDismissed(msg);
    }

    /**
     * 打印当前进程的 pid 和进程名
     *
     * @param context 应用的上下文
     */
    public static void printProcessInfo(Context context) {
        int pid = android.os.Process.myPid();
        String pName = "";
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes of this app and keeps the name whose pid matches; if none
        // matches, pName stays empty.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                pName = appProcess.processName;
            }
        }
        Log.d(TAG, "push ProcessInfo    pid=" + pid + ", pName=" + pName);
    }

    /**
     * 继承 {@link UmengNotificationClickHandler}，有自定义点击处理时交给它，否则走默认处理
     */
    private static class NotificationClickHandler
            extends UmengNotificationClickHandler {

        private INotificationClickHandler mNotifyCationClickHandler;

        void setNotifyCationClickHandler(INotificationClickHandler handler) {
            this.mNotifyCationClickHandler = handler;
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            if (DEBUG) {
                Log.e(TAG,
                        "NotificationClickHandler dealWithCustomAction() has Custom click handler= "
                                + (mNotifyCationClickHandler != null));
            }
            // With no app handler, which is the initial state, the click goes to the SDK's own
            // custom-action handling.
            if (mNotifyCationClickHandler != null) {
                mNotifyCationClickHandler.dealWithCustomAction(context, msg);
            } else {
                super.dealWithCustomAction(context, msg);
            }
        }
    }

    /**
     * 继承 UmengMessageHandler，getNotification 可交给自定义样式处理
     */
    private static class MessageHandler extends UmengMessageHandler {

        private INotificationCustomUIHandler mNotifyCationCustomUIHandler;

        void setNotifyCationCustomUIHandler(
                INotificationCustomUIHandler handler) {
            mNotifyCationCustomUIHandler = handler;
        }

        @Override
        public Notification getNotification(Context context, UMessage uMessage) {
            if (DEBUG) {
                Log.e(TAG,
                        "UmengMessageHandler getNotification() has Custom handler= "
                                + (mNotifyCationCustomUIHandler != null));
            }
            // Whatever the app handler returns is used as the notification, with no further change
            // here.
            if (mNotifyCationCustomUIHandler != null) {
                return mNotifyCationCustomUIHandler.getNotification(context,
                        uMessage);
            } else {
                return super.getNotification(context, uMessage);
            }

        }
    }
}
