/*
 * One developer-list row: a title on the left, and on the right an optional text and a
 * display-only toggle. All three are inflated from a layout into this RelativeLayout.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnetro.android.main.R;

public class DeveloperItemView extends RelativeLayout {
    private TextView titleView;
    private TextView rightTextView;
    private ToggleButton checkBox;

    public DeveloperItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_developer_item_layout, this);
        titleView = (TextView) findViewById(R.id.item_text);
        rightTextView = (TextView) findViewById(R.id.item_right_text);
        checkBox = (ToggleButton) findViewById(R.id.item_right_checkbox);
        // Not clickable, so taps reach the enclosing list row instead of flipping the toggle.
        checkBox.setClickable(false);
    }

    public void bind (String title, String rightText, boolean showCheckBox, boolean checked) {
        titleView.setText(title);
        rightTextView.setText(rightText);
        checkBox.setChecked(checked);
        // INVISIBLE rather than GONE keeps the right-hand space reserved even when the text or
        // toggle is hidden.
        rightTextView.setVisibility(!TextUtils.isEmpty(rightText) ? VISIBLE : INVISIBLE);
        checkBox.setVisibility(!showCheckBox ? INVISIBLE : VISIBLE);
    }
}
