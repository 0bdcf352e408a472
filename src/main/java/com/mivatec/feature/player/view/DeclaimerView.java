/*
 * Shows a narrator card with an icon, name, description, rows of tips and rows of works inside a
 * height-capped scroll view, plus a close button. Each constructor chains into one that inflates
 * the layout and caches the child views once. bindInfo then applies day or night colours and
 * drawables and, when info is present, fills the text and rebuilds both row lists through addTip
 * and addWork. The close button runs whatever listener was last passed to
 * setNegativeOnClickListener.
 */
package com.mivatec.feature.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.UiConstants;
import com.mivatec.feature.bean.DeclaimerInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.MaxHeightScrollView;
import com.melnetro.android.ui.TextViewDrawable;
import com.melnetro.android.utils.TextViewUtils;

import java.util.List;

public class DeclaimerView extends RelativeLayout {


    private NetImageView iconView;
    private TextView nameView;
    private TextView descView;
    private ImageView closeView;
    private LinearLayout tipsContainer;
    private LinearLayout worksContainer;
    private MaxHeightScrollView scrollView;

    private View scrollTopShadow;
    private View scrollBottomShadow;
    /**
     * Kept only so it can be handed to the close button. Nothing else in this class reads it.
     */
    private OnClickListener negativeClickListener;

    public DeclaimerView(Context context) {
        this(context, null);
    }

    public DeclaimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initViews runs exactly once for any way the
     * view is created.
     */
    public DeclaimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }

    private void initViews(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout. That is why the findViewById calls on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.md_view_audio_player_declaimer, this);
        iconView = findViewById(R.id.declaimer_icon);
        nameView = findViewById(R.id.declaimer_name);
        descView = findViewById(R.id.declaimer_desc);
        closeView = findViewById(R.id.close_view);

        tipsContainer = findViewById(R.id.declaimer_tips_container);
        worksContainer = findViewById(R.id.declaimer_works_container);
        scrollView = findViewById(R.id.declaimer_scrollview);


        scrollTopShadow = findViewById(R.id.scroll_top_shadow);
        scrollBottomShadow = findViewById(R.id.scroll_bottom_shadow);

    }

    /**
     * The colours and drawables are set even when info is null, so the card still matches the
     * theme. Tips and works containers are cleared before rows are added, so binding again
     * replaces the rows.
     */
    public void bindInfo(boolean isNight, DeclaimerInfo info) {
        nameView.setTextColor(getResources().getColor(isNight ? R.color.n_h1 : R.color.h1));
        descView.setTextColor(getResources().getColor(isNight ? R.color.n_h3 : R.color.h3));
        iconView.setAlpha(isNight ? UiConstants.halfAlpha : UiConstants.opaqueAlpha);
        findViewById(R.id.declaimer_card_container).setBackgroundColor(getResources().getColor(isNight ? R.color.n_h6 : R.color.h5));
        // The cap comes from ScreenLayout and is applied again on each bind, so the scroll area
        // never grows taller than that value.
        scrollView.setMaxHeight(ScreenLayout.getHeight46Percent());


        // Inside a RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams. The
        // close view's params must be of that type, or this cast throws ClassCastException.
        LayoutParams params = (LayoutParams) closeView.getLayoutParams();
        // The margin is written into the existing params object and takes effect when the view is
        // next laid out.
        params.topMargin = ScreenLayout.getHeight9Percent();

        closeView.setImageResource(isNight ? R.drawable.icon_dialog_close_2_night : R.drawable.icon_dialog_close_2_day);


        scrollTopShadow.setBackgroundResource(isNight ? R.drawable.bg_scroll_shadow_top_night : R.drawable.bg_scroll_shadow_top_day);
        scrollBottomShadow.setBackgroundResource(isNight ? R.drawable.bg_scroll_shadow_bottom_night : R.drawable.bg_scroll_shadow_bottom_day);
        // When info is null, the name, description, icon and both row lists keep whatever an
        // earlier bind put there; only the colours change.
        if (info != null) {
            // The icon URL is read from getSummary and the description text from getFooter, as the
            // code is written.
            iconView.setImageUrl(info.getSummary());
            nameView.setText(info.getName());
            descView.setText(info.getFooter());
            TextViewUtils.applyYanSJWFont(nameView);


            List<String> items = info.getItems();
            // A null list counts as zero items. For example, a null list leaves the container
            // empty and hidden, while three strings give three rows and a visible container.
            int itemSize = items == null ? 0 : items.size();
            tipsContainer.removeAllViews();
            for (int i = 0; i < itemSize; i++) {
                addTip(isNight, items.get(i));
            }
            tipsContainer.setVisibility(itemSize > 0 ? VISIBLE : GONE);


            List<DeclaimerInfo.DeclaimerSection> sections = info.getSections();

            // Sections follow the same rule as tips: null or empty means no rows and the works
            // container is set to GONE.
            int sectionSize = sections == null ? 0 : sections.size();
            worksContainer.removeAllViews();
            for (int i = 0; i < sectionSize; i++) {
                addWork(isNight, sections.get(i));
            }
            worksContainer.setVisibility(sectionSize > 0 ? VISIBLE : GONE);


        }
    }

    /**
     * Replaces any listener set earlier on the close button.
     */
    public void setNegativeOnClickListener(OnClickListener listener) {
        negativeClickListener = listener;
        closeView.setOnClickListener(negativeClickListener);
    }

    private void addTip(boolean isNight, String text) {
        // The row is inflated without a parent, so the XML root's layout attributes are dropped
        // and addView gives it the container's default params. The layout's root must be a
        // TextViewDrawable, or this cast fails.
        TextViewDrawable view = (TextViewDrawable) LayoutInflater.from(getContext()).inflate(R.layout.md_view_player_declaimer_tips, null);
        view.setText(text);
        // The drawable goes on the left only; a 0 in the other slots means no drawable there.
        view.setCompoundDrawablesWithIntrinsicBounds(isNight ? R.drawable.icon_black_square_night : R.drawable.icon_black_square_day, 0, 0, 0);
        tipsContainer.addView(view);
        view.setTextColor(getResources().getColor(isNight ? R.color.n_h1 : R.color.h1));
    }


    private void addWork(boolean isNight, DeclaimerInfo.DeclaimerSection section) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.md_view_player_declaimer_work, null);

        TextView titleView = view.findViewById(R.id.declaimer_work_item_title);
        // This local shadows the descView field. It refers to the row's own description view, not
        // the card's.
        TextView descView = view.findViewById(R.id.declaimer_work_item_desc);

        titleView.setText(section.getName());
        descView.setText(section.getContent());

        // Work rows use the secondary colour for the title and the primary colour for the body,
        // the reverse of the card header.
        titleView.setTextColor(getResources().getColor(isNight ? R.color.n_h3 : R.color.h3));
        descView.setTextColor(getResources().getColor(isNight ? R.color.n_h1 : R.color.h1));
        worksContainer.addView(view);
    }
}
