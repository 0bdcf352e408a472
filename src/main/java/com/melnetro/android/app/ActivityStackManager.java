/*
 * Keeps one static, process-wide list of activities with the oldest first and the newest last.
 * addToTask moves an activity to the end, removeFromTask drops it, and clearTask finishes all of
 * them and empties the list. The second part limits registered activity classes: once more than
 * three instances of them sit in the list, onLimitNumActivityCreated finishes the oldest. The
 * lock-taking methods synchronize on the class.
 */
package com.melnetro.android.app;

import android.app.Activity;

import com.melnetro.android.AppConfig;
import com.melnetro.android.utils.ArrayUtils;
import com.melnetro.android.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 管理当前进程的Activity栈
 * 注册过的LimitNumActivity最多保留3个，超出时关闭栈里最早的一个
 */
public class ActivityStackManager {

    private static final String TAG = "ActivityStackManager";

    /**
     * Index 0 is the oldest entry; the last index is the top.
     */
    private static LinkedList<Activity> mActivityStack = new LinkedList<Activity>();

    public synchronized static void removeFromTask(Activity activity) {
        mActivityStack.remove(activity);
        printActivityStack();
    }

    public synchronized static void addToTask(Activity activity) {
        // Removing first turns a re-add into a move to the top, so an activity is never listed
        // twice.
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
        printActivityStack();
    }

    public synchronized static void clearTask() {
        int size = mActivityStack.size();
        if (size > 0) {
            // Finishes activities from a snapshot array. The list is emptied afterwards, including
            // entries that were already finishing.
            Activity[] activityArray = new Activity[size];
            mActivityStack.toArray(activityArray);
            for (Activity activity : activityArray) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mActivityStack.clear();
        }
    }

    /**
     * Scans from top to bottom and returns the entry just below curActivity. Example: with [A, B,
     * C], C gives B; A, or an activity not in the list, gives null.
     */
    public static Activity getPreviousActivity(Activity curActivity) {
        Activity preActivity = null;
        LinkedList<Activity> activityStack = mActivityStack;
        int cur = activityStack.size() - 1;
        while (cur >= 0) {
            Activity activity = activityStack.get(cur);
            if (activity == curActivity) {
                int pre = cur - 1;
                if (pre >= 0) {
                    preActivity = activityStack.get(pre);
                }
            }
            cur -= 1;
        }
        return preActivity;
    }

    public synchronized static Activity[] getActivityStack() {
        // Returns a copy made under the lock, so callers can walk it while the list changes.
        Activity[] array = new Activity[mActivityStack.size()];
        return mActivityStack.toArray(array);
    }

    public synchronized static boolean isActivityStackEmpty() {
        return mActivityStack.isEmpty();
    }

    private static void printActivityStack() {
        if (AppConfig.DEBUG) {
            int size = mActivityStack.size();
            if (size > 0) {
                LogUtils.d(TAG, "Activity stack begin ======== ");
                LogUtils.d(TAG, "    The activity stack: ");
                for (int i = size - 1; i >= 0; i--) {
                    Activity activity = mActivityStack.get(i);
                    LogUtils.i(TAG, "    Activity" + (i + 1) + " = " + activity.getClass().getSimpleName() + "_" + activity.hashCode());
                }
                LogUtils.d(TAG, "Activity stack end ========== ");
            }
        }
    }

    /**
     * Null when the list is empty; otherwise the newest entry of a snapshot.
     */
    public static Activity getTopActivity() {
        Activity[] stack = getActivityStack();
        int stackSize = stack.length;
        if (stackSize > 0) {
            return stack[stackSize - 1];
        }
        return null;
    }

    /***********************************下面是LimitNumActivity的逻辑***********************************/

    private static final int LIMIT_ACTIVITY_MAX_NUM = 3;

    /**
     * Used as a set of registered classes: only the keys are read, and every value is null.
     */
    private static final Map<Class<? extends Activity>, Object> sLimitNumActivityMap =
            new HashMap<>();

    /**
     * 注册一个LimitNumActivity
     *
     * @param limitNumActivity LimitNumActivity
     */
    public static void addLimitNumActivity(
            Class<? extends Activity> limitNumActivity) {
        sLimitNumActivityMap.put(limitNumActivity, null);
    }

    /**
     * 当有一个LimitNumActivity被创建时
     *
     * @param limitNumActivity LimitNumActivity
     */
    public static void onLimitNumActivityCreated(Activity limitNumActivity) {

        if (limitNumActivity == null) {
            return;
        }

        // Activities whose exact class was not registered are ignored; debug builds log the
        // missing registration.
        if (!sLimitNumActivityMap.containsKey(limitNumActivity.getClass())) {
            if (AppConfig.DEBUG) {
                LogUtils.e(TAG, "you need call addLimitNumActivity(): "
                        + limitNumActivity.getClass());
            }
            return;
        }

        // 判断栈里的Activity是否大于3个
        Activity[] activities = getActivityStack();
        final int length = ArrayUtils.length(activities);
        // With three or fewer entries in total, there cannot be more than three limited ones, so
        // the scan is skipped.
        if (length <= LIMIT_ACTIVITY_MAX_NUM) {
            return;
        }

        // 寻找栈里第一个LimitNumActivity，并统计LimitNumActivity的数量
        int currBrowserNum = 0;
        int firstCanFinishIndex = -1;
        boolean canFinishFirstTargetActivity = false;

        // Counts limited activities oldest-first and records the index of the first. It stops as
        // soon as the count exceeds three. Example: [L1, X, L2, L3, L4] reaches 4 at index 4, so
        // L1 at index 0 is finished. At most one activity is finished per call.
        for (int i = 0; i < length; i++) {
            Activity activity = activities[i];
            boolean canFinish = sLimitNumActivityMap.containsKey(activity.getClass());
            if (canFinish) {
                ++currBrowserNum;
                if (firstCanFinishIndex == -1) {
                    firstCanFinishIndex = i;
                }
                if (currBrowserNum > LIMIT_ACTIVITY_MAX_NUM) {
                    canFinishFirstTargetActivity = true;
                    break;
                }
            }
        }

        if (canFinishFirstTargetActivity) {
            Activity needFinishActivity = activities[firstCanFinishIndex];
            // finish掉最早的LimitNumActivity
            needFinishActivity.finish();
            if (AppConfig.DEBUG) {
                LogUtils.e(TAG, "finish the oldest limited Activity: "
                        + needFinishActivity.getClass().getSimpleName()
                        + "_" + needFinishActivity.hashCode());
            }
        }

    }

}
