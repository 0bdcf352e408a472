/*
 * Gives store module views a vertical layout, an initView hook called from the constructor, a
 * cached listener for the title's right-side link, and helpers that append a divider or blank
 * space. A click on that link goes through onTitleRightClick to recordClick, which subclasses
 * override to add navigation after the base analytics record.
 */
package com.mivatec.feature.home.store.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mivatec.feature.home.store.bean.BaseStoreModuleInfo;
import com.mivatec.feature.home.store.bean.ModuleTrackInfo;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;

/**
 * 书城模块view的基类（纵向布局，可添加分割线）
 */
public abstract class BaseModuleView extends LinearLayout implements StoreModuleView {

    /**
     * 分割线view
     */
    protected View divider;
    private BaseStoreModuleInfo moduleInfo;
    private View.OnClickListener clickListener;

    public BaseModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // initView runs inside this constructor, before a subclass's own field initializers and
        // constructor body, so subclasses build their views there and must not reset those fields
        // with initializers.
        initView(context);
    }

    /**
     * Subclasses override initView; the default only delegates to initViews, which does nothing.
     */
    void initView(Context context) { initViews(context); }

    void initViews(Context context) {}



    @Override
    public void onDestroy() {

    }

    /**
     * 各类型的view中的统计，子类覆写，使得ModuleView的点击有相关的实现
     * @param info 可以获得相关的统计信息
     */
    @CallSuper
    protected void recordClick(@NonNull BaseStoreModuleInfo info) {
        // Nothing is recorded when the module has no click stat; otherwise the event name, not the
        // event id, is sent together with the module id.
        final ModuleTrackInfo clickStat = info.getClickStat();
        if (clickStat != null) {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("id", String.valueOf(info.getId()));
            UTRecordApi.record("Page_Shuguan", clickStat.getEventName(), map);
        }
    }

    public View.OnClickListener getClickListener(BaseStoreModuleInfo moduleInfo){
        // The listener is created once and reused, but each call stores the given info, so a click
        // acts on the module that was passed most recently.
        this.moduleInfo = moduleInfo;
        if (clickListener == null){
            clickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (BaseModuleView.this.moduleInfo != null){
                        onTitleRightClick(BaseModuleView.this.moduleInfo);
                    }
                }
            };
        }
        return clickListener;
    }

    public View.OnClickListener getTitleRightClickListener(BaseStoreModuleInfo moduleInfo) { return getClickListener(moduleInfo); }

    @CallSuper
    protected void onTitleRightClick(@NonNull BaseStoreModuleInfo info) { recordClick(info); }

    public void addBottomDivider(Context context) { addDefaultDivider(context); }

    /**
     * Adds a normal divider and then makes it transparent, which relies on addDivider storing the
     * new view in divider.
     */
    public void addBottomSpace(Context context, int topMargin) { addDivider(context, topMargin); divider.setBackgroundColor(Color.TRANSPARENT); }

    /**
     * 添加默认的横线（分割线）
     */
    public void addDefaultDivider(Context context) {
        final int defaultDividerMarginTop = Utility.dip2px(context, 20);
        addDivider(context, defaultDividerMarginTop);
    }

    public void addDivider(Context context, int topMargin){
        View divider = new View(context);
        int height = Utility.dip2px(context, 1);//默认分割线高度为1dp
        int leftMargin = Utility.dip2px(context, 12);//默认分割线左边距为12dp
        LayoutParams dividerPa = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        dividerPa.leftMargin = leftMargin;
        dividerPa.topMargin = topMargin;
        divider.setLayoutParams(dividerPa);
        divider.setBackgroundColor(getResources().getColor(R.color.line_color_book_detail));
        // Only the last added divider is kept, so setDividerVisible affects that one and leaves
        // any earlier dividers as they are.
        this.divider = divider;
        addView(divider);
    }

    /**
     * 用来设置分割线是否可见
     */
    public void setDividerVisible(boolean visible){
        if (divider != null){
            divider.setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
