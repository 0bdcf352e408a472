/*
 * Supplies the rows of a list of payment modes for a recharge screen. The adapter keeps its own
 * copy of the modes given to the constructor, and getView builds a row view on first use and binds
 * a mode on every call. Night mode and prompt visibility are copied into each row only when the
 * row is created, so setNightMode and setPresentTextVisible must be called before the list first
 * asks for rows; a reused row keeps the settings it was built with.
 */
package com.melnetro.android.core.recharge.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetro.android.core.recharge.model.PayMode;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.drawable.AlphaSelectorDrawableWrapper;

import java.util.ArrayList;
import java.util.List;

public class RechargeModeAdapter extends BaseAdapter {
    /**
     * Filled only by the constructor; a null list leaves it empty, so getCount returns 0 and the
     * list shows no rows.
     */
    private List<PayMode> items = new ArrayList<>();
    private final Context mContext;
    private boolean mIsNight;
    private boolean presentTextVisible = true;

    public RechargeModeAdapter(Context context, List<PayMode> modes) {
        mContext = context;
        if (modes != null) {
            items.clear();
            items.addAll(modes);
        }
    }

    /**
     * Read only when getView creates a new row, so calling this after rows exist changes only rows
     * created later.
     */
    public void setNightMode(boolean isNight) {
        this.mIsNight = isNight;
    }

    public void setPresentTextVisible(boolean visible) {
        this.presentTextVisible = visible;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, negatives included, return null instead of throwing.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The adapter's current flags are copied into the new row here, which is why later
            // flag changes do not reach existing rows.
            convertView = new RechargeModeItemView(mContext, mIsNight, presentTextVisible);
            // A list child needs AbsListView params; the row fills the list's width and its height
            // follows the inflated content.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
        }
        PayMode item = items.get(position);
        ((RechargeModeItemView) convertView).bind(item);
        return convertView;
    }

    /**
     * Wraps the inflated item layout and holds its icon, title and prompt views so that bind can
     * update them without further lookups.
     */
    private static class RechargeModeItemView extends FrameLayout {
        private ImageView modeIcon;//充值方式图标
        private TextView modeTitle;//充值方式标题
        private TextView presentText;//赠送
        private boolean mIsNight = false;
        private boolean presentTextVisible = true;

        public RechargeModeItemView(Context context, boolean isNight, boolean presentTextVisible) {
            super(context);
            this.mIsNight = isNight;
            this.presentTextVisible = presentTextVisible;
            init(context);
        }

        private void init(Context context) {
            // Passing this as parent with attachToRoot false lets the layout root keep its XML
            // layout attributes as FrameLayout params; addView then attaches it.
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_recharge_mode_item, this, false);
            addView(itemView);
            modeIcon = (ImageView) findViewById(R.id.recharge_mode_icon);
            modeTitle = (TextView) findViewById(R.id.recharge_mode_title);
            presentText = (TextView) findViewById(R.id.recharge_present_text);
            int alpha = 204;
            // The day or night background is fixed when the row is built, as is the title color
            // below.
            int resId = mIsNight ? R.drawable.recharge_mode_item_bg_selector_night : R.drawable.recharge_mode_item_bg_selector;
            itemView.setBackgroundDrawable(AlphaSelectorDrawableWrapper.wrap(resId, alpha));
            if (mIsNight) {
                modeTitle.setTextColor(getResources().getColor(R.color.order_text_color_night));
            } else {
                modeTitle.setTextColor(getResources().getColor(R.color.order_text_color));
            }
        }

        /**
         * A null mode leaves the row exactly as it was last bound.
         */
        public void bind(PayMode payMode) {
            if (payMode != null) {
                String modeId = payMode.getModeId();
                // "1": 支付宝, "4": 微信
                if ("1".equals(modeId)) {
                    modeIcon.setImageResource(mIsNight ? R.drawable.img_alipay_night : R.drawable.img_alipay);
                } else if ("4".equals(modeId)) {
                    modeIcon.setImageResource(mIsNight ? R.drawable.img_weixin_night : R.drawable.img_weixin);
                }
                modeTitle.setText(payMode.getName());
                // The prompt shows only when it is non-empty and prompts are enabled; every other
                // case hides it with GONE, so it takes no space and a reused row never shows an
                // earlier mode's prompt.
                if (!TextUtils.isEmpty(payMode.getPrompt())) {
                    if (!presentTextVisible) {
                        presentText.setVisibility(GONE);
                    } else {
                        presentText.setVisibility(VISIBLE);
                        presentText.setText(payMode.getPrompt());
                    }
                } else {
                    presentText.setVisibility(GONE);
                }
            }
        }
    }
}
