/*
 * Shows the pay modes a user can choose from in a grid, loading them first from a per-user cache
 * and then from the network. loadPayModes runs three chained tasks. A UI step hides the view and
 * applies cached modes, a worker step fetches remote modes and saves them, and a final UI step
 * applies the fetched modes. payModeInfo is shared by all three steps and written on both threads,
 * and loadedFromNetwork ensures the ModeLoadCallback sees onFinish only once per load. A tap on a
 * grid item goes to the click listener first, which may claim it.
 */
package com.melnetro.android.core.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.recharge.cache.RechargeCache;
import com.melnetro.android.core.recharge.model.PayMode;
import com.melnetro.android.core.recharge.model.RechargeInfo;
import com.melnetro.android.core.recharge.service.RechargeOrderRequest;
import com.melnetro.android.core.recharge.service.RechargeRepository;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleItemClickListener;
import com.melnetro.android.utils.Utility;

import java.util.List;

/**
 * 支付方式的选择入口
 */
public class RechargeModeView extends LinearLayout {

    public interface ModeLoadCallback {
        public void onStart();

        public void onFinish(boolean success);
    }

    public interface OnRechargeModeClickListener {
        /**
         * 充值方式选择的监听器
         *
         * @param mode PayMode 选择的支付方式
         * @return boolean true 已处理, false 继续执行默认处理
         */
        public boolean onRechargeModeClick(PayMode mode);
    }

    private TextView titleView;
    private RechargeTipsView tipsView;
    private GridView modeGrid;
    private Context mContext;
    private RechargeRepository rechargeRepository;
    /**
     * Copied into each new adapter by showModes, so a change shows only after the next load.
     */
    private boolean presentTextVisible = true;
    /**
     * Read by showTips, so a change takes effect only at the next load.
     */
    private boolean tipsVisible = true;
    private boolean mIsNight;
    /**
     * Set when the cached modes have already triggered onFinish, so the last task skips a second
     * call; reset at the end of every load.
     */
    private boolean loadedFromNetwork = false;
    private OnRechargeModeClickListener clickListener;
    /**
     * Holds the most recent cached or fetched result; the worker step may replace it with null
     * when the request fails.
     */
    private RechargeInfo payModeInfo = null;

