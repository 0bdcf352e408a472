/*
 * Runs the follow call as a two-step task. The worker step posts wmId and action to the follow
 * endpoint and maps the response to an integer; the UI step passes that integer, with the item, to
 * the callback. getErrorMessageRes turns the integer into a string resource, with 0 meaning no
 * message, and isValidRes tests for that 0.
 */
package com.melnetro.android.features.subscribe.category.wmlist;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.discovery.data.bean.WmItem;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows (action 1) or unfollows (action 0) a WeMedia account on the server and hands the
 * result code to the callback on the UI thread: 0 is success, a server status otherwise, -1 when
 * the server gave no answer.
 */
public class FollowRequestHelper {

    public static final int ERRNO_SUCCESS = 0;
    public static final int ERRNO_NETWORK = -1;

    public interface FollowCallback {
        @UiThread
        void onResult(@NonNull WmItem info, int errno);
    }

    /**
     * The callback may be null; the request is still sent and its result dropped.
     */
    public static void requestFollow(@NonNull final WmItem item, final int action, final FollowCallback callback) {
        new TaskManager("follow_request").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                Map<String, String> params = new HashMap<>();
                params.put("wmId", item.getWmId());
                params.put("action", String.valueOf(action));
                StringResponseInfo info = NetworkRequest.fetchSyncWithParams(
                        EnvManager.getInstance().getUrl("book", "/andapi/wemedia/follow"), params);
                if (info.isSuccess()) {
                    return ERRNO_SUCCESS;
                }
                try {
                    // A response code of "403" gives 403, while a null, empty or non-numeric code
                    // throws and maps to -1.
                    return Integer.parseInt(info.getCode());
                } catch (NumberFormatException e) {
                    return ERRNO_NETWORK;
                }
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                if (callback != null) {
                    // The cast holds because the worker step returns an Integer on every path.
                    callback.onResult(item, (Integer) param);
                }
                return null;
            }
        }).execute();
    }

    public static boolean isSuccessCode(int errno) {
        return errno == ERRNO_SUCCESS;
    }

    /**
     * The message for an error the user must be told of, else 0.
     */
    public static int getErrorMessageRes(int errno) {
        if (errno == ERRNO_NETWORK) {
            return R.string.no_network;
        }
        // All other codes share one generic failure message; for example, 403 gives the
        // follow-failed text.
        return errno == ERRNO_SUCCESS ? 0 : R.string.wmcategory_follow_failed;
    }

    public static boolean isValidRes(int resId) {
        return resId != 0;
    }
}
