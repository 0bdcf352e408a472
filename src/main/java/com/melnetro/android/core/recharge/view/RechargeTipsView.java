/*
 * Shows a heading text above a vertical list of tip lines laid out by an AdapterLinearLayout. The
 * view owns the list of tips and the night flag; its inner adapter reads both from the enclosing
 * view, so setData and setNightMode change that shared state and then notify the adapter to
 * rebuild rows. Unlike the recharge adapters, the night color is applied each time a row is bound,
 * so switching mode after tips are shown recolors the existing rows.
 */
package com.melnetro.android.core.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.AdapterLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RechargeTipsView extends FrameLayout {
    private boolean mIsNight = false;
    private AdapterLinearLayout tipsLayout;
    private TipsAdapter tipsAdapter;
    private List<String> tips = new ArrayList<>();
    private TextView tipsText;

    public RechargeTipsView(Context context) {
        super(context);
        init(context);
    }

    public RechargeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout at once, so the lookups below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_recharge_tips_layout, this);
        tipsText = (TextView) findViewById(R.id.tips_text);
        tipsLayout = (AdapterLinearLayout) findViewById(R.id.tips_layout);
        tipsAdapter = new TipsAdapter(context);
        // Spacing and orientation are set before the adapter is attached.
        tipsLayout.setSpace(5);
        tipsLayout.setOrientation(LinearLayout.VERTICAL);
        tipsLayout.setAdapter(tipsAdapter);
    }

    public void setNightMode(boolean isNight) {
        this.mIsNight = isNight;
        if (mIsNight) {
            tipsText.setTextColor(getResources().getColor(R.color.tips_text_color_night));
        } else {
            tipsText.setTextColor(getResources().getColor(R.color.tips_text_color));
        }
        // The heading is recolored directly, while the tip rows pick up the new color when the
        // notify makes the adapter bind them again.
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * A null list throws NullPointerException from addAll after the current tips have been
     * cleared.
     */
    public void setData(List<String> tips) {
        this.tips.clear();
        this.tips.addAll(tips);
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Non-static so it can read tips and mIsNight from the enclosing view.
     */
    private class TipsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TipsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object getItem(int position) {
            return tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TipsViewHolder holder = null;
            if (convertView == null) {
                holder = new TipsViewHolder();
                // Inflated with a null parent, so the layout root's XML layout attributes are not
                // turned into layout params here.
                convertView = mInflater.inflate(R.layout.view_recharge_tips_item, null);
                holder.pointIcon = (ImageView) convertView.findViewById(R.id.point);
                holder.payDescView = (TextView) convertView.findViewById(R.id.pay_desc);
                // The holder is kept in the tag so that a reused row skips the findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (TipsViewHolder) convertView.getTag();
            }
            holder.payDescView.setText(tips.get(position));
            // The color is set on every bind, so a reused row always matches the current mode.
            if (mIsNight) {
                holder.payDescView.setTextColor(getResources().getColor(R.color.tips_text_color_night));
            } else {
                holder.payDescView.setTextColor(getResources().getColor(R.color.tips_text_color));
            }
            return convertView;
        }
    }

    private static class TipsViewHolder {
        public ImageView pointIcon;
        public TextView payDescView;
    }
}
