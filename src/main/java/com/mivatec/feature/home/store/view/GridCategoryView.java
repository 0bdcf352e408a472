/*
 * Shows a module's category items in a three-column grid under a title bar, followed by a divider.
 * A tap opens the category detail for the tapped item's id and, when the module has a click stat,
 * records its event id along with that item id. The title's right side is given no click listener.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivatec.feature.home.books.CategoryDetailActivity;
import com.mivatec.feature.home.books.adapter.StoreBookAdapter;
import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.WrapContentGridView;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;

public class GridCategoryView extends BaseModuleView{
    private ModuleTitleView titleView;
    private WrapContentGridView gridView;
    private StoreBookAdapter adapter;
    private BaseStoreModuleInfo moduleInfo;

    public GridCategoryView(Context context) {
        this(context,null);
    }

    public GridCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initView(Context context) {
        titleView = new ModuleTitleView(context);
        gridView = new WrapContentGridView(context);
        gridView.setNumColumns(3);
        gridView.setWrapContentEnabled(true);
        adapter = new StoreBookAdapter(context);
        gridView.setAdapter(adapter);
        // Both the navigation and the analytics id come from the adapter item at the tapped
        // position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CategoryDetailActivity.open(getContext(),adapter.getStoreItem(position).getId());
                        // moduleInfo is read without a null check, so taps rely on setData having
                        // run first.
                        ModuleTrackInfo clickStat = moduleInfo.getClickStat();
                        if (clickStat != null){
                            HashMap<String, String> map = new HashMap<>(1);
                            map.put("id", String.valueOf(adapter.getStoreItem(position).getId()));
                            UTRecordApi.record("Page_Shuguan", clickStat.getEventId(), map);
                        }
                    }
                }
        );
        // A fully transparent ColorDrawable replaces the default selector, so tapped cells show no
        // highlight.
        gridView.setSelector(new ColorDrawable(0));
        int marginLeftRight = (int) context.getResources().getDimension(R.dimen.margin_category_grid);
        int marginTop = (int) context.getResources().getDimension(R.dimen.margin_top_category_grid);
        int spaceSize = Utility.dip2px(context, 6);
        // The bottom padding reuses the side margin rather than the top margin.
        gridView.setPadding(marginLeftRight,marginTop,marginLeftRight, marginLeftRight);
        gridView.setHorizontalSpacing(spaceSize);
        // Rows are spaced twice as far apart as columns: with 6 dp between columns, rows are 12 dp
        // apart.
        gridView.setVerticalSpacing(2* spaceSize);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, params);
        addView(gridView, params);
        addDefaultDivider(context);
    }


    @Override
    public void setData(BaseStoreModuleInfo storeModuleInfo) {
        this.moduleInfo = storeModuleInfo;
        // Unlike GridBookView, this view shows its divider whatever the template.
        setDividerVisible(true);
        titleView.setLeftTitle(storeModuleInfo.getTitle());
        titleView.setTitleDesc(storeModuleInfo.getTitleDesc());
        // This view registers no click handler for the right title.
        titleView.setRightTitle(storeModuleInfo.getMoreUrl(), null);
        // The adapter only receives the list, so notifyDataSetChanged is needed right after for
        // the grid to redraw.
        adapter.setData(storeModuleInfo.getData());
        adapter.notifyDataSetChanged();
    }
}
