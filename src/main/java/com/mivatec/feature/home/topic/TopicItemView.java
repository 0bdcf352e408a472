/*
 * Shows one topic row: an image loaded from a URL, a title, a description and a row of rounded
 * labels. The layout is inflated once in the constructor; setData stores the topic and rebinds
 * every field, rebuilding all labels, so one view can be reused for different topics.
 */
package com.mivatec.feature.home.topic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.home.store.bean.StoreItemInfo;
import com.mivatec.feature.home.store.bean.StrongText;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class TopicItemView extends RelativeLayout {

    private Context mContext;
    private ViewGroup mViewGroup;
    private NetImageView imageView;
    private TextView titleView;
    private LinearLayout labelContainer;
    private TextView descView;

    private StoreItemInfo topic;

    public TopicItemView(Context context) {
        this(context, null);
    }

    public TopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        initViews(context);
    }

    public void setData(StoreItemInfo topic) {
        this.topic = topic;
        bindData();
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so the children found below sit directly under this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.md_view_topic_item, this);

        mViewGroup = findViewById(R.id.topic_item_container);
        imageView = findViewById(R.id.topic_item_img);
        titleView = findViewById(R.id.topic_item_name);
        labelContainer = findViewById(R.id.topic_item_label_container);
        descView = findViewById(R.id.topic_item_des);
    }

    private void bindData() {
        imageView.setImageUrl(topic.getImageUrl());
        titleView.setText(topic.getTitle());
        descView.setText(topic.getDesc());

        // Old labels are cleared first; a reused view would otherwise keep the previous topic's
        // labels beside the new ones.
        labelContainer.removeAllViews();

        List<StrongText> strongTextList = topic.getStrongTextList();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // One value sets the spacing: each label gets it as left and right padding and half of it,
        // by integer division, as right margin, so if dip2px returns 12 the gap after each label
        // is 6 px.
        int margin = Utility.dip2px(getContext(), 6);
        lp.setMargins(0, 0, margin / 2, 0);

        if (strongTextList != null && !strongTextList.isEmpty()) {
            for (int index = 0; index < strongTextList.size(); index++) {
                StrongText strongText = strongTextList.get(index);
                // Entries with an empty or null name get no label; a null or empty list leaves the
                // container empty.
                if (TextUtils.isEmpty(strongText.getName())) {
                    continue;
                }

                TextView labelView = createLabelView(strongText.getName(), strongText.isShowStrong());
                labelView.setPadding(margin, 0, margin, 0);
                labelContainer.addView(labelView, lp);
            }
        }
    }

    private TextView createLabelView(String str, boolean isStrong) {
        TextView textView = new TextView(getContext());
        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        // The size is in dip units, so the label text does not follow the user's font scale
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // Strong labels take the light text and background colors, the others the plain ones.
        textView.setTextColor(getResources().getColor(isStrong ? R.color.text_color_topic_label_light
                : R.color.text_color_topic_label));

        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(isStrong ? R.color.bg_color_topic_label_light
                : R.color.bg_color_topic_label));
        // A 25dp corner radius, large beside 11dp text, rounds off the label ends.
        background.setCornerRadius(Utility.dip2px(getContext(), 25));
        textView.setBackground(background);

        return textView;
    }


}
