/*
 * Loads the day and night Lottie compositions for the downloading and finished icons on a worker
 * thread, and hands them out on request. Construction starts the load. Until the load completes,
 * or if it fails, the getters return null.
 */
package com.mivatec.feature.book.view;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

public class DownloadAnimLoader {
    /**
     * Volatile because these are written on the worker thread and read from the UI thread.
     */
    private volatile LottieComposition downloadingDayAnim;
    private volatile LottieComposition finishDayAnim;

    private volatile LottieComposition downloadingNightAnim;
    private volatile LottieComposition finishNightAnim;

    public DownloadAnimLoader() {
        TaskManager taskManager = new TaskManager("download View Anim load task");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager manager, Object resultBundleFromPreviousTask) {
                loadAnimations(MelneTroApplication.getAppContext());
                return null;
            }
        }).execute();
    }

    private void loadAnimations(Context context) {
        // The four files load one after another inside a single try block, so an exception leaves
        // the composition that failed and every later one null.
        try {
            downloadingDayAnim = LottieComposition.Factory
                    .fromFileSync(context, "lottie/down/lottie_icon_downloading.json");
            finishDayAnim = LottieComposition.Factory
                    .fromFileSync(context, "lottie/down/lottie_icon_download_finish.json");

            downloadingNightAnim = LottieComposition.Factory
                    .fromFileSync(context, "lottie/down/lottie_icon_downloading_night.json");
            finishNightAnim = LottieComposition.Factory
                    .fromFileSync(context, "lottie/down/lottie_icon_download_finish_night.json");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LottieComposition getDownloadingAnim(LottieAnimationView view, boolean isNight) {
        // Also points the view at the asset folder for the animation's images before the
        // composition is set on it.
        view.setImageAssetsFolder("lottie/down/");
        return isNight ? downloadingNightAnim : downloadingDayAnim;
    }

    public LottieComposition getFinishAnim(boolean isNight) {
        return isNight ? finishNightAnim : finishDayAnim;
    }
}
