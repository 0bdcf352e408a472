/*
 * Handles the end of playback for a book and shows the narrator info dialog. onPlayComplete works
 * out a ReadState on a worker thread. On the UI thread it then shows a tip, starts a login, or
 * marks the book finished. The login path snapshots the old user's unsaved reading progress before
 * login. After a successful login it imports that snapshot under the new user id and then runs the
 * same autoMarkFinish step. Every user-facing message goes through playControl.showTip.
 */
package com.mivatec.feature.player.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.mivatec.feature.buy.BuyBookDialog;
import com.mivatec.feature.player.PlayerActivity;
import com.mivatec.feature.player.callback.PlayerTextCallback;
import com.mivatec.feature.player.callback.PlayerVisibilityCallback;
import com.mivatec.feature.player.view.DeclaimerView;
import com.mivatec.feature.read.ReadDataManager;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.readfinish.bean.ReadState;
import com.mivatec.feature.readfinish.view.ReadFinishDialogView;
import com.mivatec.feature.readstate.BookReadState;
import com.mivatec.feature.readtime.ReadDataHelper;
import com.mivatec.feature.readtime.ReadStateManager;
import com.mivatec.feature.readtime.ReadTimeManager;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.dialog.EmptyDialogCallback;
import com.melnetro.android.utils.NetworkUtils;

public class PlayCompletePresenter implements PlayerVisibilityCallback {
    private PlayerActivity playerActivity;
    private ReadDataManager dataController;
    private PlayerTextCallback playControl;

    public PlayCompletePresenter(@NonNull PlayerActivity playerActivity, @NonNull ReadDataManager controller, PlayerTextCallback playControl) {
        this.playerActivity = playerActivity;
        this.dataController = controller;
        this.playControl = playControl;
    }

