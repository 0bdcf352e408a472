package com.melnetro.android.features.subscribe.tags;

import android.text.TextUtils;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads and stores on the server the tags the user chose. An upload reports 1 when stored, 0 when
 * the server refused or could not be reached.
 */
public class TagUploader {
    private UploadCallback callback;

    public interface UploadCallback {
        void onFinish(int code);
    }

    /**
     * Blocks; the chosen tag ids, or null when they could not be read.
     */
    public HashSet<String> loadSelectedTagIds() {
        StringResponseInfo info = NetworkRequest.fetchSync(
                EnvManager.getInstance().getUrl("book", "/andapi/wemedia/tags/selected"));
        if (!info.isSuccess() || info.getData() == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(info.getData());
            HashSet<String> ids = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
            return ids;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends the ids in the background; the callback hears on the UI thread. With silent set, the
     * server is told that the user did not choose them on the tag screen.
     */
    public void upload(Set<String> tagIds, final boolean silent) {
        final Map<String, String> params = new HashMap<>();
        params.put("tagIds", TextUtils.join(",", tagIds));
        params.put("silent", silent ? "1" : "0");
        new TaskManager("tag_upload").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                StringResponseInfo info = NetworkRequest.fetchSyncWithParams(
                        EnvManager.getInstance().getUrl("book", "/andapi/wemedia/tags/upload"), params);
                return info.isSuccess() ? 1 : 0;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                if (callback != null) {
                    callback.onFinish((Integer) param);
                }
                return null;
            }
        }).execute();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public boolean hasCallback() {
        return callback != null;
    }
}
