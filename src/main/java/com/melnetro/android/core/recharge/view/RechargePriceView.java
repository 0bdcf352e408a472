/*
 * Shows the recharge items for one pay mode in a grid, loading them from a per-user, per-mode
 * cache and then from the network. loadPrices chains three tasks. A UI step hides the view and
 * shows cached items, a worker step fetches and caches remote items, and a final UI step shows the
 * fetched items. priceInfo is shared across these steps and threads, and loadedFromNetwork limits
 * onFinish to one call per load. Tapping an item marks it selected in the adapter and offers it to
 * the click listener, and a click event is recorded when the listener does not claim it.
 */
package com.melnetro.android.core.recharge.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.app.AppDisplayHelper;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.log.statistics.api.WaRecordApi;
import com.melnetro.android.core.recharge.cache.RechargeCache;
import com.melnetro.android.core.recharge.model.RechargeItem;
import com.melnetro.android.core.recharge.model.RechargeItems;
import com.melnetro.android.core.recharge.service.RechargeOrderRequest;
import com.melnetro.android.core.recharge.service.RechargeRepository;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleItemClickListener;
import com.melnetro.android.ui.WrapContentGridView;
import com.melnetro.android.utils.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 充值商品的选择入口
 */
public class RechargePriceView extends LinearLayout {

    public interface PriceLoadCallback {
        public void onStart();

        public void onFinish(boolean success);
    }

    public interface OnRechargePriceClickListener {
        /**
         * 商品选择的监听器
         *
         * @param goodsInfo RechargeItem  选择的商品信息
         * @return boolean true 已处理, false 继续执行默认处理
         */
        public boolean onRechargePriceClick(RechargeItem goodsInfo);
    }

    private Context mContext;

    private TextView titleView;
    private TextView tipText;
    private TextView instructionText;

    private WrapContentGridView priceGrid;
    private RechargeTipsView tipsView;

    private RechargeRepository rechargeRepository;
    private RechargePriceAdapter priceAdapter;
    /**
     * Set by loadPrices and later read by recordPriceClick to choose the event code.
     */
    private String modeId;
    /**
     * When false, showTipsText shows the static tip text instead of the hints list.
     */
    private boolean tipsVisible = true;
    private boolean mIsNight;
    /**
     * True once the cached items have triggered onFinish, so the final task does not call it
     * again.
     */
    private boolean loadedFromNetwork = false;
    /**
     * Defaults to 3 and is passed to the adapter on each bind.
     */
    private int columns = 3;

    private RechargeItems priceInfo = null;

