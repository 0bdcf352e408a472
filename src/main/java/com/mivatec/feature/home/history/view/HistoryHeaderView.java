/*
 * Builds the header above the reading-history list: a title, a read-time card, an empty-state view
 * and a collapsible panel of filter and sort options. Tapping an option writes the choice into the
 * DataController, re-marks the selected options from the controller's state, and then calls
 * OnSelectionChangedListener. The panel opens and closes by animating its layout height between 0
 * and maxSortHeight while a Lottie icon plays compositions from SortAnimationLoader. sortExpanded
 * and the toggle label change only when those icon animations end. The owner forwards lifecycle
 * calls to onResume and onDestroy, and may call onScroll and snapSortPanel so the panel follows
 * scrolling.
 */
package com.mivatec.feature.home.history.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mivatec.feature.ScreenLayout;
import com.mivatec.feature.home.history.DataController;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.TextViewUtils;
import com.melnetro.android.utils.Utility;

/**
 * 历史页面头布局
 */
public class HistoryHeaderView extends RelativeLayout {

    /**
     * Holds the current Filter and Sort; handleClick writes to it and refreshSelectionState reads
     * it, so the highlights follow the controller's values rather than which view was tapped.
     */
    private DataController mDataController;
    private View titleContainer;

    /**
     * Becomes true only when the open icon animation ends and false only when the close icon
     * animation ends (or onScroll fires that end), so it lags the panel's visibility while
     * animating and stays false if the open composition never loaded.
     */
    private boolean sortExpanded = false;
    private View sortContainer;
    private TextView sortText;
    private LottieAnimationView sortIcon;

    private TextView showAllText;
    private TextView showReadingText;
    private TextView showFinishText;
    private TextView sortTimeAscText;
    private TextView sortTimeDescText;
    private TextView sortPercentAscText;
    private TextView sortPercentDescText;

    private View emptyView;
    private SimpleReadTimeCardView readTimeCard;
    private View readTimeLine;

    /**
     * Begins loading both icon compositions in the background when created; either getter can
     * return null until loading finishes, and the panel methods then replay whatever composition
     * the icon already has.
     */
    private SortAnimationLoader animLoader;
    /**
     * Each is created on first use and reused, and removes itself from sortIcon when it fires, so
     * repeated opens or closes do not stack duplicate listeners.
     */
    private AnimatorListenerAdapter expandListener, collapseListener;
    /**
     * Full panel height, computed once with Utility.dip2px from 88; it is the target of the open
     * animation, the start of the close animation and the upper clamp in onScroll.
     */
    private final int maxSortHeight;

    private OnSelectionChangedListener mChangedListener;

    /**
     * The controller is stored before the views are built, and maxSortHeight is assigned only
     * after initViews returns, so code added to initViews must not read it.
     */
    public HistoryHeaderView(Context context, @NonNull DataController controller) {
        super(context, null);
        setDataController(controller);
        initViews(context);
        maxSortHeight = Utility.dip2px(MelneTroApplication.getAppContext(), 88);
    }

    private void initViews(Context context) {
        LayoutInflater lif = LayoutInflater.from(context);
        lif.inflate(R.layout.md_home_history_header, this, true);

        // title section
        TextView pageTitle = (TextView) findViewById(R.id.history_header_page_title);
        emptyView = findViewById(R.id.history_header_empty);
        TextViewUtils.applyYanSJWFont(pageTitle);
        ScreenLayout.applyTitleHeight(pageTitle);

        // sort control section
        titleContainer = findViewById(R.id.history_header_content_title_container);
        sortContainer = findViewById(R.id.history_header_sort_container);
        // The panel starts hidden; afterwards its height is driven through its LayoutParams by the
        // animators and by onScroll.
        sortContainer.setVisibility(GONE);
        sortText = (TextView) findViewById(R.id.history_header_content_sort);
        sortIcon = (LottieAnimationView) findViewById(R.id.history_header_content_sort_icon);
        showAllText = (TextView) findViewById(R.id.filter_show_all);
        showReadingText = (TextView) findViewById(R.id.filter_show_reading);
        showFinishText = (TextView) findViewById(R.id.filter_show_finish);
        sortTimeAscText = (TextView) findViewById(R.id.sort_time_asc);
        sortTimeDescText = (TextView) findViewById(R.id.sort_time_desc);
        sortPercentAscText = (TextView) findViewById(R.id.sort_percent_asc);
        sortPercentDescText = (TextView) findViewById(R.id.sort_percent_desc);

        // default state
        sortText.setSelected(true);

        sortText.setOnClickListener(clickListener);
        showAllText.setOnClickListener(clickListener);
        showReadingText.setOnClickListener(clickListener);
        showFinishText.setOnClickListener(clickListener);
        sortTimeAscText.setOnClickListener(clickListener);
        sortTimeDescText.setOnClickListener(clickListener);
        sortPercentAscText.setOnClickListener(clickListener);
        sortPercentDescText.setOnClickListener(clickListener);
        animLoader = new SortAnimationLoader();

        TextView sortTitle = (TextView) findViewById(R.id.history_header_content_title);
        TextViewUtils.applyYanSJWFont(sortTitle);

        // card section
        readTimeCard = (SimpleReadTimeCardView) findViewById(R.id.history_read_time_card);
        readTimeLine = findViewById(R.id.history_read_time_line);
    }

