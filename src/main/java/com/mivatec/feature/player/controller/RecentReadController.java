/*
 * Stores the id of the most recently read book in preferences. On the home screen it shows a
 * recent-read card for that book while its history says the book is not done. showRecentRead acts
 * at most once per controller and never after a hide. The history lookup runs on a worker thread,
 * and the card is added on the UI thread. The card then slides in after a delay. hideRecentRead
 * slides it down and removes it from its container when the animation ends.
 */
package com.mivatec.feature.player.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.history.db.ReadHistoryDbControl;
import com.mivatec.feature.home.history.db.ReadHistoryInfo;
import com.mivatec.feature.player.view.RecentReadView;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.PreferenceUtils;

public class RecentReadController {
    private RecentReadView recentReadView;
    /**
     * Cleared after the first show attempt even when no history is found, so later calls do
     * nothing.
     */
    private boolean shouldShow = true;
    /**
     * Set once a hide starts and never reset, so it blocks any later show.
     */
    private boolean hidden = false;
    private HomeActivity homeActivity;

    public RecentReadController(HomeActivity activity) {
        this.homeActivity = activity;
    }

    public static void setRecentReadBookId(int bookId) {
        PreferenceUtils.setInt("recentReadBookId", bookId);
    }

    public static void clearRecentReadBookId() {
        // Stores -1, the same value getRecentReadHistory uses as the default when nothing is
        // stored.
        setRecentReadBookId(-1);
    }

    public static ReadHistoryInfo getRecentReadHistory() {
        int bookId = PreferenceUtils.getInt("recentReadBookId", -1);
        // A history record is returned only for an id accepted by isValidId whose latest record is
        // not done. A finished book yields null.
        if (FeatureHelper.isValidId(bookId)) {
            ReadHistoryInfo readInfo = ReadHistoryDbControl.getInstance()
                    .getLatestByBookId(String.valueOf(bookId));
            if (readInfo != null && !readInfo.isDone()) {
                return readInfo;
            }
        }
        return null;
    }

    public void showRecentRead() {
        if (shouldShow && !hidden) {
            showRecentReadView(homeActivity);
            // Cleared synchronously, so a second call made before the worker step returns does not
            // start another task.
            shouldShow = false;
        }
    }

    private void showRecentReadView(final Activity activity) {
        new TaskManager("show Recent Read View task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        return getRecentReadHistory();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        // If the container is missing or is not a ViewGroup, nothing is added.
                        View view = activity.findViewById(R.id.home_active_container_above_tab);
                        if (view instanceof ViewGroup) {
                            ViewGroup container = (ViewGroup) view;
                            ReadHistoryInfo historyInfo = (ReadHistoryInfo) pre;
                            if (historyInfo != null) {
                                // The view is built and bound to history only once. Later shows
                                // reuse it with its first history info.
                                if (recentReadView == null) {
                                    recentReadView = new RecentReadView(activity);
                                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    recentReadView.setId(R.id.player_recent_read);
                                    recentReadView.setLayoutParams(params);
                                    recentReadView.setReadHistoryInfo(historyInfo);
                                }
                                // Kept transparent until animateIn runs, so the view is invisible
                                // while it is laid out during the delay.
                                recentReadView.setAlpha(0f);
                                container.addView(recentReadView);
                                // The 1200 ms delay lets layout give the view a height before
                                // animateIn reads its y and height.
                                container.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateIn(recentReadView);
                                    }
                                }, 1200);
                            }
                        }
                        return null;
                    }
                })
                .execute();
    }

    public void hideRecentRead(HomeActivity activity) {
        if (recentReadView != null && !hidden && isRecentReadShowing()) {
            hidden = true;
            animateOut(activity, recentReadView);
        }
    }

    private void removeRecentReadView(HomeActivity activity) {
        View view = activity.findViewById(R.id.home_active_container_above_tab);
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            // The view is found by id, so whatever view in the container carries that id is the
            // one removed.
            View readView = view.findViewById(R.id.player_recent_read);
            if (readView != null) {
                container.removeView(readView);
            }
        }
    }

    private void animateIn(RecentReadView readView) {
        // Moves the view down by its own height, then animates it back over 300 ms. For example, y
        // 500 and height 120 start it at 620 and slide it to 500.
        float translationY = readView.getY();
        readView.setY(readView.getHeight() + translationY);
        recentReadView.setAlpha(1f);
        readView.animate().y(translationY).setDuration(300L).start();
    }

    private void animateOut(final HomeActivity homeActivity, final RecentReadView readView) {
        // Slides the view down by its height after a 100 ms delay. It is removed from the
        // container only when the animation ends.
        float translationY = readView.getY() + readView.getHeight();
        readView.animate()
                .y(translationY).setStartDelay(100).setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeRecentReadView(homeActivity);
                    }
                })
                .start();
    }

    public boolean isRecentReadShowing() {
        // isShown is true only when the view is attached and every ancestor is visible. Alpha does
        // not affect it.
        return recentReadView != null && recentReadView.isShown();
    }
}
