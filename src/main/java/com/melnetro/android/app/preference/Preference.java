/*
 * Describes one row of a settings list, holding its texts, visibility flags, divider and red-point
 * options and its listeners. getView either reuses convertView or calls onCreateView, then
 * onBindView pushes every field onto the row's child widgets, swaps in a custom layout if one is
 * set, and finally calls the bind listener. Most setters change a field and call notifyChanged, so
 * the registered change listener (the adapter) redraws the list. performClick runs onClick, then
 * the click listener, and starts the stored intent only when that listener is absent or returns
 * false.
 */
package com.melnetro.android.app.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

public class Preference {

    private final Context mContext;
    private final String key;
    private String mTitle, rightText, groupTitle, summary;

    private boolean mVisible = true;

    private boolean showTopPlaceholder;
    private boolean showTopDivider;
    private boolean showBottomPlaceholder;
    private boolean showRedPoint;
    private int redPointResId;
    private Drawable  redPointDrawable;
    /**
     * 0 means the default row content; a non-zero id is inflated into the custom container on
     * every bind.
     */
    private int layoutResId = 0;
    private boolean showDividers = true;
    private boolean primaryDivider = true;
    private boolean showRightArrow = true;

    private PreferenceHost host;
    private OnPreferenceChangeListener changeListener;
    private OnPreferenceClickListener clickListener;
    private OnPreferenceBindListener bindListener;

    /**
     * Launched by performClick unless the click listener reports the click handled. Errors from
     * startActivity are caught and printed.
     */
    private Intent intent;

    public Preference(Context context, String key) {
        mContext = context;
        this.key = key;
    }