    public void setDataController(@NonNull DataController dc) {
        this.mDataController = dc;
    }

    public void setChangedListener(OnSelectionChangedListener listener) {
        this.mChangedListener = listener;
    }

    /**
     * View.isShown is true only when the panel and every ancestor are VISIBLE and attached, so
     * this also reports false while the whole header is hidden or detached.
     */
    public boolean isSortShown() {
        return sortContainer.isShown();
    }

    /**
     * Always animates from height 0 to maxSortHeight over 300 ms, whatever the current height, and
     * makes the panel visible before the first frame so the height changes show. The icon restarts
     * from progress 0, and the label and sortExpanded switch only if the open composition had
     * loaded.
     */
    public void expandSortPanel() {
        if (animLoader.getOpenComposition() != null) {
            sortIcon.setComposition(animLoader.getOpenComposition());
            if (expandListener == null) {
                expandListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sortExpanded = true;
                        sortText.setText(R.string.close_select_list);
                        sortIcon.removeAnimatorListener(expandListener);
                    }
                };
            }
            // The listener is attached only when the open composition was set, so replaying an
            // older composition never flips the expanded state.
            sortIcon.addAnimatorListener(expandListener);
        }
        sortIcon.setProgress(0);
        sortIcon.playAnimation();
        sortContainer.setVisibility(VISIBLE);

        ValueAnimator heightAnim = ValueAnimator.ofInt(0, maxSortHeight);
        heightAnim.setDuration(300);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                final ViewGroup.LayoutParams lp = sortContainer.getLayoutParams();
                lp.height = height;
                sortContainer.setLayoutParams(lp);
            }
        });
        heightAnim.start();
    }

    /**
     * Runs the icon close animation and a 300 ms shrink from maxSortHeight to 0 together. The
     * panel is set to GONE only when the shrink ends, so isSortShown stays true throughout the
     * animation.
     */
    public void collapseSortPanel() {
        playSortIconCollapse();

        ValueAnimator heightAnim = ValueAnimator.ofInt(maxSortHeight, 0);
        heightAnim.setDuration(300);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                final ViewGroup.LayoutParams lp = sortContainer.getLayoutParams();
                lp.height = height;
                sortContainer.setLayoutParams(lp);
            }
        });
        heightAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sortContainer.setVisibility(GONE);
            }
        });
        heightAnim.start();
    }

    /**
     * Shared by every close path; when the close composition is ready, its end clears
     * sortExpanded, restores the toggle label and leaves the icon at progress 1.
     */
    private void playSortIconCollapse() {
        if (animLoader.getCloseComposition() != null) {
            sortIcon.setComposition(animLoader.getCloseComposition());
            if (collapseListener == null) {
                collapseListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sortExpanded = false;
                        sortIcon.setProgress(1);
                        sortText.setText(R.string.sort_and_filter);
                        sortIcon.removeAnimatorListener(collapseListener);
                    }
                };
            }
            sortIcon.addAnimatorListener(collapseListener);
        }
        sortIcon.setProgress(0);
        sortIcon.playAnimation();
    }


    // shrink the sort panel by the scroll delta, collapsing it once fully hidden
    public void onScroll(int delta) {
        // A positive delta shrinks the panel and a negative one grows it, clamped to
        // 0..maxSortHeight. With a max of 176 px, height 126 and delta -100 gives 176, while delta
        // 200 gives 0, which hides the panel and starts the icon close.
        if (isSortShown()) {
            ViewGroup.LayoutParams lp = sortContainer.getLayoutParams();
            lp.height = Math.max(0, lp.height - delta);
            lp.height = Math.min(maxSortHeight, lp.height);
            sortContainer.setLayoutParams(lp);
            if (lp.height <= 0) {
                sortContainer.setVisibility(GONE);
                playSortIconCollapse();
            }
        } else if (sortExpanded) {
            if (collapseListener != null) {
                collapseListener.onAnimationEnd(null);
            }
        }
    }

    // keep the sort panel fully open, or animate a partly open one closed
    public void snapSortPanel() {
        // A fully open panel only has its recorded height written back as maxSortHeight. Any
        // partial height, say 90 of 176, shrinks to 0 over 100 ms, and only then is the panel
        // hidden and the icon close started, unlike collapseSortPanel, which runs both together.
        if (isSortShown()) {
            ViewGroup.LayoutParams lp = sortContainer.getLayoutParams();
            if (lp.height >= maxSortHeight) {
                lp.height = maxSortHeight;
            } else {
                ValueAnimator heightAnim = ValueAnimator.ofInt(lp.height, 0);
                heightAnim.setDuration(100);
                heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (int) animation.getAnimatedValue();
                        final ViewGroup.LayoutParams lp = sortContainer.getLayoutParams();
                        lp.height = height;
                        sortContainer.setLayoutParams(lp);
                    }
                });
                heightAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sortContainer.setVisibility(GONE);
                        playSortIconCollapse();
                    }
                });
                heightAnim.start();
            }
        }
    }

    public void setSettingEnable(boolean enable) {
        // Collapses only when the panel is actually on screen, which isShown on both views checks.
        // Disabling the toggle afterwards keeps its click handler from reopening the panel.
        if (!enable && titleContainer.isShown() && isSortShown()) {
            collapseSortPanel();
        }
        sortText.setEnabled(enable);
    }

    /**
     * The toggle always opens or closes the panel. An option that is already selected is ignored,
     * so re-tapping the current filter or sort fires no callback. After a change, the highlights
     * are recomputed before the listener runs, and mChangedListener must be set by then.
     */
    private void handleClick(View v) {
        if (v == sortText) {
            if (sortContainer.isShown()) {
                collapseSortPanel();
            } else {
                expandSortPanel();
                // Only opening the panel is recorded; closing is not.
                UTRecordApi.record("Page_Zuji", "zj_sxpx");
            }
        } else if (!v.isSelected()) {
            if (v == showAllText) {
                mDataController.setFilter(DataController.Filter.ALL);
            } else if (v == showReadingText) {
                mDataController.setFilter(DataController.Filter.READING);
            } else if (v == showFinishText) {
                mDataController.setFilter(DataController.Filter.FINISH);
                // 已读完模式下不显示进度排序，若当前为进度排序则改为按时间升序
                if (mDataController.getSort() == DataController.Sort.PERCENT_ASC
                        || mDataController.getSort() == DataController.Sort.PERCENT_DESC) {
                    mDataController.setSort(DataController.Sort.TIME_ASC);
                }
            } else if (v == sortTimeAscText) {
                mDataController.setSort(DataController.Sort.TIME_ASC);
                UTRecordApi.record("Page_Zuji", "zj_sxpx_time_up");
            } else if (v == sortTimeDescText) {
                mDataController.setSort(DataController.Sort.TIME_DESC);
                UTRecordApi.record("Page_Zuji", "zj_sxpx_time_down");
            } else if (v == sortPercentAscText) {
                mDataController.setSort(DataController.Sort.PERCENT_ASC);
                UTRecordApi.record("Page_Zuji", "zj_sxpx_progress_up");
            } else if (v == sortPercentDescText) {
                mDataController.setSort(DataController.Sort.PERCENT_DESC);
                UTRecordApi.record("Page_Zuji", "zj_sxpx_progress_down");
            }

            refreshSelectionState();
            mChangedListener.onSelectionChanged();
        }
    }

    /**
     * Each option is selected exactly when it equals the controller's value. Under the FINISH
     * filter both percent sorts are hidden, and handleClick has already moved a percent sort to
     * TIME_ASC there, so a tap cannot leave a hidden option selected.
     */
    public void refreshSelectionState() {
        DataController.Filter filter = mDataController.getFilter();
        DataController.Sort sort = mDataController.getSort();
        showAllText.setSelected(filter == DataController.Filter.ALL);
        showReadingText.setSelected(filter == DataController.Filter.READING);
        showFinishText.setSelected(filter == DataController.Filter.FINISH);
        sortTimeAscText.setSelected(sort == DataController.Sort.TIME_ASC);
        sortTimeDescText.setSelected(sort == DataController.Sort.TIME_DESC);
        sortPercentAscText.setSelected(sort == DataController.Sort.PERCENT_ASC);
        sortPercentDescText.setSelected(sort == DataController.Sort.PERCENT_DESC);
        boolean finish = (filter == DataController.Filter.FINISH);
        sortPercentAscText.setVisibility(finish ? GONE : VISIBLE);
        sortPercentDescText.setVisibility(finish ? GONE : VISIBLE);
    }

    // when empty state, hide or show some views
    public void setEmptyState(boolean isEmpty, boolean scene) {
        titleContainer.setVisibility(isEmpty ? GONE : VISIBLE);
        if (isEmpty && sortContainer.isShown()) {
            sortContainer.setVisibility(GONE);
        }

        // The empty view fills the parent below readTimeLine plus Utility.dip2px(63): parent
        // height 1800, line Y 400 and an offset of 126 give 1274. It reads heights from the last
        // layout pass.
        if (scene) {
            ViewGroup parent = (ViewGroup) getParent();
            int emptyH = parent.getHeight();
            float offsetY = readTimeLine.getY() + Utility.dip2px(getContext(), 63);
            emptyH -= (int) offsetY;
            emptyView.getLayoutParams().height = emptyH;
        }
        emptyView.setVisibility(scene ? VISIBLE : GONE);
    }

    /**
     * Forwards the lifecycle to the card, which registers for events on its first resume and
     * unregisters in onDestroy.
     */
    public void onResume() {
        readTimeCard.onResume();
    }

    public void onDestroy() {
        readTimeCard.onDestroy();
    }

    /**
     * Field initializers run after the super constructor but before the constructor body, so this
     * listener already exists when initViews attaches it to the toggle and to every option.
     */
    View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            handleClick(v);
        }
    };

    /**
     * Called after a filter or sort change has been stored in the DataController and the
     * highlights refreshed.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
