/*
 * Builds a developer settings screen as a list of rows, each tagged with an integer ID that
 * onItemClick switches on to pick an action. Toggle rows flip a global flag, update the row's
 * checked or description field in place, and refresh the adapter; the logging, encryption,
 * WebView, network-type and API choices are also saved through DeveloperConfig. Slower work, such
 * as copying data, clearing crash logs or switching API environment, shows a loading view, runs
 * through TaskManager worker and UI tasks or an account callback, and then dismisses it. The
 * environment lists filled in initData are reused later as dialog choices.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.AppState;
import com.melnetro.android.app.api.EnvManager;
import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.log.crash.CrashLogHandler;
import com.melnetro.android.core.network.security.RequestParamBuilder;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.ResultCallback;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.ui.dialog.SingleChoiceDialog;
import com.melnetro.android.utils.APIUtils;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.PathUtils;
import com.melnetro.android.utils.PreferenceUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppFuncState extends ActionBarState implements AdapterView.OnItemClickListener {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = "DebugMode";

    /**
     * Row IDs passed to DeveloperAdapter.Item and matched in onItemClick; each row needs a
     * distinct value so the switch can route it.
     */
    private static final int ID_COPY_DATA = 0x1;
    private static final int ID_DEBUG_SWITCH = 0x2;
    private static final int ID_LOG_SWITCH = 0x3;
    private static final int ID_API_ENV = 0x4;
    private static final int ID_HTTP_PARAMS_ENCRYPT = 0x5;
    /**
     * Shown only on KitKat or later; see the version check in initData.
     */
    private static final int ID_WEB_CONTENTS_DEBUGGING = 0x6; // 开启KitKat以上版本的WebView DEBUG (webContentsDebuggingEnabled)
    private static final int ID_DEBUG_ARTICLE = 0x10;

    private static final int ID_RESET_CONFIG = 0xa;
    private static final int ID_CLEAR_CRASH_LOG = 0xb;
    private static final int ID_OPEN_BROWSER = 0xc;
    private static final int ID_CLEAR_ALLDATA = 0xd;
    private static final int ID_DEV_FOR_TEST = 0xe;

    private static final int ID_NET_TYPE = 0xf;

    /**
     * Choice lists for the single-choice dialogs; a dialog position is used directly as an index
     * into the matching list, so their order defines what each position means.
     */
    private List<String> mApiEnvList = new ArrayList<String>();
    private List<String> mNetEnvList = new ArrayList<String>();
    /**
     * Set in onCreateView; dialogs and tasks opened later read it, so it is only valid once the
     * view has been created.
     */
    private Context mContext;
    private DeveloperAdapter mAdapter;
    /**
     * True while a data copy is running; set in doCopyData and cleared only by that copy's UI
     * task.
     */
    private boolean mCopying;

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // The mode is set before super builds the view so the base class can lay out the screen
        // without an action bar.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        Resources res = mContext.getResources();

        // The list is built in code rather than inflated, and is wrapped in a full-size
        // FrameLayout that becomes the state's root view.
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(res.getColor(R.color.common_line)));
        listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.common_line_size));
        listView.setSelector(res.getDrawable(R.drawable.bg_common_item_selector));

        mAdapter = new DeveloperAdapter(mContext);
        // Rows must be added before the adapter is attached so the first layout already shows
        // them.
        initData(mAdapter);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        frameLayout.addView(listView, params);

        return frameLayout;
    }

    /**
     * Runs once per view creation and appends to the lists, so calling it again on the same
     * instance would duplicate both choices and rows.
     */
    private void initData(DeveloperAdapter adapter) {
        mApiEnvList.add("Online");
        mApiEnvList.add("Beta");
        mApiEnvList.add("Demo");

        mNetEnvList.add("2g");
        mNetEnvList.add("3g");
        mNetEnvList.add("4g");
        mNetEnvList.add("wifi");
        mNetEnvList.add("mobile");
        mNetEnvList.add("nonet");
        mNetEnvList.add("unknown");

        // Rows built with three arguments are plain actions; the six-argument rows carry a current
        // value, either a description read now (API environment, network type) or, when the fifth
        // argument is true, a checked state read from the live flag.
        adapter.add(new DeveloperAdapter.Item("打开浏览框架", null, ID_OPEN_BROWSER));
        adapter.add(new DeveloperAdapter.Item("拷贝数据到SDCard", null, ID_COPY_DATA));
        adapter.add(new DeveloperAdapter.Item("清除Crash日志", null, ID_CLEAR_CRASH_LOG));
        adapter.add(new DeveloperAdapter.Item("一键清除所有数据", null, ID_CLEAR_ALLDATA));
        adapter.add(new DeveloperAdapter.Item("API环境", null, EnvManager.getInstance().getEnvironment(), ID_API_ENV, false, false));
        adapter.add(new DeveloperAdapter.Item("网络环境类型", null,
                NetworkUtils.getCurrentNetEnv(getContext()), ID_NET_TYPE, false, false));
        adapter.add(new DeveloperAdapter.Item("DEBUG开关", null, null, ID_DEBUG_SWITCH, true,
                DevelopUtils.isDebugEnabled()));
        adapter.add(new DeveloperAdapter.Item("日志开关", null, null, ID_LOG_SWITCH, true, LogUtils.isEnable()));
        adapter.add(new DeveloperAdapter.Item("HTTP参数加密", null, null, ID_HTTP_PARAMS_ENCRYPT, true, RequestParamBuilder.isEncryptOn()));
        // WebView content debugging is a KitKat-level feature, so older devices get no row for it.
        if (APIUtils.hasKitKat()) {
            adapter.add(new DeveloperAdapter.Item("WebView Debug", null, null, ID_WEB_CONTENTS_DEBUGGING,
                    true, AppState.sEnabled));
        }

        adapter.add(new DeveloperAdapter.Item("还原所有配置(重启后生效)", null, ID_RESET_CONFIG));
        adapter.add(new DeveloperAdapter.Item("功能测试入口", null, ID_DEV_FOR_TEST));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeveloperAdapter.Item item = mAdapter.getItemAt(position);

        // Taps are ignored for a missing row, for a repeat tap that OnSingleTapUtils rejects, and
        // while the loading view is up, so only one slow operation can be in progress at a time.
        if (item == null || !OnSingleTapUtils.isSingleTap() || isLoadingViewShown()) {
            return;
        }

        switch (item.id) {
            case ID_OPEN_BROWSER:
                doOpenBrowser();
                break;
            case ID_COPY_DATA:
                doCopyData();
                break;
            case ID_DEBUG_SWITCH:
                toggleDebugSwitch(item);
                break;
            case ID_LOG_SWITCH:
                toggleLogSwitch(item);
                break;
            case ID_API_ENV:
                toggleApiEnvSwitch(item);
                break;
            case ID_NET_TYPE:
                toggleNetTypeInfo(item);
                break;
            case ID_HTTP_PARAMS_ENCRYPT:
                toggleHttpParamsEncryptSwitch(item);
                break;
            case ID_WEB_CONTENTS_DEBUGGING:
                toggleWebContentsDebuggingSwitch(item);
                break;
            case ID_CLEAR_CRASH_LOG:
                doClearCrashLog();
                break;

            case ID_RESET_CONFIG:
                doResetConfig();
                break;
            case ID_DEBUG_ARTICLE:
                toggleDebugArticleSwitch(item);
                break;
            case ID_CLEAR_ALLDATA:
                confirmClearAllData();
                break;
            case ID_DEV_FOR_TEST:
                doSomethingForTest();
                break;
        }
    }

    /**
     * Prefills the dialog with the last URL typed, stored under a fixed preference key.
     */
    private void doOpenBrowser() {
        final String key = "test_browser_url";
        final String url = PreferenceUtils.getString(key, "");
        showSimpleInputDialog(getString(R.string.input_url), url, new TextInputCallback() {
            @Override
            public void onTextConfirmed(String text) {
                // The text is saved even when empty, so clearing the field also clears the
                // remembered URL.
                PreferenceUtils.setString(key, text);
                if (!TextUtils.isEmpty(text)) {
                    String httpUrl = text;
                    if (!httpUrl.toLowerCase().startsWith("http://") && !httpUrl.toLowerCase().startsWith("https://")) {
                        httpUrl = "http://" + httpUrl;
                    }
                    BrowserActivity.startBrowser(mContext, httpUrl);
                }
            }
        });
    }

    /**
     * Shows an AlertDialog with a single EditText and hands the confirmed text to the callback;
     * cancelling calls nothing.
     */
    private void showSimpleInputDialog(String title, String text, final TextInputCallback callback) {
        // The box is 120dp tall with 10dp inner padding and 5dp side margins.
        int padding = Utility.dip2px(mContext, 10f);
        FrameLayout layout = new FrameLayout(mContext);
        final EditText editText = new EditText(mContext);
        // The fixed ID lets the positive button find this field again through the dialog's content
        // view.
        editText.setId(android.R.id.edit);
        editText.setGravity(Gravity.TOP);
        editText.setText(text);
        editText.setPadding(padding, padding, padding, padding);
        editText.setBackgroundColor(getResources().getColor(R.color.search_box_corner_bg));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(mContext, 120f)
        );
        params.leftMargin = DensityUtils.dip2px(mContext, 5f);
        params.rightMargin = params.leftMargin;
        layout.addView(editText, params);
        new AlertDialog.Builder(mContext)
                .setContentView(layout)
                .setTitle(title)
                .setAutoDismiss(false)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        View contentView = alertDialog.getContentView();
                        EditText editText = (EditText) contentView.findViewById(android.R.id.edit);
                        String text = editText.getText().toString();
                        // The callback runs before dismiss, while the dialog and its field still
                        // exist.
                        if (callback != null) {
                            callback.onTextConfirmed(text);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The flag keeps a second tap from starting a second copy while one is still running.
     */
    private void doCopyData() {
        if (mCopying) {
            return;
        }
        mCopying = true;

        showLoadingView("正在copy数据到sd卡...");
        TaskManager taskManager = new TaskManager("debug-copy-data");
        // The backup runs on a worker thread and its result is handed as preResult to the
        // UI-thread task that follows.
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResult) {
                return DevelopUtils.backupAppData(mContext);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object preResult) {
                boolean success = false;
                // Only a Boolean true counts as success; null or any other result type is reported
                // as failure.
                if (Boolean.class.isInstance(preResult) && (Boolean) preResult) {
                    success = true;
                }

                // The path in the toast is built here from the external main directory plus
                // "data"; it is not returned by the backup call.
                File dataRoot = new File(PathUtils.getExternalStorageMainDir(mContext), "data");
                String destPath = dataRoot.getPath();
                ToastUtils.show("拷贝数据到SDCard：" + destPath + (success ? "目录下 成功" : " 失败"));

                dismissLoadingView();
                // Reset on the UI thread after the toast so the next tap can start a new copy.
                mCopying = false;
                return preResult;
            }
        });
        taskManager.execute();
    }

    /**
     * Asks for confirmation first; only the positive button goes on to clear the log.
     */
    private void doClearCrashLog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确认要清除应用Crash日志吗?")
                .setTitle("清除Crash日志")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realDoClearCrashLog();
                    }
                })
                .setNightMode(false)
                .show();
    }

    /**
     * Same two-step pattern as doCopyData: clear on a worker thread, then report and dismiss the
     * loading view on the UI thread.
     */
    private void realDoClearCrashLog() {
        showLoadingView("正在清除Crash日志...");

        new TaskManager("debug-clear-crash-log")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        return CrashLogHandler.clearCrashLog();
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preResult) {
                        boolean success = false;
                        // Any non-Boolean or false result from clearCrashLog is shown as failure.
                        if (Boolean.class.isInstance(preResult) && (Boolean) preResult) {
                            success = true;
                        }

                        ToastUtils.show("清除Crash日志：" + (success ? "成功" : "失败"));

                        dismissLoadingView();
                        return preResult;
                    }
                })
                .execute();
    }

    private void confirmClearAllData() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确认要清除应用所有数据吗?")
                .setTitle("清除所有数据")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realDoClearAllData();
                    }
                })
                .setNightMode(false)
                .show();
    }

    /**
     * Runs the shell command "pm clear" for this package, which wipes the app's data; on API
     * levels below 10 nothing happens and no toast appears.
     */
    private void realDoClearAllData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Runtime runtime = Runtime.getRuntime();
            String cmd = "pm clear " + getContext().getPackageName();
            try {
                // exec only starts the command, so the success toast below appears as soon as it
                // launches, without waiting for it to finish.
                runtime.exec(cmd);
            } catch (IOException e) {
                ToastUtils.show("清除数据失败");
                if (DEBUG) {
                    LogUtils.e(TAG, "clear data error: " + e.getMessage());
                }
                return;
            }
            ToastUtils.show("清除数据成功");
            if (DEBUG) {
                LogUtils.d(TAG, "kill process by debug-----");
            }
        }
    }

    /**
     * Rows are changed by editing item fields in place, so every change must be followed by
     * notifyDataSetChanged for the list to redraw.
     */
    private void toastAndNotifyChanged(String text) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.show(text);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row's check mark is inverted together with the stored flag rather than read back, and
     * the toast notes it takes effect after a restart.
     */
    private void toggleDebugSwitch(DeveloperAdapter.Item item) {
        DevelopUtils.setDebugMode(!DevelopUtils.isDebugEnabled());
        item.checked = !item.checked;
        toastAndNotifyChanged("重启应用后生效");
    }

    private void toggleNetTypeInfo(final DeveloperAdapter.Item item) {
        // The current type picks the preselected choice; if it is not in mNetEnvList, indexOf
        // returns -1 and that value is passed as the default position.
        final String oldNetEnv = NetworkUtils.getCurrentNetEnv(getContext());
        SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(mContext);
        SingleChoiceDialog.SingleChoiceData data = null;
        for (int i = 0; i < mNetEnvList.size(); ++i) {
            String name = mNetEnvList.get(i);
            // Each choice's ID is its index in mNetEnvList, which matches the position the
            // listener receives.
            data = new SingleChoiceDialog.SingleChoiceData(i, name);
            builder.addItem(data);
        }
        int selectedIndex = mNetEnvList.indexOf(oldNetEnv);
        builder.setDefaultSelectedPosition(selectedIndex)
                .setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        String netEnv = mNetEnvList.get(position);
                        // The description is read back from NetworkUtils after the override, so
                        // the row shows what NetworkUtils now reports rather than the raw choice.
                        NetworkUtils.setDebugNetType(netEnv);
                        item.desc = NetworkUtils.getCurrentNetEnv(getContext());
                        toastAndNotifyChanged(null);

                        // Saved after the UI update so the chosen type can be restored from
                        // DeveloperConfig.
                        DeveloperConfig.getInstance().setNetType(netEnv);
                    }
                })
                .setShowTitle(false)
                .setGravity(Gravity.CENTER)
                .show();
    }

    /**
     * The state is read back from LogUtils after the toggle, so the row and the saved setting both
     * match the real logger state.
     */
    private void toggleLogSwitch(DeveloperAdapter.Item item) {
        if (LogUtils.isEnable()) {
            LogUtils.disableLog();
        } else {
            LogUtils.enableLog();
        }
        item.checked = LogUtils.isEnable();
        toastAndNotifyChanged(null);

        DeveloperConfig.getInstance().setLogEnabled(LogUtils.isEnable());
    }

    /**
     * Offers the names in mApiEnvList; a choice other than the current one needs a network
     * connection and is applied through doChangeApiEvn.
     */
    private void toggleApiEnvSwitch(final DeveloperAdapter.Item item) {
        final EnvManager envManager = EnvManager.getInstance();
        String currentEnv = envManager.getEnvironment();

        SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(mContext);
        SingleChoiceDialog.SingleChoiceData data = null;
        for (int i = 0; i < mApiEnvList.size(); ++i) {
            String name = mApiEnvList.get(i);
            data = new SingleChoiceDialog.SingleChoiceData(i, name);
            builder.addItem(data);
        }
        // Captured once when the dialog is built: with "Beta" current it is 1, and picking
        // position 1 returns early without changes.
        final int selectedIndex = mApiEnvList.indexOf(currentEnv);
        builder.setDefaultSelectedPosition(selectedIndex)
                .setOnItemClickListener(new SingleChoiceDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Out-of-range positions and re-picking the current environment are
                        // ignored.
                        if (position < 0 || position >= mApiEnvList.size() || selectedIndex == position) {
                            return;
                        }

                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastUtils.show("API环境：" + mContext.getString(R.string.no_network));
                        } else {
                            showLoadingView("API环境：正在切换中...");
                            doChangeApiEvn(mApiEnvList.get(position), new ResultCallback<Void>() {
                                @Override
                                public void onResult(int resultCode, String message, Void result) {
                                    // A resultCode of 1 means the switch and account reactivation
                                    // both succeeded.
                                    boolean success = resultCode == 1;
                                    if (success) {
                                        // The new environment is read back from EnvManager, so the
                                        // row shows the value actually in force.
                                        item.desc = EnvManager.getInstance().getEnvironment();
                                        toastAndNotifyChanged(null);
                                        DeveloperConfig.getInstance().setApiEnvironment(envManager.getEnvironment());
                                    }
                                    ToastUtils.show("API环境：切换" + (success ? "成功" : "失败"));
                                    dismissLoadingView();
                                }
                            });
                        }
                    }
                })
                .setShowTitle(false)
                .setGravity(Gravity.CENTER)
                .show();
    }

    /**
     * Reports 1 at once if env is already active; otherwise switches EnvManager first and lets the
     * account reactivation decide the result.
     */
    private void doChangeApiEvn(final String env, final ResultCallback<Void> callback) {
        final EnvManager envManager = EnvManager.getInstance();
        final String oldEvn = envManager.getEnvironment();
        if (TextUtils.equals(oldEvn, env)) {
            if (callback != null) {
                callback.onResult(1, "", null);
            }
        } else {
            // The switch happens before reactivation, so the reactivation request already runs
            // against the new environment.
            envManager.switchEnvironment(env);

            AccountActions.forceReactivate(new ResultCallback<Void>() {
                @Override
                public void onResult(int resultCode, String message, Void result) {
                    if (resultCode != 1) {
                        // 切换失败还原环境
                        envManager.switchEnvironment(oldEvn);
                    }
                    if (callback != null) {
                        callback.onResult(resultCode, message, result);
                    }
                }
            });
        }
    }

    private String getApiEnvDesc() {
        return "API环境：" + EnvManager.getInstance().getEnvironment();
    }

    private String getNetEnvDesc() {
        return "网络环境类型：" + NetworkUtils.getCurrentNetEnv(getContext());
    }

    /**
     * The new value is computed once and used for the builder, the row and the saved config, so
     * all three agree.
     */
    private void toggleHttpParamsEncryptSwitch(DeveloperAdapter.Item item) {
        boolean target = !RequestParamBuilder.isEncryptOn();
        RequestParamBuilder.setEncryptOn(target);
        item.checked = target;
        toastAndNotifyChanged(null);

        DeveloperConfig.getInstance().setHttpParamsEncrypt(target);
    }

    /**
     * AppState.sEnabled is a static flag; the row and DeveloperConfig both take its value after
     * the flip.
     */
    private void toggleWebContentsDebuggingSwitch(DeveloperAdapter.Item item) {
        AppState.sEnabled = !AppState.sEnabled;
        item.checked = AppState.sEnabled;
        toastAndNotifyChanged(null);

        DeveloperConfig.getInstance().setWebContentsDebuggingEnabled(AppState.sEnabled);
    }

    private void toggleDebugArticleSwitch(DeveloperAdapter.Item item) {
    }

    /**
     * The target is the environment from ConfigProperties; when it differs from the current one,
     * the saved config is cleared only after the network switch succeeds.
     */
    private void doResetConfig() {
        EnvManager envManager = EnvManager.getInstance();
        final String newEnv = ConfigProperties.getApiEnvironment();
        if (!TextUtils.equals(envManager.getEnvironment(), newEnv)) {
            // Without a connection nothing is reset and only a toast is shown.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.show("还原配置：" + mContext.getString(R.string.no_network));
            } else {
                showLoadingView("因API环境变化，正在联网还原...");
                doChangeApiEvn(newEnv, new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String message, Void result) {
                        // On failure the saved config is left unchanged, and doChangeApiEvn has
                        // already restored the previous environment.
                        if (resultCode == 1) {
                            DeveloperConfig.getInstance().clearConfig();
                            ToastUtils.show("还原所有配置成功，重启应用后生效");
                        } else {
                            ToastUtils.show("还原所有配置失败，请检查网络状况");
                        }

                        dismissLoadingView();
                    }
                });
            }
        } else {
            // With the environment already matching, no network work is needed and the saved
            // developer config is cleared directly.
            DeveloperConfig.getInstance().clearConfig();
            ToastUtils.show("还原所有配置成功，重启应用后生效");
        }
    }

    private void doSomethingForTest() {
    }

    /**
     * Receives the text from showSimpleInputDialog only when the positive button is pressed; the
     * text may be empty.
     */
    public interface TextInputCallback {
        void onTextConfirmed(String text);
    }
}
