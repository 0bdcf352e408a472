/*
 * Shows search recommendations: a list of book names and a fixed set of category text views from
 * the inflated layout. setData keeps the SearchResult so that row clicks can look up ids. It fills
 * the adapter with book names and binds categories to the container's existing children, hiding
 * spare ones. A book click opens BookActivity and a category click opens CategoryDetailActivity,
 * each logging an event with the item id.
 */
package com.mivatec.feature.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.books.CategoryDetailActivity;
import com.mivatec.feature.search.result.SearchItem;
import com.mivatec.feature.search.result.SearchResult;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchRecommendLayout extends RelativeLayout {

    private SearchResult data;
    private Context mContext;
    private LinearLayout categoryContainer;
    private ListView mListView;
    private ArrayAdapter bookAdapter;

    public SearchRecommendLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchRecommendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_search_recommend_layout, this);
        categoryContainer = (LinearLayout) findViewById(R.id.search_recommend_class_container);
        mListView = (ListView) findViewById(R.id.search_recommend_book_list);
        // init adapter
        bookAdapter = new ArrayAdapter(context, R.layout.view_search_recommend_book_item, R.id.book_name);
        mListView.setAdapter(bookAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes data's book list directly. This lines up because
                // toNameList adds one name per item, in the same order.
                SearchItem item = data.getBookList().get(position);
                BookActivity.open(mContext, item.getId());
                HashMap<String, String> map = new HashMap<>(1);
                map.put("id", String.valueOf(item.getId()));
                UTRecordApi.record("page_search", "search_book", map);
            }
        });
    }


    public void setData(SearchResult data) {
        // A null result keeps the old list, category views and data on screen.
        if (null == data) {
            return;
        }
        this.data = data;
        if (null != this.data) {
            // 推荐小说
            bookAdapter.clear();
            // Clearing first makes the list show only the new names, not the old ones as well.
            bookAdapter.addAll(toNameList(this.data.getBookList()));
            // 推荐分类
            final List<SearchItem> list = this.data.getRecommendBooks();
            if (list != null) {
                categoryContainer.setVisibility(VISIBLE);
                int limit = list.size();
                // The category slots are the container's existing children, which must all be
                // TextViews. With 4 children, 5 categories show the first 4; 2 categories fill 2
                // slots and hide the other 2.
                int N = categoryContainer.getChildCount();
                for (int i = 0; i < N; i++) {
                    TextView textView = (TextView) categoryContainer.getChildAt(i);
                    if (i >= limit) {
                        // INVISIBLE keeps the slot's space, so the remaining slots stay where they
                        // are.
                        textView.setVisibility(INVISIBLE);
                    } else {
                        // 点击事件
                        final int id = list.get(i).getId();
                        textView.setText(list.get(i).getName());
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CategoryDetailActivity.open(mContext, id);

                                HashMap<String, String> map = new HashMap<>(1);
                                map.put("id", String.valueOf(id));
                                UTRecordApi.record("page_search", "search_fenlei", map);
                            }
                        });
                        textView.setVisibility(VISIBLE);
                    }
                }
            } else {
                // A null category list hides the whole container until later data brings
                // categories again.
                categoryContainer.setVisibility(GONE);
            }
        }
    }

    private List<String> toNameList(List<SearchItem> list) {
        List<String> result = new ArrayList<>();
        // A null book list gives an empty name list, which leaves the adapter empty.
        if (list != null) {
            for (SearchItem item : list) {
                result.add(item.getName());
            }
        }
        return result;
    }
}
