package com.melnetro.android.features.subscribe.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.subscribe.category.wmlist.FollowEventObject;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.state.ActivityState;
import com.melnetro.android.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles of WeMedia accounts matching a keyword, each row its title and its account, marked
 * when the user follows that account.
 */
public class ArticleListView extends ActivityState {
    private final List<ArticleItem> articles = new ArrayList<>();
    private ArticleAdapter adapter;
    private TextView emptyView;

    static class ArticleItem {
        String articleId;
        String title;
        String wmId;
        String wmName;
        boolean followed;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_article_search_list, parent, false);
        ListView listView = (ListView) root.findViewById(R.id.article_list);
        emptyView = (TextView) root.findViewById(R.id.article_empty);
        adapter = new ArticleAdapter(inflater);
        listView.setAdapter(adapter);
        return root;
    }

    public void search(final String keyword) {
        emptyView.setVisibility(View.GONE);
        new TaskManager("wm_article_search").next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                String url = EnvManager.getInstance().getUrl("book", "/andapi/wemedia/articles/search");
                StringResponseInfo info = NetworkRequest.fetchSync(HttpUtils.addParam(url, "keyword", keyword));
                if (!info.isSuccess() || info.getData() == null) {
                    return null;
                }
                try {
                    JSONArray array = new JSONArray(info.getData());
                    List<ArticleItem> found = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ArticleItem item = new ArticleItem();
                        item.articleId = object.optString("articleId");
                        item.title = object.optString("title");
                        item.wmId = object.optString("wmId");
                        item.wmName = object.optString("wmName");
                        item.followed = object.optBoolean("followed");
                        found.add(item);
                    }
                    return found;
                } catch (JSONException e) {
                    return null;
                }
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object param) {
                if (isDestroyed()) {
                    return null;
                }
                articles.clear();
                if (param != null) {
                    articles.addAll((List<ArticleItem>) param);
                }
                adapter.notifyDataSetChanged();
                emptyView.setText(param == null ? R.string.no_network : R.string.feed_search_article_empty);
                emptyView.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
                return null;
            }
        }).execute();
    }

    /**
     * A follow made elsewhere marks the articles of that account.
     */
    public void onFollowEvent(FollowEventObject event) {
        if (event == null || adapter == null) {
            return;
        }
        for (ArticleItem item : articles) {
            if (TextUtils.equals(item.wmId, event.wmId)) {
                item.followed = event.isFollowed;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class ArticleAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ArticleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_article_search_item, parent, false);
            }
            ArticleItem item = articles.get(position);
            ((TextView) convertView.findViewById(R.id.article_title)).setText(item.title);
            TextView author = (TextView) convertView.findViewById(R.id.article_author);
            author.setText(item.followed
                    ? getContext().getString(R.string.feed_search_article_author_followed, item.wmName)
                    : item.wmName);
            return convertView;
        }
    }
}
