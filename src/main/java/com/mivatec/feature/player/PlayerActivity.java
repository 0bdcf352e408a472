/*
 * Full-screen audio player screen for one book: it stacks a PlayerView and a PlayerActionView in a
 * RelativeLayout, and both views and a PlayerPresenter share one ReadDataManager. loadData reads
 * the book and chapter ids from the intent, falling back to the book of the playing song, and
 * starts a catalog load whose ChapterLoadListener callbacks drive the loading, error and ready
 * states. While the activity is resumed, night display mode is switched on and the reader's night
 * setting themes the views.
 */
package com.mivatec.feature.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.manager.MusicManager;
import com.mivatec.core.external.SchemeRouter;
import com.mivatec.feature.FeatureHelper;
import com.mivatec.feature.EditableInterface;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.buy.BuyBookInfo;
import com.mivatec.feature.catalog.CatalogActivity;
import com.mivatec.feature.player.controller.PlayerPresenter;
import com.mivatec.feature.player.receiver.PlayerExtReceiver;
import com.mivatec.feature.player.view.PlayerActionView;
import com.mivatec.feature.player.view.PlayerView;
import com.mivatec.feature.read.ReadDataManager;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.readtime.ReadTimeSyncManager;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.EmptyView;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

public class PlayerActivity extends ActionBarActivity implements ReadDataManager.ChapterLoadListener {

    /**
     * Single data source shared by both views and the presenter, created in initControllers before
     * loadData uses it.
     */
    private ReadDataManager dataController;
    private PlayerView playerView;
    private PlayerActionView controlView;
    private RelativeLayout rootLayout;

    /**
     * Lets the first onResume skip applyTheme, since initViews has already applied it.
     */
    private boolean isCreated;

    private PlayerPresenter playerController;

    public static void open(Context context, int bookId) {
        // A chapter id of -1 means no particular chapter is requested.
        PlayerActivity.launch(context, bookId, -1);
    }

    public static void launch(Context context, int bookId, int chapterId) {
        Intent intent = new Intent();
        intent.setClass(context, PlayerActivity.class);
        intent.putExtra("id", bookId);
        intent.putExtra("cid", chapterId);

        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionTopBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        // Views must exist before initControllers wires the controller into them, and loadData
        // needs the data controller from initControllers.
        initViews();
        initControllers();

        loadData();

        // The registrar's static flag prevents a second lifecycle callback when this activity is
        // created again.
        ActivityCallbackRegistrar.registerCallbacks();

        PlayerExtReceiver.registerNoisyReceiver(getApplicationContext());
        // Each call adds another player event listener, as PlayerHelper.addPlayerListener does not
        // check for an existing one.
        PlayerHelper.initPlayerListener();
    }

    private void initViews() {
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controlView = new PlayerActionView(this);
        playerView = new PlayerView(this);

        rootLayout.addView(playerView);
        rootLayout.addView(controlView);

        setContentView(rootLayout);

        EditableInterface.setStatusBarColor(this, 0, 0);

        applyTheme();
    }

    private void initControllers() {
        dataController = new ReadDataManager();
        playerView.setDataController(dataController);
        playerView.initPlayerControlState();

        controlView.setDataController(dataController);

        playerController = new PlayerPresenter(this, dataController);
        playerController.setPlayerView(controlView);
        // The presenter drives the action view as its view and the player view as its playback
        // control, while the action view reports user actions back to the presenter.
        playerController.setPlayControl(playerView);

        controlView.setActionViewListener(playerController);
    }