    private OnSingleItemClickListener itemClickListener = new OnSingleItemClickListener() {

        @Override
        public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // Grid items are PayMode objects because showModes builds the adapter from a
                // PayMode list.
                PayMode item = (PayMode) adapter.getItem(position);
                onModeSelected(item);
            }
        }
    };

    public RechargeModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RechargeModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeModeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated without attaching and then added, so the inflated root sits as a single child
        // inside this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_recharge_mode, this, false);
        addView(view);

        tipsView = (RechargeTipsView) view.findViewById(R.id.tips_view);
        titleView = (TextView) view.findViewById(R.id.recharge_mode_title);
        modeGrid = (GridView) view.findViewById(R.id.recharge_mode_gridview);
        // A transparent selector removes the grid's default highlight on press.
        modeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        modeGrid.setOnItemClickListener(itemClickListener);
        mIsNight = AppDisplayHelper.isNightMode();
    }

    public void setTitleVisible(boolean visible){
        if(titleView != null){
            // Applies at once, unlike setTipsVisible and setPresentTextVisible, which wait for the
            // next load.
            titleView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTipsVisible(boolean visible){
        tipsVisible = visible;
    }

    public void setOnRechargeModeClickListener(OnRechargeModeClickListener listener) {
        this.clickListener = listener;
    }

    public void setPresentTextVisible(boolean visible) {
        this.presentTextVisible = visible;
    }

    /**
     * 选择充值方式的回调
     *
     * @param payMode PayMode 选择的支付方式
     */
    protected void onModeSelected(PayMode payMode) {
        if (payMode != null) {
            // When the listener returns true the mode counts as handled and onModePicked is
            // skipped; with no listener, or a false return, onModePicked runs.
            boolean handledByTabFlow = false;
            if (clickListener != null) {
                handledByTabFlow = clickListener.onRechargeModeClick(payMode);
            }
            if (!handledByTabFlow) {
                onModePicked(payMode);
            }
        }
    }

    /**
     * Reached only when no listener claimed the click.
     */
    private void onModePicked(PayMode payMode) {
        if (mContext != null && mContext instanceof Activity) {
            String modeId = payMode.getModeId();
            if ("1".equals(modeId) || !"4".equals(modeId)) {

            }
        }
    }

    /**
     * 加载充值方式
     */
    public void loadPayModes(final ModeLoadCallback callback) {
        new TaskManager(Utility.getStandardTagName("Request_Paymode")).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // The view stays hidden until applyPayMode binds a mode list.
                setVisibility(View.GONE);
                if (callback != null) {
                    callback.onStart();
                }

                // 从缓存里获取充值方式
                boolean hasPayMode = getPayMode();
                // On a cache hit the modes show at once and the callback finishes with true; the
                // network request still runs afterwards to refresh them.
                if (hasPayMode) {
                    applyPayMode(hasPayMode);
                    loadedFromNetwork = true;
                    if (callback != null) {
                        callback.onFinish(hasPayMode);
                    }
                }
                return arg;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // 远端请求充值方式
                return fetchRemotePayModes();
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // 从缓存或者远端请求到充值方式
                boolean success = (arg != null) ? (Boolean) arg : false;
                // A failed fetch leaves whatever the cache step showed. With a cache hit and no
                // network, the cached modes stay and the callback has already reported true. With
                // no cache and no network, the view stays hidden and onFinish(false) is sent.
                applyPayMode(success);
                if (!loadedFromNetwork && callback != null) {
                    callback.onFinish(success);
                }
                // Reset so the next load starts without a pending cache hit.
                loadedFromNetwork = false;
                return null;
            }
        }).execute();
    }

    /**
     * 从缓存里获取充值方式
     *
     * @return boolean true 获取到支付方式， false获取不到支付方式
     */
    private boolean getPayMode() {
        boolean success = false;
        String uid = AccountActions.getUserId();

        // 获取当前用户的充值方式
        payModeInfo = RechargeCache.getModes(uid);
        if (payModeInfo != null && payModeInfo.hasPayModes()) {
            success = true;
        }
        // Clearing the stored version on a miss means the version later read by
        // fetchRemotePayModes does not belong to a cache that holds no modes.
        if (!success) {
            // 获取不到数据，则清除充值方式的缓存版本
            RechargeCache.clearModesVersion(uid);
        }
        return success;
    }

    /**
     * 获取并保存充值方式
     *
     * @return boolean true 获取到支付方式， false获取不到支付方式
     */
    private boolean fetchRemotePayModes() {
        boolean success = false;
        if (rechargeRepository == null) {
            rechargeRepository = new RechargeOrderRequest(MelneTroApplication.getAppContext());
        }
        String uid = AccountActions.getUserId();
        // The cached version is passed to the request. The result is kept only when it holds pay
        // modes, and then both its raw data and its new version are saved for this user.
        String raw_data = RechargeCache.getModesVersion(uid);
        payModeInfo = rechargeRepository.getRechargeInfo(raw_data);
        if (payModeInfo != null && payModeInfo.hasPayModes()) {
            // 保存整个充值方式的json字符串
            RechargeCache.saveModes(uid, payModeInfo.getRawData());
            // 保存充值方式的版本
            RechargeCache.saveModesVersion(uid, payModeInfo.getResVersion());
            success = true;
        }
        return success;
    }

    /**
     * 绑定数据并显示充值方式的控件
     *
     * @param isSuccess true绑定充值方式，false不做处理
     */
    private void applyPayMode(boolean isSuccess) {
        // Nothing happens on failure, so the view keeps its current visibility and grid.
        if (isSuccess && payModeInfo != null) {
            setVisibility(View.VISIBLE);
            if (mIsNight) {
                titleView.setTextColor(getResources().getColor(R.color.order_text_color_night));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.order_text_color));
            }
            showModes(payModeInfo.getPayModes());
            showTips(payModeInfo.getHints());
        }
    }

    /**
     * 显示充值方式列表, 上次保存的支付方式排在首位
     *
     * @param modes List<PayMode> 充值方式的列表
     */
    protected void showModes(List<PayMode> modes) {
        if (modes != null && !modes.isEmpty()) {
            String uid = AccountActions.getUserId();
            // The user's saved default mode id, if it appears in the list, decides which mode goes
            // first.
            String savedModeId = RechargeCache.getDefaultModeId(uid);

            PayMode currentPayMode = null;

            if (!TextUtils.isEmpty(savedModeId)) {
                for (PayMode payMode : modes) {
                    if (TextUtils.equals(savedModeId, payMode.getModeId())) {
                        currentPayMode = payMode;
                        break;
                    }
                }
            }

            // Moves the match to the front of the same list that was passed in; for example, modes
            // A, B, C with C saved become C, A, B. With no saved id, or no match, the order is
            // kept.
            if (currentPayMode != null) {
                modes.remove(currentPayMode);
                modes.add(0, currentPayMode);
            }
            // A new adapter is built on every call, picking up the current night and present-text
            // settings.
            RechargeModeAdapter adapter = new RechargeModeAdapter(getContext(), modes);
            adapter.setNightMode(mIsNight);
            adapter.setPresentTextVisible(presentTextVisible);
            modeGrid.setAdapter(adapter);
        }
    }

    /**
     * 显示充值入口界面的提示信息
     *
     * @param tips List<String> 入口界面的提示信息
     */
    protected void showTips(List<String> tips) {
        // Tips show only when they are allowed and the list is non-empty; in every other case the
        // tips view is hidden.
        if(tipsVisible) {
            if (tips != null && tips.size() > 0) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setNightMode(mIsNight);
                tipsView.setData(tips);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }else{
            tipsView.setVisibility(View.GONE);
        }
    }
}
