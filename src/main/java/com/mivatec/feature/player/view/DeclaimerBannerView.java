/*
 * Shows the declaimer's name and avatar in a banner over a dark-fading gradient, and restyles it
 * for night mode. The layout is inflated once in the constructor chain, and later setters only
 * touch the cached child views. Passing a null info hides the whole banner, and passing a non-null
 * info shows it again and fills in the name and icon. The description view is only restyled for
 * night mode and gets no text here.
 */
package com.mivatec.feature.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.feature.UiConstants;
import com.mivatec.feature.bean.DeclaimerInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.CircularImageView3;
import com.melnetro.android.utils.Utility;

public class DeclaimerBannerView extends RelativeLayout {

    private CircularImageView3 iconView;
    private TextView nameView;
    private TextView descView;
    private GradientDrawable backgroundDrawable;
    private DeclaimerInfo declaimerInfo;

    public DeclaimerBannerView(Context context) {
        this(context, null);
    }

    public DeclaimerBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors both end here, so the views are inflated and looked up exactly
     * once whichever one Android calls.
     */
    public DeclaimerBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.md_view_audio_player_declaimer_banner, this);
        iconView = findViewById(R.id.declaimer_icon);
        nameView = findViewById(R.id.declaimer_name);
        descView = findViewById(R.id.declaimer_desc);

        // GradientDrawable's default orientation is top to bottom, so the banner fades from fully
        // transparent at the top to translucent black at the bottom.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColors(new int[]{0, 0x33000000});
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        setBackground(backgroundDrawable);
    }

    public void setDeclaimerInfo(DeclaimerInfo declaimerInfo) {
        this.declaimerInfo = declaimerInfo;
        // Visibility is set before the null check, so a null info hides the banner and leaves the
        // last name and icon in place.
        setVisibility(declaimerInfo == null ? GONE : VISIBLE);
        if (this.declaimerInfo != null) {
            nameView.setText(this.declaimerInfo.getName());
            // The image URL is taken from the info's title field.
            iconView.setImageUrl(this.declaimerInfo.getTitle());
        }
    }

    public void setNightMode(boolean isNightMode) {
        // Both texts use the same alpha: half in night mode and fully opaque in day mode.
        float nameAlpha = isNightMode ? UiConstants.halfAlpha : UiConstants.opaqueAlpha;
        float descAlpha = isNightMode ? UiConstants.halfAlpha : UiConstants.opaqueAlpha;
        nameView.setAlpha(nameAlpha);
        descView.setAlpha(descAlpha);
        iconView.setNight(isNightMode);

        int borderColor = isNightMode ? getResources().getColor(R.color.n_h6) : Color.WHITE;
        // The 1.5 dp border width is converted to pixels for the current screen density each time
        // the mode changes.
        iconView.setBorder(borderColor, Utility.dip2px(getContext(), 1.5f));
    }
}
