// Stand-in for the Ali user SDK's AUTitleBar (not served): a title bar with a back button, the title
// (attribute android:text) and a help button on the right, shown while the switch container is.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AUTitleBar extends LinearLayout {
    private final TextView backButton;
    private final TextView rightButton;

    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new TextView(context);
        backButton.setText("返回");
        backButton.setPadding(24, 24, 24, 24);
        addView(backButton);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            title.setText(textRes != 0 ? context.getString(textRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightButton = new TextView(context);
        rightButton.setText("帮助");
        rightButton.setPadding(24, 24, 24, 24);
        addView(rightButton);
    }

    public void setSwitchContainerVisiable(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackButtonListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
