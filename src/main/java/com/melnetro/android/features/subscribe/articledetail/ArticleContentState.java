/*
 * Shows one article fetched by id. loadArticle clears the page and runs a two-step task: a
 * blocking fetch and JSON parse on a worker thread, then display on the UI thread. mArticleId is
 * the id requested last and mLoadedId the one actually shown, so repeat calls for a shown article
 * do nothing while a failed load can run again. canIntercept lets the pager take vertical drags
 * only when the text cannot scroll further down.
 */
package com.melnetro.android.features.subscribe.articledetail;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.core.network.api.NetworkRequest;
import com.melnetro.android.core.network.config.StringResponseInfo;
import com.melnetro.android.features.subscribe.AuthorProfileActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article page of the detail pager: title, account (tap opens its page), time and text, loaded
 * from the server by article id. Swiping up past the end is handed to the pager once the text is
 * scrolled to its bottom.
 */
public class ArticleContentState extends ActionBarState implements FixedConflictViewPager.ScrollCallback {

    public static final String ARTICLE_PATH = "/andapi/feed/article";

    private ScrollView mScrollView;
    private TextView mTitleView;
    private TextView mAuthorView;
    private TextView mTimeView;
    private TextView mContentView;
    private String mArticleId;
    /**
     * Set only after a successful display. It is null while loading or after an error, so the same
     * id can be requested again.
     */
    private String mLoadedId;
    /**
     * Account id of the last shown article; tapping the author does nothing while it is empty.
     */
    private String mWmId;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // Article pages show no action bar, and the mode is set before the base class builds the
        // view.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_article_content, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.article_scroll);
        mTitleView = (TextView) view.findViewById(R.id.article_title);
        mAuthorView = (TextView) view.findViewById(R.id.article_author);
        mTimeView = (TextView) view.findViewById(R.id.article_time);
        mContentView = (TextView) view.findViewById(R.id.article_content);
        mAuthorView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!TextUtils.isEmpty(mWmId)) {
                    AuthorProfileActivity.openAuthorProfile(v.getContext(), mWmId);
                }
            }
        });
        return view;
    }

    /**
     * 加载文章；已显示同一篇时不再请求
     */
    public void loadArticle(final String articleId) {
        // Only an article already shown returns early here. A load in flight for the same id has
        // mLoadedId null, so a second request starts.
        if (TextUtils.equals(articleId, mLoadedId)) {
            return;
        }
        mArticleId = articleId;
        // Clearing the shown id and the old text first keeps the previous article from staying on
        // screen under the new id while it loads.
        mLoadedId = null;
        mTitleView.setText(null);
        mAuthorView.setText(null);
        mTimeView.setText(null);
        mContentView.setText(null);
        dismissNetErrorView();
        showLoadingView();
        new TaskManager("article_load").next(new Task<Object, JSONObject>(Task.RunningStatus.WORK_THREAD) {
            @Override
            public JSONObject onExecute(TaskManager taskManager, Object input) {
                // The id goes in as the articleId query parameter of the book service's article
                // path.
                String url = HttpUtils.addParam(EnvManager.getInstance().getUrl("book", ARTICLE_PATH), "articleId", articleId);
                StringResponseInfo info = NetworkRequest.fetchSync(url);
                // A failed request, an empty body or unparsable JSON all give null, which the UI
                // step shows as the network error view.
                if (info.isSuccess() && !TextUtils.isEmpty(info.getData())) {
                    try {
                        return new JSONObject(info.getData());
                    } catch (JSONException ignored) {
                    }
                }
                return null;
            }
        }).next(new Task<JSONObject, Object>(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, JSONObject article) {
                // A page rebound to another article meanwhile drops this answer.
                if (!TextUtils.equals(articleId, mArticleId) || isDestroyed()) {
                    return null;
                }
                dismissLoadingView();
                if (article == null) {
                    showNetErrorView();
                } else {
                    showArticle(article);
                }
                return null;
            }
        }).execute();
    }

    private void showArticle(JSONObject article) {
        // Records the requested id as shown, so later calls with it return early.
        mLoadedId = mArticleId;
        mWmId = article.optString("wmId");
        mTitleView.setText(article.optString("title"));
        mAuthorView.setText(article.optString("wmName"));
        mTimeView.setText(article.optString("publishTime"));
        mContentView.setText(Html.fromHtml(article.optString("content")));
        // Without this, a reused page would keep the previous article's scroll offset.
        mScrollView.scrollTo(0, 0);
    }

    @Override
    protected void onRetryClicked(View v) {
        // Reloads the last requested id. A failed load left mLoadedId null, so loadArticle does
        // not skip it.
        String articleId = mArticleId;
        mArticleId = null;
        loadArticle(articleId);
    }

    @Override
    public boolean canIntercept() {
        // Direction 1 is down. Returns true when the text is at its bottom or too short to scroll,
        // and false before the view exists.
        return mScrollView != null && !mScrollView.canScrollVertically(1);
    }
}
