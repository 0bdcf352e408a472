/*
 * Loads the open and close Lottie compositions for the sort icon from assets, starting on a worker
 * thread at construction. Each field is assigned only from its load callback with a non-null
 * composition. A getter therefore returns null until loading finishes and stays null if it fails,
 * so callers must check before use.
 */
package com.mivatec.feature.home.history.view;

import android.content.Context;
import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * Sort动画加载器
 */
public class SortAnimationLoader {
	private LottieComposition openComposition;
	private LottieComposition closeComposition;

	public SortAnimationLoader() {
		new TaskManager("Sort View Anim load task").next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public Object onExecute(TaskManager tm, Object input) {
				loadAnimations(MelneTroApplication.getAppContext());
				return null;
			}
		}).execute();
	}

	private void loadAnimations(Context context) {
		// An exception while starting either load is printed and swallowed; if the first load
		// throws, the second is never started.
		try {
			LottieComposition.Factory.fromAssetFileName(context, "lottie/lottie_setting_open.json",
					new OnCompositionLoadedListener() {
						@Override
						public void onCompositionLoaded(@Nullable LottieComposition composition) {
							if (composition != null) {
								openComposition = composition;
							}
						}
					});
			LottieComposition.Factory.fromAssetFileName(context, "lottie/lottie_setting_close.json",
					new OnCompositionLoadedListener() {
						@Override
						public void onCompositionLoaded(@Nullable LottieComposition composition) {
							if (composition != null) {
								closeComposition = composition;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LottieComposition getOpenComposition() {
		return openComposition;
	}

	public LottieComposition getCloseComposition() {
		return closeComposition;
	}
}
