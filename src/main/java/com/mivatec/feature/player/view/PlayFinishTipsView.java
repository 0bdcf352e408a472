/*
 * Shows a dismissable tip bar with a text message and a close button that hides it. The close
 * button is wired to hideTips in the constructor, so the bar can be dismissed without any outside
 * listener. showTips and hideTips both cancel any running fade first, so calling them quickly one
 * after the other never leaves two alpha animations fighting.
 */
package com.mivatec.feature.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.UiConstants;
import com.melnetro.android.main.R;

public class PlayFinishTipsView extends RelativeLayout {

    private ImageView closeView;
    private TextView stateNameView;

    public PlayFinishTipsView(Context context) {
        super(context);
        init(context);
    }

    public PlayFinishTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_play_finish_tips_view, this, true);
        closeView = findViewById(R.id.play_state_close);
        stateNameView = findViewById(R.id.play_state_name);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTips();
            }
        });
    }

    /**
     * Day and night each pick a matching text color and background color resource, and the close
     * icon is dimmed to half alpha at night.
     */
    public void setNightMode(boolean isNightMode) {
        stateNameView.setTextColor(getResources().getColor(isNightMode ? R.color.n_h1 : R.color.h6));
        setBackgroundColor(getResources().getColor(isNightMode ? R.color.n_h10_3 : R.color.h10_3));
        closeView.setAlpha(isNightMode ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);
    }

    public void showTips(String text) {
        animate().cancel();
        setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before the fade, so every call fades in from invisible over 280 ms,
        // even if the bar was already showing.
        setAlpha(0);
        animate().alpha(1).setDuration(280).start();
        stateNameView.setText(text);
    }

    public void hideTips() {
        animate().cancel();
        // The view becomes GONE at once, so the 280 ms fade that follows is not seen. It leaves
        // alpha at 0, which showTips resets anyway.
        setVisibility(View.GONE);
        setAlpha(1);
        animate().alpha(0).setDuration(280).start();
    }
}
