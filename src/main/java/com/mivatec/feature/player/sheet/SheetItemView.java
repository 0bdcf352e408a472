/*
 * One row of the player bottom sheet: a text inflated from a layout and styled by whether the view
 * is selected and whether night mode is on. Changing either flag does not restyle the row by
 * itself. Callers set the flags first and then call setData or refreshStyle, which is the only
 * place the style is applied.
 */
package com.mivatec.feature.player.sheet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatec.feature.player.option.PlayerOption;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

public class SheetItemView extends LinearLayout {

    private Context mContext;
    private boolean nightMode;
    private GradientDrawable selectedBackground;
    private TextView textView;

    public SheetItemView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.md_view_player_sheet_item, this);
        textView = (TextView) findViewById(R.id.text_content);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setData(PlayerOption option) {
        // A null option keeps the old text but still restyles the row.
        if (option != null) {
            textView.setText(option.getName());
        }
        refreshStyle();
    }


    public void refreshStyle() {
        // Picks one of four colours from the selected and night flags; the same colour tints both
        // the text and the selected markers.
        int colorId = isSelected() ? (nightMode ? R.color.text_color_selected_night : R.color.text_color_selected_day) : (nightMode ? R.color.reader_text_color_night : R.color.reader_text_color_day);
        if (isSelected()) {
            // The marker drawable is built once and reused; later calls only change its colour.
            if (selectedBackground == null) {
                selectedBackground = new GradientDrawable();
                // An alpha of 0x42 out of 255 makes the marker about a quarter opaque.
                selectedBackground.setAlpha(0x42);
                selectedBackground.setSize(Utility.dip2px(mContext, 6f), Utility.dip2px(mContext, 3f));
                selectedBackground.setCornerRadius(Utility.dip2px(mContext, 12f));
            }
            selectedBackground.setColor(getResources().getColor(colorId));
            // The same drawable goes on the left and the right, so a selected row shows a small
            // rounded 6 by 3 dp mark on both sides of its text; unselected rows lose both marks.
            textView.setCompoundDrawablesWithIntrinsicBounds(selectedBackground, null, selectedBackground, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        textView.setTextColor(getResources().getColor(colorId));
        setBackgroundResource(nightMode ? R.drawable.reader_bg_item_selector_night : R.drawable.reader_bg_item_selector_day);
    }

    public void applyFont() {
        TextViewUtils.applyYanSJWFont(textView);
    }

}