    @Override
    public void showDeclaimerDialog() {
        // Nothing is shown unless book data exists and reports declaimer info, so calling this for
        // such a book is a no-op.
        if (dataController.getBookData() != null && dataController.getBookData().hasDeclaimerInfo()) {
            // BuyBookDialog serves only as a container here. The DeclaimerView content supplies
            // the button, and that button dismisses the dialog.
            final BuyBookDialog buyDialog = new BuyBookDialog(playerActivity);
            DeclaimerView declaimerView = new DeclaimerView(playerActivity);
            declaimerView.bindInfo(ReaderSettings.getInstance(playerActivity).isNightMode(), dataController.getBookData().getDeclaimerInfo());
            declaimerView.setNegativeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDialog.dismiss();
                }
            });
            buyDialog.setContentView(declaimerView);
            buyDialog.setYOffset(0);
            buyDialog.show();
        }
    }

    @Override
    public void onPlayComplete() {
        // The worker step's return value is handed to the UI step as pre. The ReadState lookup
        // therefore runs off the UI thread, and the dialogs and tips run on it.
        new TaskManager("check Play Complete Task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        return getReadState();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        ReadState readState = (ReadState) pre;
                        // Only ALREADY_FINISH, NEED_READ and NEED_LOGIN are matched explicitly.
                        // CAN_MARK reaches autoMarkFinish through the final else.
                        if (readState == ReadState.ALREADY_FINISH) {
                            showTip(R.string.play_state_tips_already_complete);
                        } else if (readState == ReadState.NEED_READ) {
                            showTip(R.string.play_state_tips_need_play);
                        } else if (readState == ReadState.NEED_LOGIN) {
                            loginAndMark();
                        } else {
                            autoMarkFinish();
                        }
                        return null;
                    }
                })
                .execute();

    }

    /**
     * Reached directly from onPlayComplete, or from importOldReadTime after a successful login.
     */
    private void autoMarkFinish() {
        new TaskManager("auto mark finish task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        // Uses the user id current at this moment. On the login path this runs
                        // after importOldReadTime, so the finish is recorded under the new
                        // account.
                        ReadTimeManager.getInstance().onBookFinished(AccountActions.getUserId(), dataController.getBookId());
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        // The network check comes after onBookFinished has already run. Offline,
                        // the finish call still happens, but only the network tip is shown instead
                        // of the finish dialog.
                        if (NetworkUtils.isNetworkConnected()) {
                            showFinishView();
                        } else {
                            showTip(R.string.play_state_tips_net_error);
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * The order of checks decides the result. For example, a book that is already done while the
     * account is not third-party returns ALREADY_FINISH and never prompts for login.
     */
    private ReadState getReadState() {
        int bookId = dataController.getBookId();
        Account account = AccountManagerHolder.getInstance().getCurrentAccount();
        if (ReadTimeManager.getInstance().isBookDone(bookId)) {
            return ReadState.ALREADY_FINISH;
        } else if (!ReadTimeManager.getInstance().checkReadFinished(bookId)) {
            return ReadState.NEED_READ;
        } else if (!account.isThirdPartyAccount()) {

            // Reached only when the reading-finished check passed and
            // account.isThirdPartyAccount() is false.
            return ReadState.NEED_LOGIN;
        } else {
            return ReadState.CAN_MARK;
        }
    }

    /**
     * Login mode 1 and transition type 3 are passed to LoginParams as given. The dialog title and
     * night mode come from this screen.
     */
    private void loginAndMark() {
        LoginParams loginParams = new LoginParams.Builder2()
                .setLoginMode(1)
                .setTransitionType(3)
                .setDialogTitle(playerActivity.getString(R.string.play_complete))
                .setNightMode(ReaderSettings.getInstance(playerActivity).isNightMode())
                .build();

        // The uid, book id and state are captured before login starts so the callback can compare
        // the pre-login uid with the one read after login.
        final String oldUid = AccountActions.getUserId();
        final int bookId = dataController.getBookId();
        final BookReadState oldState = ReadStateManager.getInstance().getOrCreateBookState(bookId);
        // Unsaved chapter ids and unsaved duration are folded into the old state first, so the
        // snapshot carries progress that has not been stored yet.
        oldState.addReadCids(ReadTimeManager.getInstance().getUnsavedCids(bookId));
        oldState.addReadTime(ReadTimeManager.getInstance().getUnsavedDuration(bookId));
        AccountManagerHolder.getInstance().login(playerActivity, loginParams, new OnLoginResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Only SUCCESS continues the flow; any other result ends it with nothing
                // marked.
                if (resultCode == OnLoginResultListener.SUCCESS) {
                    importOldReadTime(oldUid, oldState);
                }
            }
        });
    }

    /**
     * newUid is read when this runs, which is inside the successful login callback.
     */
    private void importOldReadTime(final String oldUid, final BookReadState oldState) {
        final String newUid = AccountActions.getUserId();
        new TaskManager("import old user read time task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        // The import runs only when both ids are non-empty and differ. If the same
                        // user logs in again, or either id is empty, the import is skipped but
                        // marking still continues.
                        if (!TextUtils.isEmpty(oldUid) && !TextUtils.isEmpty(newUid) && !TextUtils.equals(oldUid, newUid)) {
                            ReadDataHelper.importReadTimeOnUserChanged(oldUid, newUid, dataController.getBookId(), oldState);
                        }
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object pre) {
                        // Runs whether or not the import happened, so every successful login ends
                        // in autoMarkFinish.
                        autoMarkFinish();
                        return null;
                    }
                })
                .execute();
    }

    private void showFinishView() {
        ReadFinishDialogView readFinishView = new ReadFinishDialogView(playerActivity);
        final BuyBookDialog buyDialog = new BuyBookDialog(playerActivity);
        buyDialog.setContentView(readFinishView);
        readFinishView.setNightMode(ReaderSettings.getInstance(playerActivity).isNightMode());
        // markFinish receives true together with the current book id before the dialog is shown.
        readFinishView.markFinish(true, dataController.getBookId());
        // Any dialog event from the finish view closes the container dialog.
        readFinishView.setListener(new EmptyDialogCallback() {
            @Override
            public void onDialogEvent() {
                buyDialog.dismiss();
            }
        });
        buyDialog.show();
    }

    /**
     * Resolves the string resource through the activity, then hands the text to playControl.
     */
    private void showTip(int resId) {
        playControl.showTip(playerActivity.getString(resId));
    }
}
