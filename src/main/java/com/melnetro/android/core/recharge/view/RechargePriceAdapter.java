/*
 * Builds the grid cells for choosing a recharge amount. setData copies the list and refreshes,
 * setSelectedPrice marks one item and refreshes, and getView binds each cell with its item,
 * whether it is the selected one and its position, which the cell uses to decide which dividers to
 * show. Night mode and column count are copied into a cell only when it is created, so they must
 * be set before the grid first draws; later changes reach only cells created afterwards.
 */
package com.melnetro.android.core.recharge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.core.recharge.model.RechargeItem;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class RechargePriceAdapter extends BaseAdapter {
    private List<RechargeItem> items = new ArrayList<>();
    private Context mContext;
    /**
     * Compared by reference in getView, so it must be the very instance passed in through setData;
     * an equal but distinct object, or null, leaves every cell unselected.
     */
    private RechargeItem selectedPrice;
    /**
     * Should equal the grid's column count for the divider rule in bind to line up; a value of 0
     * makes bind throw ArithmeticException from the modulo.
     */
    private int columns = 3;
    private boolean mIsNight;

    public RechargePriceAdapter(Context context) {
        this.mContext = context;
    }

    public void setNightMode(boolean isNight) {
        this.mIsNight = isNight;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
    /**
     * 充值列表数据
     */
    public void setData(List<RechargeItem> items) {
        // A null list throws NullPointerException from addAll after the old items have already
        // been cleared.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectedPrice(RechargeItem selectedItem) {
        selectedPrice = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No range check here: an out-of-range position throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Column count and night flag are captured by the cell here and never updated on
            // reuse.
            convertView = new RechargePriceItemView(mContext, columns, mIsNight);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
        }
        RechargeItem item = items.get(position);
        boolean isSelected = item == selectedPrice;
        ((RechargePriceItemView) convertView).bind(item, isSelected, position);
        return convertView;
    }

    private static class RechargePriceItemView extends FrameLayout {
        private TextView moneyText;
        private TextView douText;
        private View leftDivider;
        private View rightDivider;
        private LinearLayout priceLayout;
        private int columns = 3;
        private boolean mIsNight;

        public RechargePriceItemView(Context context, int columns, boolean isNight) {
            super(context);
            this.columns = columns;
            this.mIsNight = isNight;
            init(context);
        }

        private void init(Context context) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_recharge_price_item, this, false);
            addView(itemView);
            moneyText = (TextView) findViewById(R.id.money_text);
            douText = (TextView) findViewById(R.id.dou_text);
            priceLayout = (LinearLayout) findViewById(R.id.recharge_price_layout);
            leftDivider = findViewById(R.id.left);
            rightDivider = findViewById(R.id.right);
            if (mIsNight) {
                priceLayout.setBackgroundResource(R.drawable.recharge_price_selector_night);
                moneyText.setTextColor(context.getResources().getColorStateList(R.color.recharge_price_text_color_night));
                douText.setTextColor(context.getResources().getColorStateList(R.color.recharge_dou_text_color_night));
            } else {
                priceLayout.setBackgroundResource(R.drawable.recharge_price_selector);
                moneyText.setTextColor(context.getResources().getColorStateList(R.color.recharge_price_text_color));
                douText.setTextColor(context.getResources().getColorStateList(R.color.recharge_dou_text_color));
            }
        }

        public void bind(RechargeItem item, boolean isSelect, int position) {
            if (item != null) {
                // Number and unit string are joined with no separator in between.
                moneyText.setText(item.getPrice() + getContext().getResources().getString(R.string.recharge_price_unit));
                douText.setText(item.getPpDou() + getContext().getResources().getString(R.string.pay_unit_no_space));
                // The selector background and color state lists set in init use this selected
                // state to mark the chosen amount.
                priceLayout.setSelected(isSelect);
                // 每行首列隐藏左侧间隔，末列隐藏右侧间隔
                if ((position + 1) % columns == 1) {
                    leftDivider.setVisibility(GONE);
                    rightDivider.setVisibility(VISIBLE);
                } else if ((position + 1) % columns == 0) {
                    leftDivider.setVisibility(VISIBLE);
                    rightDivider.setVisibility(GONE);
                } else {
                    leftDivider.setVisibility(VISIBLE);
                    rightDivider.setVisibility(VISIBLE);
                }
            }
        }
    }
}
