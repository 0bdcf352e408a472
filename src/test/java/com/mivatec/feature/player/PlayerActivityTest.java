/*
 * Plays audio books in PlayerActivity, opened for book 1 through PlayerActivity.open, while
 * MusicManager reports what is playing. ShadowMediaPlayer is given a media info provider so that
 * every source has a fixed length. As a result, advancing the main looper's clock ends chapters
 * and runs the sleep timer. The tests cover moving on to the next chapter, the sleep timer
 * pausing, downloading and then playing from disk, opening the downloads screen, a real touch on
 * the play control, and pausing on the becoming-noisy broadcast. openPlayer keeps the activity
 * controller in a field so closePlayer can tear down the activity and release the player, so every
 * test has to open the player through it.
 */
package com.mivatec.feature.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lzx.musiclibrary.manager.MusicManager;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountSyncer;
import com.melnetro.android.main.R;
import com.mivatec.feature.LocalServerScreenTest;
import com.mivatec.feature.bookdownload.BookDownloadManager;
import com.mivatec.feature.cache.BookCachePaths;
import com.mivatec.feature.download.DownloadActivity;
import com.mivatec.feature.read.ReadBookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends LocalServerScreenTest {

    /**
     * Set by openPlayer and read by closePlayer after each test.
     */
    private ActivityController<PlayerActivity> player;

    @After
    public void closePlayer() {
        // The activity is taken down in lifecycle order before the shared player is released, so
        // the next test starts with no playback.
        player.pause().stop().destroy();
        PlayerHelper.releasePlayer();
    }

    /**
     * Runs up to 200 rounds, each advancing the looper clock 50 ms and sleeping 40 ms of real
     * time. The limit is about 10 simulated seconds and 8 real ones, and the condition is asserted
     * once more at the end. Because the clock advances, playback time moves on while waiting.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(40);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The host's media player: every chapter's audio lasts this long and is ready at once. */
    private static void chaptersLast(int duration) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 10));
    }

    private PlayerActivity openPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        MelneTroApplication.initSdks();
        PlayerActivity.open(app, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return player.get();
    }

    private static String playingChapter() {
        // Returns null while nothing is current, otherwise the current track's song id.
        return MusicManager.get().getCurrPlayingMusic() == null ? null : MusicManager.get().getCurrPlayingMusic().getSongId();
    }

    @Test
    public void playsOneChapterThenTheNext() throws Exception {
        chaptersLast(1000);
        PlayerActivity activity = openPlayer();
        waitFor(MusicManager::isPlaying);
        // The first chapter's song id must be "1001", and its label is play_book_chapter_info
        // formatted with number 1 and the chapter's title.
        assertEquals("1001", playingChapter());
        TextView chapter = activity.findViewById(R.id.player_chapter_des);
        assertEquals(activity.getString(R.string.play_book_chapter_info, 1, "月亮不见了"), chapter.getText().toString());

        // With chapters of 1000 ms, 1100 ms of looper time passes the end of the first by 100 ms.
        // waitFor then keeps advancing until "1002" is current and playing, and the label shows
        // chapter 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> "1002".equals(playingChapter()) && MusicManager.isPlaying());
        assertEquals(activity.getString(R.string.play_book_chapter_info, 2, "河边的朋友"), chapter.getText().toString());
    }

    @Test
    public void sleepTimerPausesWhenItEnds() throws Exception {
        // A 30-minute chapter does not end during the 11 minutes advanced below, so only the timer
        // can pause playback.
        chaptersLast(30 * 60000);
        PlayerActivity activity = openPlayer();
        waitFor(MusicManager::isPlaying);

        activity.findViewById(R.id.player_bottom_timer_container).performClick();
        // Tapping the timer control shows a dialog, and its first ListView holds the timer
        // choices.
        ListView options = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // the second choice: 10 minutes
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Nine minutes in, a ten-minute timer has not fired yet; two more minutes (eleven in all)
        // pass it. Playback must then be paused and the timer label back to play_timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(MusicManager.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(MusicManager.isPaused());
        TextView timer = activity.findViewById(R.id.player_bottom_timer_text);
        assertEquals(activity.getString(R.string.play_timer), timer.getText().toString());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void downloadedBookPlaysFromDisk() throws Exception {
        chaptersLast(30 * 60000);
        // the device: on Wi-Fi, 200 MB free
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 51200, 51200, 51200);
        Account account = new Account.AccountBuilder().setUid("0").setLoginType(3).setOpenId("listener")
                .setDisplayName("小听众").build();
        // A signed-in account is needed here because the file path checked below is built from its
        // user id.
        assertTrue(AccountSyncer.getInstance().syncAccount(account).success);
        PlayerActivity activity = openPlayer();
        waitFor(MusicManager::isPlaying);

        activity.findViewById(R.id.player_bottom_download_container).performClick();
        // The download record for book "1" is null until a download starts, and the test waits
        // until its UI state reaches 6.
        waitFor(() -> BookDownloadManager.getInstance().getBookRecord("1") != null
                && BookDownloadManager.getInstance().getBookRecord("1").getUiState() == 6);
        String userId = AccountActions.getUserId();
        // The path is built from the user id, book id "1" and chapter id "1002", and a regular
        // file must exist there after the download.
        File second = new File(BookCachePaths.buildAudioFilePath(userId, "1", "1002"));
        assertTrue(second.isFile());
        TextView download = activity.findViewById(R.id.player_bottom_download_text);
        assertEquals(activity.getString(R.string.downloaded), download.getText().toString());

        // Moving to the next chapter must play it from the downloaded file: the current track's
        // song URL has to equal that file's absolute path.
        activity.findViewById(R.id.player_icon_next).performClick();
        waitFor(MusicManager::isPlaying);
        assertEquals(second.getAbsolutePath(), MusicManager.get().getCurrPlayingMusic().getSongUrl());

        // the downloads screen, as the personal page opens it, lists the book and opens it
        Activity downloads = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(activity, DownloadActivity.class)).setup().get();
        // A one-element array holds the list found inside the lambda, because a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the download list with one item is found and position 0 has a laid-out view
        // holder to tap.
        waitFor(() -> (list[0] = findDownloaded(downloads.getWindow().getDecorView())) != null
                && list[0].findViewHolderForAdapterPosition(0) != null);
        // a tap lands on the row inside the swipe layout
        ViewGroup row = list[0].findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content);
        row.getChildAt(0).performClick();
        // The tap on the downloaded book must start ReadBookActivity from the downloads screen.
        assertEquals(ReadBookActivity.class.getName(),
                shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Matches only a RecyclerView with the download list's id whose adapter holds exactly one
     * item, checking a view before its children. It returns null otherwise, which keeps waitFor
     * polling.
     */
    private static RecyclerView findDownloaded(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.book_download_swipe_list
                && ((RecyclerView) view).getAdapter().getItemCount() == 1) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findDownloaded(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void playControlTakesATapWhereItIsDrawn() throws Exception {
        chaptersLast(60000);
        PlayerActivity activity = openPlayer();
        waitFor(MusicManager::isPlaying);

        View play = activity.findViewById(R.id.player_play_container);
        int[] at = new int[2];
        // getLocationInWindow gives the view's top-left in window coordinates, and adding half the
        // size gives its centre. For example, a 100 by 80 view at (40, 300) is touched at (90,
        // 340).
        play.getLocationInWindow(at);
        float x = at[0] + play.getWidth() / 2f;
        float y = at[1] + play.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later are sent to the decor view, so the tap goes
        // through the window's hit testing of the drawn layout instead of calling performClick on
        // the view.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A tap on the play control while playing must pause playback.
        waitFor(MusicManager::isPaused);
    }

    @Test
    public void headphoneUnplugPauses() throws Exception {
        chaptersLast(60000);
        openPlayer();
        waitFor(MusicManager::isPlaying);

        // ACTION_AUDIO_BECOMING_NOISY is the broadcast the platform sends when audio is about to
        // move to the speaker, such as when headphones are unplugged. Idling the main looper
        // delivers it before the pause is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicManager.isPaused());
    }
}
