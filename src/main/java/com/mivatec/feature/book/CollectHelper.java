/*
 * Adds or removes a collect mark for a book, a book list, or a book and category through
 * WordCollectApi. It reports the outcome through a Callback, a toast and an event. Each public
 * pair calls one execute method with status 1 to add or 0 to remove. The execute methods first
 * check network and login on the calling thread, then run the server request on a worker thread
 * and pass its ResultInfo to handleCollectResult on the UI thread. Each successful change is
 * posted on the event bus as a CollectState.
 */
package com.mivatec.feature.book;

import android.content.Context;
import android.text.TextUtils;

import com.mivatec.feature.home.personal.book.BookCollectedService;
import com.mivatec.feature.home.personal.word.WordCollectApi;
import com.mivatec.feature.home.store.parser.SheetListParser;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.event.api.EventBusWrapper;

public class CollectHelper {

    private Context mContext;

    /**
     * Receives true only when the server finished the change or returned a code that isRepeatCode
     * accepts. false can also come straight from checkCollectable, before any request is made.
     */
    public interface Callback {
        void onResult(boolean result);
    }

    public CollectHelper(Context context) {
        mContext = context;
    }

    public void addBookCollect(final int bookId, Callback callback) {
        executeBookCollect(bookId, 1, callback);
    }

    public void removeBookCollect(final int bookId, Callback callback) {
        executeBookCollect(bookId, 0, callback);
    }

    public void addBookCollectByType(final int bookId, final int category, Callback callback) {
        executeGoldCollect(bookId, category, 1, callback);
    }

    public void removeBookCollectByType(final int bookId, final int category, Callback callback) {
        executeGoldCollect(bookId, category, 0, callback);
    }

    public void addBookListCollect(int sheetId, Callback callback) {
        executeBookListCollect(sheetId, 1, callback);
    }

    public void removeBookListCollect(int sheetId, Callback callback) {
        executeBookListCollect(sheetId, 0, callback);
    }

    /**
     * The UI task reads the worker task's ResultInfo from obj. A null ResultInfo counts as failure
     * in handleCollectResult. The type passed is 0, the book type.
     */
    private void executeBookCollect(final int bookId, final int status, final Callback callback) {
        if (checkCollectable(callback)) {
            TaskManager taskManager = new TaskManager("collect book task");
            taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public Object onExecute(TaskManager taskManager, Object obj) {
                    return new BookCollectedService().updateCollectStatus(bookId, status);
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public Object onExecute(TaskManager taskManager, Object obj) {
                    ResultInfo resultInfo = (ResultInfo)obj;
                    handleCollectResult(0, bookId, status, resultInfo, callback);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Passes type 1, which shares the generic add and cancel messages with books.
     */
    private void executeBookListCollect(final int sheetId, final int status, final Callback callback) {
        if (checkCollectable(callback)) {
            TaskManager taskManager = new TaskManager("collect book list task");
            taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public Object onExecute(TaskManager taskManager, Object obj) {
                    return new SheetListParser().requestSheetAction(sheetId, status);
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public Object onExecute(TaskManager taskManager, Object obj) {
                    ResultInfo resultInfo = (ResultInfo)obj;
                    handleCollectResult(1, sheetId, status, resultInfo,
                            callback);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Passes type 2, the only type that picks the word-specific message when adding.
     */
    private void executeGoldCollect(final int bookId, final int category, final int status,
            final Callback callback) {
        if (checkCollectable(callback)) {
            TaskManager taskManager = new TaskManager("collect book gold task");
            taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public Object onExecute(TaskManager taskManager, Object obj) {
                    return new WordCollectApi().postCollectAction(bookId, category, status);
                }
            }).next(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public Object onExecute(TaskManager taskManager, Object obj) {
                    ResultInfo resultInfo = (ResultInfo)obj;
                    handleCollectResult(2, bookId, status, resultInfo, callback);
                    return null;
                }
            }).execute();
        }
    }

    /**
     * When offline, shows the network error toast and reports false. When ensureLoggedIn returns
     * false, reports false with no toast from this class. Either way the callback is invoked
     * directly here and no task is started.
     */
    private boolean checkCollectable(Callback callback) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(mContext.getString(R.string.network_error));
            callback.onResult(false);
            return false;
        } else if (!AccountActions.ensureLoggedIn(mContext)) {
            callback.onResult(false);
            return false;
        }
        return true;
    }

    // type: 0 book, 1 book list, 2 word
    private void handleCollectResult(int type, int id, int isCollect,
            ResultInfo<String> resultInfo, Callback callback) {
        boolean isCollectState = (isCollect == 1);
        boolean isSuccess = false;
        if (resultInfo != null) {
            // Success is either the finished flag or a code accepted by isRepeatCode. For example,
            // an unfinished result with code 30036 still counts as success and posts an event.
            isSuccess = resultInfo.isFinished() || isRepeatCode(resultInfo.getErrCode());
        }

        // On success the server message is replaced by a local string. On failure the server
        // message is kept, and a local fallback is used only when that message is empty or the
        // result is null. For example, a remove with no ResultInfo shows cancel_collected_fail.
        String msg = resultInfo != null ? resultInfo.getErrMsg() : null;
        if (isSuccess) {
            int msgId;
            if (isCollectState) {
                msgId = (type == 2) ? R.string.add_word_collected_success
                        : R.string.add_collected_success;
            } else {
                msgId = R.string.cancel_collected_success;
            }
            msg = mContext.getString(msgId);
        } else if (TextUtils.isEmpty(msg)) {
            int msgId = isCollectState ? R.string.add_collected_fail : R.string.cancel_collected_fail;
            msg = mContext.getString(msgId);
        }

        ToastUtils.showToast(msg);

        if (callback != null) {
            callback.onResult(isSuccess);
        }
        if (isSuccess) {
            // Posted after the callback and only on success. It carries the id and the requested
            // state but not the type, so book, list and word changes all arrive as the same event
            // class.
            EventBusWrapper.post(new CollectState(id, isCollectState));
        }

    }

    /**
     * Logs every check, whether or not the code matches.
     */
    private boolean isRepeatCode(String code) {
        boolean isRepeatCode = TextUtils.equals(code, "30035") || TextUtils.equals(code, "30036");
        LogUtils.e("CollectBaseHelper", "isRepeatCode: " + isRepeatCode + ", code=" + code);
        return isRepeatCode;
    }
}
