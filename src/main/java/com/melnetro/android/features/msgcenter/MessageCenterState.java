/*
 * Shows the message list. The first load, a pull-down and a retry all call loadMessages. That
 * method chains a worker task, which fetches and parses the list, and a UI task that gets the
 * result in onMessagesLoaded. A null result means failure. onMessagesLoaded then chooses between
 * the error view, a toast, the empty view and the filled list. A tap opens the message's link in
 * the browser when it has one.
 */
package com.melnetro.android.features.msgcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.app.PullToRefreshListBaseState;
import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.pullrefresh.PullToRefreshBase;
import com.melnetro.android.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：服务端下发的消息列表，下拉刷新；点开带链接的消息时打开网页
 */
public class MessageCenterState extends PullToRefreshListBaseState implements AdapterView.OnItemClickListener {
    private final MessageAdapter mAdapter = new MessageAdapter();

    /**
     * 消息列表接口
     */
    static String getMessageListUrl() {
        // EnvManager supplies the full address of this path under its "account" entry.
        return EnvManager.getInstance().getUrl("account", "/andapi/msgcenter/list");
    }

    @Override
    public View createView(ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createView(parent, savedInstanceState);
        setActionBarTitle(getString(R.string.msg_center_title));
        setEmptyViewParams(new EmptyView.Params().setTextResId(R.string.msg_center_empty));
        mListView.setOnItemClickListener(this);
        // Only the first load shows the loading view. A pull-down relies on the pull indicator.
        showLoadingView();
        loadMessages();
        return view;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMessages();
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        // The error view is hidden and the loading view shown first, so a retry looks like the
        // first load.
        dismissNetErrorView();
        showLoadingView();
        loadMessages();
    }

    private void loadMessages() {
        // The UI task receives fetchMessages' result as its param, which is why it casts it to the
        // message list.
        getTaskManager().next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object param) {
                return fetchMessages();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            @SuppressWarnings("unchecked")
            public Object onExecute(TaskManager manager, Object param) {
                onMessagesLoaded((List<Message>) param);
                return null;
            }
        }).execute();
    }

    /**
     * 服务端的消息，新的在前；请求失败时为 null
     */
    private static List<Message> fetchMessages() {
        // The request blocks, so it runs only from the worker task.
        StringResponseInfo info = NetworkRequest.fetchSync(getMessageListUrl());
        // A failed request and an empty body are both treated as failure and return null.
        if (!info.isSuccess() || TextUtils.isEmpty(info.getData())) {
            return null;
        }
        try {
            // Expects {"messages":[...]}. A missing array or a malformed body throws JSONException
            // and ends up as null.
            JSONArray array = new JSONObject(info.getData()).getJSONArray("messages");
            List<Message> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives "" for a missing field. A message without "url" therefore has no
                // link and its tap does nothing.
                messages.add(new Message(item.optString("title"), item.optString("content"),
                        item.optString("time"), item.optString("url")));
            }
            return messages;
        } catch (JSONException e) {
            return null;
        }
    }

    private void onMessagesLoaded(List<Message> messages) {
        // Both the loading view and the pull indicator are ended for every result, success or
        // failure.
        dismissLoadingView();
        mPullToRefreshListView.onPullDownRefreshComplete();
        if (messages == null) {
            // A failed refresh keeps the list already shown.
            if (mAdapter.isEmpty()) {
                showNetErrorView();
            } else {
                ToastUtils.show(R.string.no_network);
            }
            return;
        }
        // A success clears any error view left by an earlier failure.
        dismissNetErrorView();
        // Replaces the whole list. A refresh never merges with what was shown.
        mAdapter.setMessages(messages);
        if (messages.isEmpty()) {
            showEmptyView();
        } else {
            dismissEmptyView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition asks the list view, so any header rows shift positions correctly. The
        // instanceof check skips rows that are not messages.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Message && !TextUtils.isEmpty(((Message) item).url)) {
            BrowserActivity.startBrowser(getContext(), ((Message) item).url);
        }
    }

    static class Message {
        final String title;
        final String content;
        final String time;
        final String url;

        Message(String title, String content, String time, String url) {
            this.title = title;
            this.content = content;
            this.time = time;
            this.url = url;
        }
    }

    private static class MessageAdapter extends BaseAdapter {
        private final List<Message> mMessages = new ArrayList<>();

        /**
         * Copies the caller's messages into the adapter's own list and redraws. An empty list
         * leaves the adapter empty.
         */
        void setMessages(List<Message> messages) {
            mMessages.clear();
            mMessages.addAll(messages);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Message getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is the id. Ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered and inflates a new one otherwise.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.view_msg_center_item, parent, false);
            Message message = getItem(position);
            ((TextView) view.findViewById(R.id.msg_center_item_title)).setText(message.title);
            ((TextView) view.findViewById(R.id.msg_center_item_content)).setText(message.content);
            ((TextView) view.findViewById(R.id.msg_center_item_time)).setText(message.time);
            return view;
        }
    }
}
