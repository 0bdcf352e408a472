// Stand-in for the Ali user SDK's EditTextHasNullChecker (not served): enables its buttons only while every
// checked field has text; the shadow layouts get their top padding and shadow while enabled.
package com.ali.user.mobile.register.old;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EditTextHasNullChecker implements TextWatcher {
    private final List<EditText> checkViews = new ArrayList<EditText>();
    private final List<Button> buttons = new ArrayList<Button>();
    private final List<View> paddingLayouts = new ArrayList<View>();
    private final List<Integer> paddingTops = new ArrayList<Integer>();
    private final List<Drawable> shadows = new ArrayList<Drawable>();

    public void addNeedEnabledButton(Button button) {
        buttons.add(button);
        update();
    }

    public void addNeedChackPaddingLayout(View layout, int paddingTop, Drawable shadow) {
        paddingLayouts.add(layout);
        paddingTops.add(paddingTop);
        shadows.add(shadow);
        update();
    }

    public void addNeedCheckView(EditText editText) {
        checkViews.add(editText);
        editText.addTextChangedListener(this);
        update();
    }

    private void update() {
        boolean allFilled = true;
        for (EditText view : checkViews) {
            if (TextUtils.isEmpty(view.getText())) {
                allFilled = false;
                break;
            }
        }
        for (Button button : buttons) {
            button.setEnabled(allFilled);
        }
        for (int i = 0; i < paddingLayouts.size(); i++) {
            View layout = paddingLayouts.get(i);
            layout.setPadding(layout.getPaddingLeft(), allFilled ? paddingTops.get(i) : 0,
                    layout.getPaddingRight(), layout.getPaddingBottom());
            layout.setBackgroundDrawable(allFilled ? shadows.get(i) : null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
