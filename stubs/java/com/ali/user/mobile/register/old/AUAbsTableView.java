// Stand-in for the Ali user SDK's AUAbsTableView (not served): a table row with a label (attribute
// android:text) on the left and a value on the right.
package com.ali.user.mobile.register.old;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AUAbsTableView extends LinearLayout {
    private final TextView rightText;

    public AUAbsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        TextView leftText = new TextView(context);
        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            leftText.setText(textRes != 0 ? context.getString(textRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        addView(leftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightText = new TextView(context);
        addView(rightText);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }
}
