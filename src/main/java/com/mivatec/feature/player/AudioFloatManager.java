/*
 * Singleton that overlays a PlayerFloatView on the content area of a fixed set of activities while
 * music is playing, and removes it again. The lifecycle callbacks call attachToActivity on start
 * and detachFromActivity on stop; both filter on the activity's simple class name, and the float
 * view is found again through a fixed view id.
 */
package com.mivatec.feature.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.feature.book.BookActivity;
import com.mivatec.feature.home.HomeActivity;
import com.mivatec.feature.home.books.AllCategoryActivity;
import com.mivatec.feature.home.books.BookListCenterActivity;
import com.mivatec.feature.home.books.BookListDetailActivity;
import com.mivatec.feature.home.books.CategoryDetailActivity;
import com.mivatec.feature.home.books.NewBooksActivity;
import com.mivatec.feature.player.view.PlayerFloatView;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Singleton;
import com.melnetro.android.utils.Utility;

import java.util.HashSet;
import java.util.Set;

public class AudioFloatManager {

    public static final String TAG = Utility.getStandardTagName("AudioFloatManager");

    /**
     * Matching is by simple class name only, so any activity whose class has one of these simple
     * names, in any package, is also treated as allowed.
     */
    public final Set<String> allowedActivities = new HashSet<>();

    private AudioFloatManager() {

    }

    /**
     * The allowlist is filled inside create, so every instance returned by getInstance already
     * holds the seven activity names.
     */
    private static final Singleton<AudioFloatManager> sInstance = new Singleton<AudioFloatManager>() {
        @Override
        protected AudioFloatManager create(Object... params) {
            AudioFloatManager manager = new AudioFloatManager();

            manager.allowedActivities.add(HomeActivity.class.getSimpleName());
            manager.allowedActivities.add(BookActivity.class.getSimpleName());
            manager.allowedActivities.add(NewBooksActivity.class.getSimpleName());
            manager.allowedActivities.add(CategoryDetailActivity.class.getSimpleName());
            manager.allowedActivities.add(AllCategoryActivity.class.getSimpleName());
            manager.allowedActivities.add(BookListDetailActivity.class.getSimpleName());
            manager.allowedActivities.add(BookListCenterActivity.class.getSimpleName());

            return manager;
        }
    };

    public static AudioFloatManager getInstance() {
        return sInstance.get();
    }

    public void detachFromActivity(Activity activity) {
        LogUtils.e(TAG, "detachFromActivity()" + activity.getClass().getSimpleName());

        if (isAllowedActivity(activity)) {
            removeFloatView(activity);
        }
    }

    public void attachToActivity(Activity activity) {
        LogUtils.e(TAG, "attachToActivity()" + activity.getClass().getSimpleName());

        // A view is added only for an allowed activity while MusicManager reports playback and a
        // current song exists; otherwise nothing is attached.
        if (isAllowedActivity(activity) && MusicManager.isPlaying()) {
            SongInfo song = MusicManager.get().getCurrPlayingMusic();
            if (song != null) {
                addFloatView(activity, song);
            }
        }
    }

    /**
     * Nothing here checks for an existing float view, so one view per activity depends on each
     * attach being paired with a detach on stop.
     */
    private void addFloatView(Activity activity, SongInfo song) {
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }

        ViewGroup contentView = (ViewGroup) content;

        PlayerFloatView floatView = new PlayerFloatView(activity);
        // The float view fills the whole content area and is added last, so it is drawn above the
        // activity's own content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        floatView.setId(R.id.player_float_container);
        floatView.setLayoutParams(params);
        floatView.setCurrentSong(song);
        contentView.addView(floatView);
    }

    private void removeFloatView(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }

        ViewGroup contentView = (ViewGroup) content;
        // Lookup is by the id set in addFloatView; findViewById returns only the first match.
        View floatView = content.findViewById(R.id.player_float_container);
        if (floatView != null) {
            contentView.removeView(floatView);
        }
    }

    private boolean isAllowedActivity(Activity activity) {
        String name = activity.getClass().getSimpleName();
        return allowedActivities.contains(name);
    }
}
