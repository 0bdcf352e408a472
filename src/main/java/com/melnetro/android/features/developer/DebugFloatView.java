/*
 * Draws a small round text button for debug mode that opens the developer screen when tapped.
 * setShown adds it straight onto an activity's decor view or removes it again. It finds an
 * existing button by its fixed view id, so repeated calls never stack a second button.
 */
package com.melnetro.android.features.developer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;
import com.melnetro.android.utils.DensityUtils;

/**
 * 调试模式下浮在界面右下角的圆形入口，点一下打开开发者界面。
 */
public class DebugFloatView extends TextView {

    public DebugFloatView(Context context) {
        super(context);
        // setShown finds an existing button through this id. Without it, every call with
        // shown=true would add another button.
        setId(R.id.debug_float_view);
        setText(R.string.debug_float_entry);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.debug_float_bg);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DevelopMainActivity.start(v.getContext());
            }
        });
    }

    /**
     * 在 activity 的窗口上显示或去掉入口；已经是要的状态时不变。
     */
    public static void setShown(Activity activity, boolean shown) {
        // The decor view sits above the activity's own content, so the button floats over every
        // layout the activity sets.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View current = decor.findViewById(R.id.debug_float_view);
        if (shown && current == null) {
            // A 48dp square with 16dp side margins.
            int size = DensityUtils.dip2px(activity, 48f);
            int margin = DensityUtils.dip2px(activity, 16f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
            // 留出底部 tab 栏的高度
            params.setMargins(margin, margin, margin, margin + size * 2);
            decor.addView(new DebugFloatView(activity), params);
        } else if (!shown && current != null) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
    }
}
