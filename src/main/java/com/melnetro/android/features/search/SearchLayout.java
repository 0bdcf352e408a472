/*
 * Drives the search panel under a search box: focus, text, submit, cancel and clear events from
 * the box arrive through SearchBoxCallback, and the panel answers with history or suggestion
 * lists, visibility changes and handler calls. Text changes wait 200 ms before a SearchQuery runs
 * on the SearchTaskManager pool; onResult then arrives on the main thread, fills the adapter and
 * switches between the list and the recommend layout. Choosing a row or submitting a keyword goes
 * through performAction, which writes the text back without a new query, saves it to history and
 * passes it to the action handler. setSearchBoxView and setRecommendLayout must be called before
 * any box event or result, and setSearchResultContainer before a submit, since those paths use the
 * fields without null checks.
 */
package com.melnetro.android.features.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivatec.feature.search.SearchRecommendLayout;
import com.melnetro.android.AppConfig;
import com.melnetro.android.features.developer.DevelopUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class SearchLayout extends RelativeLayout implements
        AdapterView.OnItemClickListener, SearchBoxView.SearchBoxCallback,
        SearchTask.ResultListener {
    private static final boolean DEBUG = AppConfig.DEBUG;

    public interface SearchFrameVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public interface SearchActionHandler {
        void onActionSelected(SearchSource.SearchResultItem item);

        void onCancelAction();

        boolean isCancelConsumed();
    }

    public interface SearchStatsListener {
        void onClearHistory();

        void onSearchSubmitted();

        void onCancelSearch();

        void onSuggestionSearch(int pos, String query, String text);

        void onSuggestionClick(int pos, String query, String text);
    }


    /**
     * Statistics hooks in the form the WeMedia search screens give them (subscriptions);
     * SearchBaseActivity hands them on from the panel's SearchStatsListener calls.
     */
    public interface Callback {
        void onSearchBarTapped();

        void onCancelTapped();

        void onResultClicked(int position, String suggestionId, String query);

        void onSearchSubmitted(int resultCount, String suggestionId, String query);

        void onEmptyResultShown();
    }

    /**
     * Default source, replaceable through setSearchSource; queries, history writes and search URLs
     * all go through it.
     */
    private SearchSource searchSource = new WebSearchSource();
    private ListView mListView;
    private boolean suggestEnabled = true;
    private boolean historyEnabled = true;
    private SearchFrameVisibilityListener visibilityListener;
    /**
     * Snapshot of the box text taken by updateCurrentText; restoreInput writes it back, so it is
     * what the box reverts to on focus loss or cancel.
     */
    private String currentText;
    private SearchAdapter adapter;
    /**
     * The most recently posted delayed query; an older runnable that finds itself replaced here
     * does nothing.
     */
    private Runnable pendingQuery;
    private SearchActionHandler actionHandler;
    private SearchStatsListener statisticsHandler;
    /**
     * Set before text is written programmatically, so the next afterTextChanged is skipped and no
     * query starts.
     */
    private boolean suppressNextQuery;
    private View clearHistoryView;
    private SearchRecommendLayout recommendLayout;
    private View searchResultContainer;
    private SearchBoxView searchBox;
    private SearchBoxView.SearchBoxCallback callback;
    /**
     * Read only through isCancelBlocked; when true, cancelSearch asks the action handler whether a
     * cancel is consumed.
     */
    private boolean searchLocked;

    public SearchLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_layout, this);
        mListView = (ListView) findViewById(R.id.search_frame_sug_list);
        // createFooterView assigns clearHistoryView, which setClearHistoryVisible dereferences at
        // the end of init, so this step has to come first; the footer is also added before
        // setAdapter, which older ListView versions require.
        mListView.addFooterView(createFooterView(mListView));

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new SearchAdapter(context);
        // Row clicks arrive through the adapter's holders, not through the ListView's item-click
        // listener.
        adapter.setOnItemClickListener(this);
        mListView.setAdapter(adapter);

        // Both flags start true, so the panel is shown; the clear-history footer stays hidden
        // until a non-empty history result arrives.
        toggleFrame(historyEnabled, suggestEnabled);
        setClearHistoryVisible(false);
    }

    public void setRecommendLayout(SearchRecommendLayout recommendLayout) {
        this.recommendLayout = recommendLayout;
    }

    public void setSearchResultContainer(View searchResultContainer) {
        this.searchResultContainer = searchResultContainer;
    }

    public void setSearchBoxView(SearchBoxView mInputBar) {
        this.searchBox = mInputBar;
        // This panel becomes the box's callback. The 50-character input limit matches the cut
        // applied in onSearchSubmitted.
        searchBox.setCallback(this);
        searchBox.setInputMaxLength(50);
        searchBox.setStatus(3);
        searchBox.updateViews(searchBox.getText(), true);
    }

    /**
     * 设置回调监听
     */
    public void setCallback(SearchBoxView.SearchBoxCallback callback) {
        // The callback receives focus changes, non-empty submits, cancels and clear taps after
        // this panel has handled them.
        this.callback = callback;
    }

    /**
     * An auto-focused box takes the focus at once; a locked search asks the action handler before
     * a cancel leaves it.
     */
    public void setSearchOptions(boolean autoFocus, boolean locked) {
        searchLocked = locked;
        if (autoFocus) {
            searchBox.setStatus(1);
        }
    }

    public void setHistoryAndSugEnabled(boolean history, boolean sug) {
        historyEnabled = history;
        suggestEnabled = sug;
        // Visibility is reapplied at once; suggestEnabled also decides later whether typed text
        // starts a query at all.
        toggleFrame(historyEnabled, suggestEnabled);
    }

    public void setSearchSource(SearchSource source) {
        searchSource = source;
    }

    public void setActionHandler(SearchActionHandler handler) {
        actionHandler = handler;
    }

    public void setStatisticsHandler(SearchStatsListener stat) {
        statisticsHandler = stat;
    }

    public void setQuery(CharSequence text, boolean autoSearch) {
        searchBox.setStatus(1);

        // The snapshot is taken before the box is updated, so a later restoreInput returns to the
        // text that was there before this call.
        updateCurrentText();

        // A null text keeps the box's current contents; any other text replaces them.
        if (text == null) {
            searchBox.updateViews(searchBox.getText(), autoSearch);
        } else {
            searchBox.updateViews(text, !autoSearch);
        }

        // With autoSearch true the panel's visibility is left as it is here.
        if (!autoSearch) {
            toggleFrame(historyEnabled, suggestEnabled);
        }
    }

    /**
     * Empty or null box text is stored as "", so once this has run restoreInput writes back an
     * empty string rather than null.
     */
    private void updateCurrentText() {
        if (TextUtils.isEmpty(searchBox.getText())) {
            currentText = "";
        } else {
            currentText = searchBox.getText().toString();
        }
    }

    public void searchKeyword(String keyword) {
        // Follows the same path as pressing submit, including the trim, the 50-character cut and
        // the history entry.
        onSearchSubmitted(keyword);
    }

    public void restoreInput() {
        // Puts the snapshot back without starting a query, then hides the panel; toggleFrame also
        // tells the visibility listener it is hidden.
        searchBox.setStatus(2);
        setTextSilently(currentText);
        toggleFrame(false, false);
    }

    public void setOnFrameVisibilityChangedListener(
            SearchFrameVisibilityListener l) {
        visibilityListener = l;
    }

    private void performQuery(CharSequence text) {
        // Every query asks for at most 6 items; an empty text makes WebSearchSource return local
        // history instead of web suggestions.
        final SearchSource.SearchQuery query =
                new SearchSource.SearchQuery(searchSource, text, 6);

        if (DEBUG) {
            Log.i("SearchLayout", "query " + query);
        }

        SearchTaskManager.execute(query, this);
    }

    @Override
    public void onResult(SearchSource.SearchQuery query,
                         List<SearchSource.SearchResultItem> result) {
        // Runs on the main thread, since SearchTask posts its result through the main handler.
        toggleFrame(historyEnabled, suggestEnabled);

        // An empty keyword means the result is history, so the clear-history footer appears only
        // when that history has at least one entry.
        setClearHistoryVisible(result != null && !result.isEmpty() && TextUtils.isEmpty(query.keyword));

        adapter.setItems(result);
        boolean isEmpty = true;
        // A null or empty result shows the recommend layout in place of the list.
        if (result != null && !result.isEmpty()) {
            isEmpty = false;
        }
        recommendLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public boolean hasSuggestions() {
        return adapter.getCount() > 0;
    }

    private void setClearHistoryVisible(boolean visible) {
        if (visible) {
            clearHistoryView.setVisibility(View.VISIBLE);
        } else {
            clearHistoryView.setVisibility(View.GONE);
        }
    }

    private View createFooterView(ViewGroup root) {
        View view = LayoutInflater.from(root.getContext()).inflate(
                R.layout.view_search_sug_clear_history, root, false);
        clearHistoryView = view.findViewById(R.id.search_clear_history);
        clearHistoryView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Empties the cached history and its stored copy; the empty query below then comes
                // back empty, so onResult hides the footer and shows the recommend layout.
                searchSource.clearHistory();

                searchBox.updateViews(searchBox.getText(), false);

                if (statisticsHandler != null) {
                    statisticsHandler.onClearHistory();
                }

                performQuery("");
            }

        });
        return view;
    }

    private void toggleFrame(boolean historyEnabled, boolean sugEnabled) {
        if (DEBUG) {
            Log.d("SearchLayout", "toggleFrame his" + historyEnabled + "  sug:" + sugEnabled);
        }
        boolean visible = false;
        // The panel is shown when either history or suggestions are enabled; the listener is told
        // on every call, even when visibility did not change.
        if (historyEnabled || sugEnabled) {
            visible = true;
        }
        setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }

    }

    private void performAction(SearchSource.SearchResultItem s) {

        if (DEBUG) {
            Log.i("SearchLayout", "doAction: " + s);
        }

        // When the debug-URL helper handles the text, nothing else happens here: no text update,
        // no history entry, no handler call.
        if (DevelopUtils.handleDebugUrl(getContext(), s.text)) {
            return;
        }

        // Writing the item text first makes it the new snapshot, so restoreInput keeps it in the
        // box instead of reverting to older text.
        setTextSilently(s.text);
        restoreInput();

        searchSource.addHistory(s);

        if (actionHandler != null) {
            actionHandler.onActionSelected(s);
        }

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (DEBUG) {
            Log.d("SearchLayout", "onInputFocusChange " + hasFocus);
        }

        if (hasFocus) {
            // On focus the box keeps its text, and autoSearch is true exactly when that text is
            // non-empty.
            setQuery(null, !TextUtils.isEmpty(searchBox.getText()));

        } else {
            // Losing focus reverts the box to the snapshot and hides the panel.
            restoreInput();
        }

        toggleInputMethod(hasFocus);
        updateFrameVisibility(hasFocus);

        if (callback != null) {
            callback.onFocusChanged(hasFocus);
        }
    }

    private void updateFrameVisibility(boolean hasFocus) {
        if (hasFocus) {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
            // 如果搜索结果页
            if (searchResultContainer != null) {
                searchResultContainer.setVisibility(GONE);
            }

            // Starts a history query whose result arrives later through onResult, so the check
            // below still sees the adapter's previous items.
            performQuery("");

        }

        // Runs on focus loss as well: the panel shows when the adapter already has rows, and the
        // recommend layout shows otherwise.
        if (hasSuggestions()) {
            setVisibility(VISIBLE);
            recommendLayout.setVisibility(GONE);
        } else {
            setVisibility(GONE);
            recommendLayout.setVisibility(VISIBLE);
        }
    }

    private void toggleInputMethod(boolean show) {
        Context ctx = getContext();

        View current = null;
        if (searchBox != null) {
            // The view that has focus inside the box is used for the input method; showing passes
            // it even when it is null, while hiding falls back to this panel.
            current = searchBox.findFocus();
        }
        if (DEBUG) {
            Log.d("SearchLayout", "current focus: " + current);
        }
        if (show) {
            Utility.showInputMethod(ctx, current);
        } else {
            if (current == null) {
                current = this;
            }
            Utility.hideInputMethod(ctx, current);
        }

    }


    @Override
    public void onSearchSubmitted(CharSequence inputTxt) {
        // Null, empty or whitespace-only input submits nothing. Longer input is cut: a
        // 60-character keyword becomes its first 50 characters.
        String keyword = inputTxt != null ? inputTxt.toString().trim() : "";
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (keyword.length() > 50) {
            keyword = keyword.substring(0, 50);
        }
        // The panel is hidden before the action; these later steps still run when performAction
        // returned early for a debug URL.
        toggleFrame(false, false);
        String url = searchSource.buildSearchUrl(keyword);
        if (DEBUG) {
            Log.i("SearchLayout", "onSearch " + keyword);
        }
        // The item's action is the search URL built for the trimmed, cut keyword.
        performAction(new SearchSource.SearchResultItem(keyword, url));
        if (statisticsHandler != null) {
            statisticsHandler.onSearchSubmitted();
        }
        if (callback != null) {
            // The callback gets the original input, neither trimmed nor cut.
            callback.onSearchSubmitted(inputTxt);
        }
        setVisibility(GONE);
        recommendLayout.setVisibility(GONE);
        // Ends with the results container replacing both the panel and the recommend layout;
        // searchResultContainer must be set by now.
        searchResultContainer.setVisibility(VISIBLE);
    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // The tag is the ViewHolder stored by SearchAdapter.getView.
        final SearchAdapter.ViewHolder holder = (SearchAdapter.ViewHolder) view.getTag();

        if (DEBUG) {
            Log.i("SearchLayout", "onItemClick " + holder + " pos: " + pos);
        }

        if (statisticsHandler != null) {
            CharSequence query = searchBox.getText();
            // The box text decides the kind of row: an empty keyword makes the source return
            // history, so only non-empty text has a typed query and suggestion text to report.
            if (TextUtils.isEmpty(query)) {
                // 本地历史
                statisticsHandler.onSuggestionClick(pos, null, null);
            } else {
                // 搜索建议
                statisticsHandler.onSuggestionSearch(pos, String.valueOf(query), String.valueOf(holder.result.text));
            }
        }

        // The panel is hidden before the chosen item is acted on.
        toggleFrame(false, false);
        performAction(holder.result);
    }


    private void setTextSilently(CharSequence text) {
        suppressNextQuery = true;


        searchBox.updateViews(text, false);


        // The snapshot is refreshed so it matches the text just written.
        updateCurrentText();
    }

    @Override
    public void onCancel() {
        cancelSearch();
    }

    private boolean cancelSearch() {
        // With a locked search, isCancelConsumed decides: when not consumed, onCancelAction runs,
        // the input method is hidden and the box keeps its text; when consumed, the handler is not
        // called and the box reverts. Unlocked, onCancelAction runs and the box reverts.
        // Statistics and callback are told in every case, and the return value only says whether a
        // handler was set.
        boolean handled = false;
        boolean skipRestore = false;

        if (DEBUG) {
            Log.i("SearchLayout", "doCancel");
        }

        if (actionHandler != null) {
            handled = true;

            if (isCancelBlocked()) {
                boolean consumed = actionHandler.isCancelConsumed();
                if (!consumed) {
                    actionHandler.onCancelAction();
                    toggleInputMethod(false);
                    skipRestore = true;
                }
            } else {
                actionHandler.onCancelAction();
            }
        }

        if (!skipRestore) {
            restoreInput();
        }

        if (statisticsHandler != null) {
            statisticsHandler.onCancelSearch();
        }

        if (callback != null) {
            callback.onCancel();
        }

        return handled;
    }

    private boolean isCancelBlocked() {
        return searchLocked;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 文本改变监听
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (suppressNextQuery) {
            suppressNextQuery = false;
            return;
        }

        final CharSequence text = s.toString();

        // Each change replaces pendingQuery, and a runnable acts only if it is still the current
        // one. Typing "a" then "ab" 100 ms apart: the first runnable fires at 200 ms, finds the
        // "ab" runnable current and returns; the second fires at 300 ms and queries "ab".
        pendingQuery = new Runnable() {
            @Override
            public void run() {
                if (this != pendingQuery) {
                    if (DEBUG) {
                        Log.i("SearchLayout", "canceled query: " + this);
                    }
                    return;
                }
                pendingQuery = null;

                // With suggestions disabled only an emptied box queries, which brings back
                // history.
                if (suggestEnabled || TextUtils.isEmpty(text)) {
                    performQuery(text);
                }
            }

            @Override
            public String toString() {
                return "query work: " + text + " " + super.toString();
            }
        };

        postDelayed(pendingQuery, 200);
    }

    @Override
    public void onClearClicked() {
        // The input method is shown again once the box is cleared.
        toggleInputMethod(true);

        if (callback != null) {
            callback.onClearClicked();
        }
    }

    public void setSeachTextHint(String hint) {
        searchBox.setSeachTextHint(hint);
    }
}