    private OnRechargePriceClickListener clickListener;
    private OnSingleItemClickListener itemClickListener = new OnSingleItemClickListener() {

        @Override
        public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // Grid items are RechargeItem objects, since bindPrices fills the adapter from the
                // item list.
                RechargeItem item = (RechargeItem) adapter.getItem(position);
                onPriceSelected(item);
            }
        }
    };

    public RechargePriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RechargePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargePriceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated straight into this view, so the findViewById calls below search the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_recharge_price, this, true);
        this.setOrientation(LinearLayout.VERTICAL);

        titleView = (TextView) findViewById(R.id.title);
        instructionText = (TextView) findViewById(R.id.instruction_text);
        priceGrid = (WrapContentGridView) findViewById(R.id.recharge_price_gridview);
        tipsView = (RechargeTipsView) findViewById(R.id.tips_view);
        tipText = (TextView) findViewById(R.id.tip_text);

        priceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        priceGrid.setOnItemClickListener(itemClickListener);
        mIsNight = AppDisplayHelper.isNightMode();
    }

    public void setTipsViewVisible(boolean visible){
        tipsVisible = visible;
    }

    public void setOnRechargePriceClickListener(OnRechargePriceClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置充值商品列表的列数
     *
     * @param num int 列数
     */
    public void setColumns(int num) {
        // The grid changes at once, but the adapter receives the new count only at the next
        // bindPrices.
        columns = num;
        priceGrid.setNumColumns(num);
    }

    /**
     * 选择充值的商品的回调
     *
     * @param rechargeItem RechargeItem 选择的充值商品
     */
    protected void onPriceSelected(RechargeItem rechargeItem) {
        if (rechargeItem != null) {
            // priceAdapter exists here because the grid has items to click only after bindPrices
            // has created and set it. The selection is marked before the listener runs, whatever
            // the listener returns.
            priceAdapter.setSelectedPrice(rechargeItem);
            boolean handledByTabFlow = false;
            if (clickListener != null) {
                handledByTabFlow = clickListener.onRechargePriceClick(rechargeItem);
            }
            // A false return from the listener, or no listener at all, leads to the click being
            // recorded.
            if (!handledByTabFlow) {
                recordPriceClick(rechargeItem);
            }
        }
    }

    /**
     * 记录充值商品的点击
     *
     * @param rechargeItem RechargeItem 充值商品信息
     */
    private void recordPriceClick(RechargeItem rechargeItem) {
        if (rechargeItem != null) {
            String priceId = rechargeItem.getItemId();
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("priceId", priceId);
            // Only mode ids "4" and "1" record an event, each with its own event code; clicks
            // under any other mode record nothing.
            if (TextUtils.equals("4", modeId)) {
                WaRecordApi.record("380", "4006", values);
            } else if(TextUtils.equals("1", modeId)) {
                WaRecordApi.record("380", "4004", values);
            }
        }
    }

    /**
     * 根据充值方式获取充值的商品列表
     *
     * @param modeId String 支付方式Id
     * @param callback PriceLoadCallback 加载回调
     */
    public void loadPrices(final String modeId, final PriceLoadCallback callback) {
        // Stored first so that recordPriceClick sees the mode of the current load.
        this.modeId = modeId;

        new TaskManager(Utility.getStandardTagName("RequestRechargePrice"), true)
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object arg) {
                        setVisibility(View.GONE);
                        if (callback != null) {
                            callback.onStart();
                        }

                        // 从缓存里获取充值商品列表
                        boolean hasCache = loadCachedPrices(modeId);
                        // On a cache hit the items show at once and onFinish(true) is sent; the
                        // network request still runs to refresh them.
                        if (hasCache) {
                            showPrices(modeId, hasCache);
                            loadedFromNetwork = true;
                            if (callback != null) {
                                callback.onFinish(hasCache);
                            }
                        }
                        return arg;
                    }
                }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // 远端请求充值商品列表
                return fetchRemotePrices(modeId);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object arg) {
                // 从缓存或者远端请求到充值商品列表
                boolean hasPrices = arg != null && (Boolean) arg;
                showPrices(modeId, hasPrices);
                // Without a cache hit, this is the only onFinish call of the load.
                if (!loadedFromNetwork && callback != null) {
                    callback.onFinish(hasPrices);
                }
                loadedFromNetwork = false;
                return arg;
            }
        }).execute();
    }

    /**
     * 从缓存里获取充值商品列表
     *
     * @param modeId String 支付方式Id
     * @return boolean true 获取到充值商品列表， false获取不到充值商品列表
     */
    boolean loadCachedPrices(String modeId) {
        String uid = AccountActions.getUserId();
        // The cache is keyed by user and mode, so each mode keeps its own list. Unlike the mode
        // cache, a miss here clears nothing.
        priceInfo = RechargeCache.getPrice(uid, modeId);
        return priceInfo != null && priceInfo.hasItems();
    }

    /**
     * 从远端获取并保存充值商品列表
     *
     * @param modeId String 支付方式Id
     * @return boolean true 获取到充值商品列表， false获取不到充值商品列表
     */
    boolean fetchRemotePrices(String modeId) {
        boolean success = false;

        if (rechargeRepository == null) {
            rechargeRepository = new RechargeOrderRequest(MelneTroApplication.getAppContext());
        }
        String uid = AccountActions.getUserId();
        // The fetch overwrites priceInfo even when it fails, and only a result with items is saved
        // to the cache.
        priceInfo = rechargeRepository.getRechargeItems(modeId);
        if (priceInfo != null && priceInfo.hasItems()) {
            // 保存整个充值商品列表的json字符串
            RechargeCache.savePrice(uid, modeId, priceInfo.getRawData());
            success = true;
        }
        return success;
    }

    /**
     * 绑定数据并显示充值商品列表的控件
     *
     * @param modeId String 支付方式Id
     * @param isSuccess true绑定充值商品列表，false不做处理
     */
    private void showPrices(String modeId, boolean isSuccess) {
        // On failure the view keeps its current visibility and contents.
        if (isSuccess && priceInfo != null) {
            setVisibility(View.VISIBLE);
            if (mIsNight) {
                titleView.setTextColor(getResources().getColor(R.color.order_text_color_night));
                tipText.setTextColor(getResources().getColor(R.color.tips_text_color_night));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.order_text_color));
                tipText.setTextColor(getResources().getColor(R.color.tips_text_color));
            }
            bindPrices(modeId);
            showTipsText();
        }
    }

    /**
     * 显示提示信息
     */
    private void showTipsText() {

        // At most one of tipText and tipsView is visible; with hints allowed but empty, both are
        // hidden.
        if(tipsVisible){
            tipText.setVisibility(View.GONE);
            List<String> tips = priceInfo.getHints();
            if (tips != null && !tips.isEmpty()) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setNightMode(mIsNight);
                tipsView.setData(tips);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }else{
            tipText.setVisibility(VISIBLE);
            tipsView.setVisibility(GONE);
        }
    }

    /**
     * 绑定充值商品列表
     *
     * @param modeId String 支付方式Id
     */
    private void bindPrices(String modeId) {
        if (priceInfo != null) {
            // One adapter is created on the first bind and reused; each later bind replaces its
            // data and reapplies the column count and night mode.
            if (priceAdapter == null) {
                priceAdapter = new RechargePriceAdapter(mContext);
                priceGrid.setAdapter(priceAdapter);
            }
            priceAdapter.setColumns(columns);
            priceAdapter.setNightMode(mIsNight);
            priceAdapter.setData(priceInfo.getItems());
        }
    }
}
