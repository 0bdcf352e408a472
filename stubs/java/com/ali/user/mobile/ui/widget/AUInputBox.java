// Stand-in for the Ali user SDK's AUInputBox (not served): an input box around one text field (attribute
// android:hint).
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AUInputBox extends LinearLayout {
    private final EditText content;

    public AUInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new EditText(context);
        content.setInputType(InputType.TYPE_CLASS_PHONE);
        if (attrs != null) {
            int hintRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
            content.setHint(hintRes != 0 ? context.getString(hintRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint"));
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEtContent() {
        return content;
    }

    public void setText(String text) {
        content.setText(text);
    }

    public String getInputedText() {
        return content.getText().toString().trim();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        content.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        content.setFocusable(editable);
        content.setFocusableInTouchMode(editable);
    }
}