    /**
     * convertView is bound as-is, so it must come from a row of the same kind; the adapter drops
     * it when the row's view type is unknown.
     */
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : onCreateView(parent);
        onBindView(view);
        return view;
    }

    /**
     * 返回Preference对应的layoutResId
     *
     * @return layoutResId (0 if not set)
     */
    public int getLayoutResId() {
        return this.layoutResId;
    }

    public String getKey() {
        return key;
    }

    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(R.layout.view_preference_item, parent, false);
    }

    /**
     * Every widget is looked up by id and null-checked, so a layout may leave any of them out.
     */
    protected void onBindView(View view) {
        if (mVisible) {
            view.setVisibility(View.VISIBLE);

            // Resets the height to MATCH_PARENT, undoing the height of 1 set below when this view
            // was bound to a hidden row before being reused.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        } else {
            // Hidden rows stay in the list as GONE with a layout height of 1 pixel instead of
            // being removed.
            view.setVisibility(View.GONE);
            view.requestLayout();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = 1;
            }
        }

        LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.preference_content_container);

        TextView groupTitleView = (TextView) view.findViewById(R.id.preference_group_title);
        TextView titleView = (TextView) view.findViewById(R.id.preference_title);
        TextView summaryView = (TextView) view.findViewById(R.id.preference_summary);

        View topPlaceholderView = view.findViewById(R.id.preference_content_container_top_placeholder);
        View topDividerView = view.findViewById(R.id.preference_content_container_top_divider);
        View bottomPlaceholderView = view.findViewById(R.id.preference_content_container_bottom_placeholder);
        View primaryBottomDivider = view.findViewById(R.id.preference_content_container_bottom_divider);
        View secondaryBottomDivider = view.findViewById(R.id.preference_content_container_bottom_divider2);
        View rightArrowView = view.findViewById(R.id.preference_content_right_arrow);
        View checkBox = view.findViewById(R.id.preference_content_right_checkbox);
        ImageView righRedpointView = (ImageView) view.findViewById(R.id.preference_content_right_red_point);
        TextView rightTextView = (TextView) view.findViewById(R.id.preference_content_right_text);

        // 显示标题
        if (titleView != null) {
            titleView.setText(mTitle);
        }
        // 显示右侧文字
        if (rightTextView != null) {
            rightTextView.setText(rightText);
            // Null or empty text hides the view so it takes no space; the summary and group title
            // below follow the same rule.
            rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        }
        if (summaryView != null) {
            summaryView.setText(summary);
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
        // Preference分组时显示的Title
        if (groupTitleView != null) {
            groupTitleView.setText(groupTitle);
            groupTitleView.setVisibility(TextUtils.isEmpty(groupTitle) ? View.GONE : View.VISIBLE);
        }

        if (topPlaceholderView != null) {
            topPlaceholderView.setVisibility(showTopPlaceholder ? View.VISIBLE : View.GONE);
        }
        if (topDividerView != null) {
            topDividerView.setVisibility(showTopDivider ? View.VISIBLE : View.GONE);
        }
        if (bottomPlaceholderView != null) {
            bottomPlaceholderView.setVisibility(showBottomPlaceholder ? View.VISIBLE : View.GONE);
        }
        if(rightArrowView != null){
            rightArrowView.setVisibility(showRightArrow ? View.VISIBLE : View.GONE);
        }
        if(righRedpointView != null){
            righRedpointView.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);

            // A positive resource id wins, then a set drawable, then the default img_red_point.
            // For example, after setRedPointDrawable(d) the id is 0, so d is shown.
            if(showRedPoint){
                if(redPointResId > 0){
                    righRedpointView.setImageResource(redPointResId);
                }else if(redPointDrawable != null){
                    righRedpointView.setImageDrawable(redPointDrawable);
                }else{
                    righRedpointView.setImageResource(R.drawable.img_red_point);
                }
            }
        }

        // 有点击监听时使用可点击的背景
        if (contentContainer != null) {
            // Resource 0 clears the background, so rows without a click listener show no pressed
            // state.
            contentContainer.setBackgroundResource(clickListener == null ? 0 : R.drawable.bg_common_item_selector);
        }
        // 默认没有checkbox
        if (checkBox != null) {
            // Always hidden here; dispatchBind runs last, so a bind listener can show it again.
            checkBox.setVisibility(View.GONE);
        }

        // Runs after the default widgets are filled, and can hide the default content container.
        // The divider rules below run afterwards, so they apply to custom layouts too.
        applyCustomLayout(view);

        // With dividers on, exactly one bottom divider shows: the primary by default, the
        // secondary after setPrimaryDivider(false). With dividers off, neither shows.
        if (showDividers) {
            if (primaryDivider) {
                // 一级分割线
                if (primaryBottomDivider != null) {
                    primaryBottomDivider.setVisibility(View.VISIBLE);
                }
                if (secondaryBottomDivider != null) {
                    secondaryBottomDivider.setVisibility(View.GONE);
                }
            } else {
                // 次级分割线
                if (primaryBottomDivider != null) {
                    primaryBottomDivider.setVisibility(View.GONE);
                }
                if (secondaryBottomDivider != null) {
                    secondaryBottomDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (primaryBottomDivider != null) {
                primaryBottomDivider.setVisibility(View.GONE);
            }
            if (secondaryBottomDivider != null) {
                secondaryBottomDivider.setVisibility(View.GONE);
            }
        }

        // Called last so the bind listener sees, and can override, every setting made above.
        dispatchBind(view);
    }

    /**
     * The custom layout is inflated again on each bind and replaces the container's previous
     * children. Only its preference_title and preference_content_right_text views are filled.
     */
    private void applyCustomLayout(View view) {
        ViewGroup customContainer = (ViewGroup) view.findViewById(R.id.preference_content_custom_container);
        View contentContainer = view.findViewById(R.id.preference_content_container);

        if (layoutResId != 0) {
            // use custom view layout.
            if (customContainer != null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View customView = inflater.inflate(layoutResId, customContainer, false);
                TextView customTitle = (TextView) customView.findViewById(R.id.preference_title);
                TextView customRightText = (TextView) customView.findViewById(R.id.preference_content_right_text);
                if (customTitle != null) {
                    customTitle.setText(mTitle);
                }
                if (customRightText != null) {
                    customRightText.setText(rightText);
                }
                customContainer.removeAllViews();
                customContainer.addView(customView);

                customContainer.setVisibility(View.VISIBLE);
                // 有点击监听时使用可点击的背景
                customContainer.setBackgroundResource(clickListener != null ? R.drawable.bg_common_item_selector : 0);
            }

            if (contentContainer != null) {
                contentContainer.setVisibility(View.GONE);
            }

        } else {
            // use default layout.
            if (customContainer != null) {
                customContainer.removeAllViews();
                customContainer.setVisibility(View.GONE);
            }

            if (contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Package-private; the activity calls it only when its own onPreferenceClick hook did not
     * consume the click.
     */
    void performClick(View view) {
        onClick(view);

        // Example: a listener returning true suppresses the intent. A null listener, or one
        // returning false, lets the intent start.
        if (clickListener == null || !clickListener.onPreferenceClick(this)) {
            if (intent != null) {
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onClick(View view) {
    }

    protected void dispatchBind(View view){
        if(bindListener != null){
            bindListener.onPreferenceBind(this, view);
        }
    }

    public interface OnPreferenceBindListener {
        void onPreferenceBind(Preference preference, View view);
    }

    /**
     * Reaches only the single change listener; the adapter sets itself here in setPreferences, so
     * each change ends in notifyDataSetChanged.
     */
    protected void notifyChanged() {
        if (changeListener != null) {
            changeListener.onPreferenceChanged(this);
        }
    }

    public void setChangeListener(OnPreferenceChangeListener l) {
        changeListener = l;
    }

    /**
     * 点击回调返回true时，不再启动该项的Intent
     */
    public Preference setClickListener(OnPreferenceClickListener l) {
        clickListener = l;
        return this;
    }

    public Preference setHost(PreferenceHost host) {
        this.host = host;
        return this;
    }

    public Preference setBindListener(OnPreferenceBindListener listener){
        bindListener = listener;
        return this;
    }

    /**
     * A layout shown in place of the default row content; 0 for the default.
     */
    public Preference setLayoutResId(int layoutResId) {
        // The layout id is part of the adapter's view-type key, and the adapter records keys only
        // in setPreferences.
        this.layoutResId = layoutResId;
        notifyChanged();
        return this;
    }

    public Preference setTitle(String title) {
        // Notifies even when the title is unchanged; setRightText does the same.
        mTitle = title;
        notifyChanged();
        return this;
    }

    public Preference setRightText(String rightText) {
        this.rightText = rightText;
        notifyChanged();
        return this;
    }

    public Preference setShowDividers(boolean show) {
        if (showDividers != show) {
            showDividers = show;
            notifyChanged();
        }
        return this;
    }

    public Preference setShowRightArrow(boolean show){
        if(showRightArrow != show){
            showRightArrow = show;
            notifyChanged();
        }
        return this;
    }

    public Preference setRedPointResId(int rid){
        // Also notifies whenever the current id is 0, even if rid is 0. A positive id shows the
        // red point and drops any drawable. Zero or below hides the point but keeps the drawable
        // field.
        if(redPointResId == 0 || redPointResId != rid){
            redPointResId = rid;
            if(redPointResId > 0){
                showRedPoint = true;
                redPointDrawable = null;
            }else{
                showRedPoint = false;
            }
            notifyChanged();
        }
        return this;
    }

    public Preference setRedPointDrawable(Drawable d){
        // Compares drawables by reference. A non-null drawable shows the point and resets the id
        // to 0; null hides the point.
        if(redPointDrawable == null || redPointDrawable != d){
            redPointDrawable = d;
            if(redPointDrawable != null){
                showRedPoint = true;
                redPointResId = 0;
            }else{
                showRedPoint = false;
            }
            notifyChanged();
        }
        return this;
    }

    public Preference setPrimaryDivider(boolean isPrimary) {
        if (primaryDivider != isPrimary) {
            primaryDivider = isPrimary;
            notifyChanged();
        }
        return this;
    }

    /**
     * A marker with no methods: the activity implements it and the adapter hands it to each row.
     */
    public interface PreferenceHost {
    }

    public interface OnPreferenceClickListener {
        /**
         * @param preference the preference that has been clicked.
         * @return if the event is handled.
         */
        boolean onPreferenceClick(Preference preference);
    }

    /**
     * Package-private, so only classes in this package, such as the adapter, can register for
     * changes.
     */
    interface OnPreferenceChangeListener {
        void onPreferenceChanged(Preference preference);
    }

}
