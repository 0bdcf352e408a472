/*
 * Builds a vertical bottom sheet in code: a list of player options, a 1 dp divider, and a single
 * button row below. Taps on an option and taps on the button both go out through the
 * SheetActionListener, and taps are dropped while no listener is set. The OptionAdapter holds the
 * list content, the selection and the list's night mode. setData, setSelected and setNightMode
 * therefore only change the list's state until updateList refreshes the rows, while the divider,
 * button and background restyle at once.
 */
package com.mivatec.feature.player.sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mivatec.feature.player.option.PlayerOption;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.MaxHeightListView;
import com.melnetro.android.utils.Utility;

import java.util.List;

public class SheetView extends LinearLayout {

    private MaxHeightListView listView;
    private OptionAdapter adapter;
    private View divider;
    private SheetItemView buttonView;
    private SheetActionListener actionListener;

    public interface SheetActionListener {
        void onOptionClick(int position, PlayerOption option);
        void onButtonClick();
    }

    public void setOnActionListener(SheetActionListener listener) {
        this.actionListener = listener;
    }

    public SheetView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);
        listView = new MaxHeightListView(context);
        adapter = new OptionAdapter(context);
        listView.setAdapter(adapter);
        // No divider, scroll bar or visible press selector, so the rows show only the styling
        // SheetItemView gives them.
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionListener != null) {
                    // The option is read from the adapter's current list at the tapped position.
                    actionListener.onOptionClick(position, adapter.getOption(position));
                }
            }
        });
        addView(listView);

        divider = new View(context);
        LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, Utility.dip2px(context, 1f));
        divider.setLayoutParams(dividerLp);
        addView(divider);

        buttonView = new SheetItemView(context);
        // Only the button row gets applyFont; list rows built by the adapter keep the layout's
        // font.
        buttonView.applyFont();
        LayoutParams buttonLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This margin is set on buttonLp, and addView is called with those params, so it
        // reaches the button.
        buttonLp.topMargin = Utility.dip2px(context, 8f);
        addView(buttonView, buttonLp);
        buttonView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onButtonClick();
                }
            }
        });
    }

    public void setNightMode(boolean nightMode) {
        adapter.setNightMode(nightMode);

        divider.setBackgroundColor(getResources().getColor(nightMode ? R.color.line_color_night : R.color.line_color_day));
        buttonView.setNightMode(nightMode);
        // The button is not bound through the adapter, so it is restyled directly here; unless it
        // is marked selected, it uses the unselected colours.
        buttonView.refreshStyle();

        setBackgroundColor(getResources().getColor(nightMode ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));
    }

    public void setSelected(int position) {
        adapter.setSelectedIndex(position);
    }

    public void setData(List<? extends PlayerOption> options) {
        adapter.setOptions(options);
    }

    public void updateList() {
        // Rebinds the visible rows so they pick up changes made through setData, setSelected and
        // setNightMode.
        adapter.notifyDataSetChanged();
    }

    public void setButtonText(String text) {
        // A PlayerOption is built only to carry the text, because SheetItemView.setData takes an
        // option.
        PlayerOption option = new PlayerOption();
        option.setName(text);
        buttonView.setData(option);
    }

}