    private void applyTheme() {
        boolean isNight = ReaderSettings.getInstance(this).isNightMode();

        if (playerView != null) {
            playerView.applyNightMode(isNight);
        }

        if (controlView != null) {
            controlView.applyNightMode(isNight);
        }

        if (rootLayout != null) {
            // The root background follows the same night flag as the two child views.
            rootLayout.setBackgroundColor(getResources().getColor(isNight ? R.color.reader_bg_color_night : R.color.reader_bg_color_day));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1000 is handled; the chapter is played only when its id is
        // valid and present in the loaded catalog, as findChapterIndex returns -1 otherwise.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            int chapterId = CatalogActivity.getChapterId(data);
            if (FeatureHelper.isValidNumericId(chapterId)) {
                if (dataController.findChapterIndex(chapterId) != -1) {
                    playerView.playSongById(chapterId);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Switched on before super.onResume and back off in onPause, so night display mode is
        // active only while this screen is in the foreground.
        AppDisplayHelper.setNightMode(true);

        super.onResume();

        if (isCreated) {
            applyTheme();
        } else {
            isCreated = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // controlView and playerView are created together in initViews, so one null check covers
        // both.
        if (null != controlView) {
            controlView.onDestroy();
            playerView.onDestroy();
        }

        // Balances the registration made in onLoadSuccess.
        EventBusWrapper.unregister(playerController);

        if (!MusicManager.isPlaying()) {
            // Read time is synced here only when playback has stopped.
            ReadTimeSyncManager.sync();
        }

    }

    @Override
    protected void onPause() {
        AppDisplayHelper.setNightMode(false);

        super.onPause();
        if (playerView != null) {
            // Reading history is saved whenever the screen leaves the foreground, not only on
            // destroy.
            playerView.saveReadHistory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);

        // Reload happens only when the new intent names a different book, e.g. current book 12 and
        // new id 15 reloads, while id 12 keeps the current state; an intent without an id reads as
        // -1 and also reloads.
        if (SchemeRouter.optIntExtra(getIntent(), "id", -1) != dataController.getBookId()) {
            loadData();
        }
    }

    /**
     * Shows the loading view, resolves the book id, then sets the book and chapter on the data
     * controller and starts the catalog load with this activity as listener.
     */
    private void loadData() {
        showLoadingView();

        int bookId = SchemeRouter.optIntExtra(getIntent(), "id", -1);
        int chapterId = SchemeRouter.optIntExtra(getIntent(), "cid", -1);

        if (!FeatureHelper.isValidId(bookId)) {
            // Fall back to the book of the song currently playing
            SongInfo playingSong = MusicManager.get().getCurrPlayingMusic();
            int bookIdFromExtension = FeatureHelper.getBookIdFromSong(playingSong);
            if (!FeatureHelper.isValidId(bookIdFromExtension)) {
                // With no valid id from the intent or the playing song, there is nothing to load,
                // so the screen closes and returns before touching the data controller.
                finish();
                return;
            } else {
                bookId = bookIdFromExtension;
            }
        }

        dataController.setBook(bookId, chapterId);
        dataController.loadCatalog(this);
    }

    @Override
    public void onLoadStart() {
        showLoadingView();
    }

    @Override
    public void showLoadingView() {
        final boolean night = ReaderSettings.getInstance(this).isNightMode();
        // Empty message text, with the loading view themed by the reader's night setting.
        showLoadingView("", night, true, false);
    }

    @Override
    protected void onRetryClicked(View v) {
        loadData();
    }

    @Override
    public void onLoadError(String errorCode, String msg) {
        // The offline page, with a back button that closes the screen, is shown only when the
        // network is connected and the code is 30005 or 30003; playback is stopped in that case,
        // while any other error shows the network error view.
        if (NetworkUtils.isNetworkConnected() && (TextUtils.equals(errorCode, "30005") || TextUtils.equals(errorCode, "30003"))) {
            final boolean night = ReaderSettings.getInstance(this).isNightMode();
            EmptyView.Params params = new EmptyView.Params().setTextResId(R.string.book_offline)
                    .setButtonVisible(true)
                    .setButtonTextResId(R.string.action_bar_back)
                    .setButtonClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            finish();
                        }
                    }).setImageResId(night ? R.drawable.img_empty_offline_night : R.drawable.img_empty_offline);

            setEmptyViewParams(params);
            showEmptyView();

            PlayerHelper.stopPlayback();
        } else {
            showNetErrorView();
        }

        // Runs after either branch so the loading view never stays over the error or empty view.
        dismissLoadingView();
    }

    @Override
    public void onLoadSuccess(BookResult bookData) {
        // The player is reset and the actions shown only after the catalog has loaded, and only
        // then is the presenter registered for events.
        playerView.resetPlayer();
        controlView.showActions();

        dismissLoadingView();

        EventBusWrapper.register(playerController);
    }

    @Override
    public void onCollectDataUpdate() {
        // Book info can still be null here, in which case the collected state is left unchanged.
        if (dataController.getBookInfo() != null) {
            controlView.onCollectedChanged(dataController.getBookInfo().isCollected());
        }
    }

    @Override
    public void onBuyBookInfoUpdate(BuyBookInfo buy) {
        // The buy action is shown exactly when buy info is present.
        controlView.setBuyBookVisible(buy != null);
    }

}
