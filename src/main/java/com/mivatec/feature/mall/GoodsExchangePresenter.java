/*
 * Runs the goods-exchange and delivery-address flows for one activity. Each flow checks the
 * network, shows the activity's loading dialog, then runs a two-step TaskManager chain. A
 * work-thread task calls MallApi, and a UI-thread task reads the ResultInfo, reports the outcome
 * and dismisses the loading dialog. Exchange results go to the ExchangeCallback listener without a
 * null check, so setListener must be called before an exchange completes. Address results are
 * shown in a dialog and passed to the listener only when it is set.
 */
package com.mivatec.feature.mall;

import android.text.TextUtils;

import com.mivatec.feature.mall.a.ExchangeAddress;
import com.mivatec.feature.mall.a.Points;
import com.mivatec.feature.mall.view.FillAddressView;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;

public class GoodsExchangePresenter {

    private ActionBarActivity activity;
    private ExchangeCallback listener;

    public GoodsExchangePresenter(ActionBarActivity activity) {
        this.activity = activity;
    }

    public void setListener(ExchangeCallback listener) {
        this.listener = listener;
    }

    /**
     * Offline, this only shows a toast. The request runs only when ensureLoggedIn returns true;
     * otherwise nothing happens and no loading dialog is shown.
     */
    public void exchangeGoods(final String goodsId, final int scorePrice) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(R.string.network_error_text);
            return;
        }
        if (AccountActions.ensureLoggedIn(activity)) {
            activity.showLoadingDialog();

            TaskManager taskManager = new TaskManager("exchange goods task")
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object lastResult) {
                            // Runs off the UI thread because MallApi calls block on the network.
                            MallApi api = new MallApi();
                            return api.exchangeGoods(goodsId, scorePrice);
                        }
                    }).next(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public Object onExecute(TaskManager taskManager, Object lastResult) {
                            //noinspection unchecked
                            ResultInfo<Points> resultInfo = (ResultInfo<Points>) lastResult;
                            // All three checks are needed because MallApi.exchangeGoods marks the
                            // result finished before parsing. A body that fails to parse still
                            // gives errCode "200" but a null result, and that case goes to the
                            // error branch and maps to code 2.
                            if (resultInfo.isFinished() &&
                                    TextUtils.equals(resultInfo.getErrCode(), "200") &&
                                    resultInfo.getResult() != null) {
                                Points points = resultInfo.getResult();
                                GoodsExchangePresenter.this.notifyExchangeSuccess(points);
                            } else {
                                notifyExchangeError(resultInfo.getErrCode(), resultInfo.getErrMsg());
                            }

                            // Dismissed after either branch, so the loading dialog closes whether
                            // the exchange succeeded or not.
                            activity.dismissLoadingDialog();
                            return null;
                        }
                    });
            taskManager.execute();
        }
    }

    /**
     * Opens a dialog holding an address form. Touching outside does not close it, and the code
     * below dismisses it only after a successful commit.
     */
    public void showAddressEditor(final int orderId) {
        final FillAddressView addressView = new FillAddressView(activity);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setShowTitle(false)
                .setContentView(addressView)
                .setCanceledOnTouchOutside(false)
                .show();
        addressView.setListener(new FillAddressView.OnAddressSubmitListener() {
            @Override
            public void onSubmit(final ExchangeAddress address) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(R.string.network_error_text);
                    return;
                }
                activity.showLoadingDialog();
                // Editing is locked while the request runs so the submitted address cannot change.
                // It is unlocked again only on failure, letting the user correct the form and
                // resubmit.
                addressView.setEditEnable(false);
                TaskManager taskManager = new TaskManager("commit Address task")
                        .next(new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object lastResult) {
                                MallApi api = new MallApi();
                                return api.commitAddress(orderId, address);
                            }
                        }).next(new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public Object onExecute(TaskManager taskManager, Object lastResult) {
                                //noinspection unchecked
                                ResultInfo<String> resultInfo = (ResultInfo<String>) lastResult;
                                // Success needs only a finished result with code "200". The
                                // response body is not read.
                                boolean success = false;
                                if (resultInfo.isFinished() &&
                                        TextUtils.equals(resultInfo.getErrCode(), "200")) {
                                    success = true;
                                }

                                // The result dialog is shown before the editor is dismissed on
                                // success, or re-enabled on failure.
                                showCommitResult(success, resultInfo.getErrMsg());
                                if (success) {
                                    dialog.dismiss();
                                } else {
                                    addressView.setEditEnable(true);
                                }

                                activity.dismissLoadingDialog();
                                return null;
                            }
                        });
                taskManager.execute();
            }
        });
    }

    /**
     * On failure with an empty server message, the text falls back to the address_commit_fail
     * string. On success, the server message is shown as is, even if empty.
     */
    private void showCommitResult(boolean success, String text) {
        if (!success && TextUtils.isEmpty(text)) {
            text = activity.getString(R.string.address_commit_fail);
        }

        if (success && listener != null) {
            listener.onAddressSaved();
        }

        new AlertDialog.Builder(activity)
                .setTitle(success ? R.string.address_commit_success : R.string.address_commit_fail)
                .setMessage(text)
                .setPositiveButton(R.string.got_it, null)
                .setPositiveButtonColorStyle(AlertDialog.ButtonColorStyle.BROWN)
                .show();
    }

    /**
     * A null points value is dropped silently, so the listener gets no call at all in that case.
     */
    private void notifyExchangeSuccess(Points points) {
        if (points != null) {
            listener.onExchangeSuccess(points);
        }
    }

    /**
     * Maps server error codes to the listener's codes: "30075" gives 0, "30080" gives 1, "30083"
     * gives 3, and anything else gives 2. For example, "200" with a null result from an
     * unparseable body gives 2.
     */
    private void notifyExchangeError(String errCode, String errMsg) {
        int code;
        if (TextUtils.equals(errCode, "30075")) {
            code = 0;
        } else if (TextUtils.equals(errCode, "30080")) {
            code = 1;
        } else if (TextUtils.equals(errCode, "30083")) {
            code = 3;
        } else { // 其他错误
            code = 2;
        }
        listener.onExchangeError(code, errMsg);
    }
}
