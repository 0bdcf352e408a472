/*
 * Base set of native methods exposed to page JavaScript through @JavascriptInterface. Each method
 * takes the page's argument string, usually parsed by JsParams, and returns a JsResultBuilder JSON
 * string whose _result field reports success or fail. setActivity and setBrowserView should be
 * called before methods that open screens or touch the view; several of these check for null and
 * then return fail or skip the work. View and navigation work is posted to the UI thread through
 * runOnUiThread, so a returned success only says the work was queued. Subclasses override hooks
 * such as replyBookComment and handleNeedLogin.
 */
package com.melnetro.android.core.browser.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.mivatec.core.external.SchemeRouter;
import com.mivatec.core.external.share.ShareController;
import com.mivatec.core.external.share.ShareUTInfo;
import com.melnetro.android.AppConfig;
import com.melnetro.android.NoProGuard;
import com.melnetro.android.activity.SettingsActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.BaseApplication;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.actionbar.ActionBarBridge;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ClipboardManagerCompat;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为Web提供JS调用的基础类
 */
public abstract class WebBaseJavascriptObject implements NoProGuard {

    private static final String LOGTAG = "WebBaseJavascript";
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Set through setActivity; used to start screens, build the share and action bar helpers and
     * read string resources.
     */
    protected Activity mActivity;

    /**
     * Set through setBrowserView; target for error-page, loading and action-bar changes, and
     * holder of page lifecycle arguments.
     */
    protected BrowserView mBrowserView;

    public WebBaseJavascriptObject() {
    }

    public void setActivity(Activity activity){
        this.mActivity = activity;
    }

    public void setBrowserView(BrowserView browserView){
        this.mBrowserView = browserView;
    }

    /**
     * call getNetType	获取网络环境
     * @sample:getNetType();
     */
    @JavascriptInterface
    public String getNetType(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "WebBaseJavascript.getNetType:" + param);
        }

        // netEnv is read with the application context, so this works even before setActivity.
        final JsResultBuilder result = new JsResultBuilder();
        result.put("netEnv", NetworkUtils.getCurrentNetEnv(MelneTroApplication.getAppContext()));

        return result.buildResult(true);
    }

    /**
     * call	showMessage	显示toast
     *
     * @param param	{"method":"showMessage","params":{"eventType":"eventType","message":"message"}}
     */
    @JavascriptInterface
    public String showMessage(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "showMessage:" + param);
        }

        // A null, empty or unparsable argument yields no message, which skips the toast and
        // reports fail.
        final JsParams params = new JsParams(param);
        final String message = params.getString("message");

        boolean isSuccess = false;
        if (!TextUtils.isEmpty(message)) {
            isSuccess = true;
        }

        if (isSuccess) {
            ToastUtils.showToast(message);
        }
        final JsResultBuilder result = new JsResultBuilder();

        return result.buildResult(isSuccess);
    }

    /**
     * @Description 适用于接口请求的错误显示，不适用于h5页面加载错误的显示
     */
    @JavascriptInterface
    public String showErrorPage(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "showErrorPage:" + param);
        }

        // JS bridge calls arrive off the main thread, so the view change is posted; success is
        // returned without waiting for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.showNetErrorView();
                }
            }
        });

        final JsResultBuilder result = new JsResultBuilder();

        return result.buildResult(true);
    }

    /**
     * @Description 关闭loading
     * @sample closeLoading
     */
    @JavascriptInterface
    public String closeLoading(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "closeLoading:" + param);
        }

        // Posted the same way as in showErrorPage; a null mBrowserView makes the posted task a
        // no-op while the page still gets success.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.dismissLoadingView();
                }
            }
        });

        final JsResultBuilder result = new JsResultBuilder();

        return result.buildResult(true);
    }


    /**
     * call appNeedUpdate
     * 应用需要更新了，打开设置页
     */
    @JavascriptInterface
    public String appNeedUpdate(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "appNeedUpdate:" + param);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no activity set, nothing opens but the page still gets success.
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, SettingsActivity.class);
                    ActivityUtils.startActivitySafely(mActivity, intent);
                    ActivityUtils.setPendingTransitionLeftRight();
                }
            }
        });

        return new JsResultBuilder().buildResult(true);
    }

    /**
     * call onPageLoadSuccess
     * h5加载页面成功
     */
    @JavascriptInterface
    public String onPageLoadSuccess(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "onCoverSuccess:" + param);
        }

        // Pure acknowledgement: nothing is recorded beyond the debug log, and the page always gets
        // success.
        return new JsResultBuilder().buildResult(true);
    }

    /**
     * call	loadDataSuccess
     * h5页面数据加载成功
     */
    @JavascriptInterface
    public String loadDataSuccess(String param) {
        if (DEBUG) {
            LogUtils.i(LOGTAG, "loadDataSuccess:" + param);
        }

        return new JsResultBuilder().buildResult(true);
    }

    /**
     * call openScheme	打开scheme
     *
     * @param url (1) 第三方应用的scheme url；
     *            (2) 应用内的miaodu scheme
     * @sample openScheme(String url)
     */
    @JavascriptInterface
    public String openScheme(final String url) {
        // Calls that OnSingleTapUtils does not report as a single tap get fail and are neither
        // logged nor routed.
        if (!OnSingleTapUtils.isSingleTap()) {
            return new JsResultBuilder().buildResult(false);
        }

        if (DEBUG) {
            LogUtils.i(LOGTAG, "openScheme:" + url);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing and routing run on the UI thread; the string is parsed as given and
                // routed with the current activity.
                final Uri uri = Uri.parse(url);
                SchemeRouter.route(mActivity, uri);
            }
        });

        return new JsResultBuilder().buildResult(true);
    }

    /**
     * call	updateTitleBar	刷新ActionBar
     * @param param:
     * 	#actionMode:actionbar滚动的方式
     * 	#menus：[]{
     * 		+1)text：按钮上显示的文本
     * 		+2)callBack：点击后执行的callback
     * 	}
     *
     */
    @JavascriptInterface
    public String updateTitleBar(String param) {
        // Needs an argument string and both the activity and the browser view; otherwise the bar
        // is left as is and fail is returned.
        if (TextUtils.isEmpty(param) || mActivity == null || mBrowserView == null) {
            return new JsResultBuilder().buildResult(false);
        }

        // The bridge is created once on first use and reused, so it stays bound to the activity
        // and view set at that time.
        if (mActionBarAbility == null) {
            mActionBarAbility = new ActionBarBridge(mActivity, mBrowserView);
        }

        final JsParams params = new JsParams(param);

        final ActionBarBridge.ActionBarConfig actionBarConfig = new ActionBarBridge.ActionBarConfig();
        // Every call shows the bar; title, actionMode and scrollParams come straight from the
        // page, with absent keys giving their opt defaults.
        actionBarConfig.visible = true;
        actionBarConfig.title = params.getString("title");
        actionBarConfig.scrollMode = params.getString("actionMode");
        actionBarConfig.scrollConfig = params.getJSONObject("scrollParams");

        final JSONArray menusArray = params.getJSONArray("menus");
        // A missing menus array counts as zero entries, and then menus is left unset on the config
        // rather than set to an empty list.
        int len = (menusArray == null) ? 0 : menusArray.length();
        if (len > 0) {
            List<ActionBarBridge.MenuEntry> menus = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                final ActionBarBridge.MenuEntry cur = new ActionBarBridge.MenuEntry();
                final JSONObject menuJson = menusArray.optJSONObject(i);
                cur.text = menuJson.optString("text");
                cur.callBack = menuJson.optString("callBack");
                menus.add(cur);
            }
            actionBarConfig.menus = menus;
        }

        // The config is fully built before posting, so the UI task only reads the finished object.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActionBarAbility.applyActionBarConfig(actionBarConfig);
            }
        });

        return new JsResultBuilder().buildResult(true);
    }
    /**
     * call	shareContent	分享内容到第三方
     * @param param{"title" : "标题","content":"内容","image" : "图片url","url" : "分享的跳转url","from":"分享来源,格式为JSON",}
     *
     */
    @JavascriptInterface
    public String shareContent(final String param) {
        // Only an activity that is finishing causes fail; a null activity still goes on to build
        // the share.
        if (mActivity != null && mActivity.isFinishing()) {
            return new JsResultBuilder().buildResult(false);
        }

        final JsParams params = new JsParams(param);
        //标题
        final String title = params.getString("title");
        //txt 内容
        final String txt = params.getString("content");
        //图片
        final String imageUrl = params.getString("image");
        //链接
        final String url = params.getString("url");

        final JSONObject fromObject = params.getJSONObject("from");
        // The defaults apply only when from is absent; a from object without type or id gives
        // empty strings, not "h5".
        String fromType = "h5";
        String fromId = "";
        if (fromObject != null) {
            fromType = fromObject.optString("type");
            fromId = fromObject.optString("id");
        }

        //分享的UT信息
        final ShareUTInfo shareUTInfo = new ShareUTInfo();
        // From {"type":"book","id":"42"} the tracking info gets page h5, data type book and id 42.
        shareUTInfo.setPage("h5").setDataType(fromType).setId(fromId);

        final ShareController shareController = new ShareController(mActivity);
        //分享的跳转url，内容，title，图片
        shareController.setShareInfo(shareUTInfo).withTargetUrl(url).withContent(txt).withMediaTitle(title)
                .withMediaDesc(txt).withImageUrl(imageUrl);
        // Unlike the view methods, this runs directly on the calling bridge thread rather than
        // being posted, and success is returned once share() returns.
        shareController.share();

        return new JsResultBuilder().buildResult(true);
    }

    /**
     * call copy2Clipboard	复制内容到剪切板
     * {"content":"内容"}
     */
    @JavascriptInterface
    public String copy2Clipboard(String param) {
        final JsParams params = new JsParams(param);
        // Empty or missing content skips both the copy and the toast and reports fail.
        final String content = params.getString("content");

        boolean isSuccess = false;
        if (!TextUtils.isEmpty(content)) {
            isSuccess = true;
        }

        if (isSuccess) {
            // The clipboard uses the application context, while the toast text is read through
            // mActivity.
            final ClipboardManagerCompat clipboard = ClipboardManagerCompat.newInstance(BaseApplication.getAppContext());
            clipboard.setText(content);
            ToastUtils.showToast(mActivity.getString(R.string.copy_content));
        }

        final JsResultBuilder result = new JsResultBuilder();

        return result.buildResult(isSuccess);
    }

    /**
     * call registerPageLifecycleCallbacks	h5页面层级回调到native进行统计
     * @param param;
     * 	+1)actionOnCreate：onCreate中处理的动作
     * 	+2)pageCallback：每次操作页面生命周期回调js
     * 	+3)nativeLifeCycleCallback：页面层级回调到native页面
     */
    @JavascriptInterface
    public String registerPageLifecycleCallbacks(String param) {
        // The parsed arguments are handed to the view for its lifecycle callbacks; without a view
        // they are dropped, yet success is still returned.
        if (mBrowserView != null) {
            final JsParams params = new JsParams(param);
            mBrowserView.setJsArguments(params);
        }

        return new JsResultBuilder().buildResult(true);
    }

    /**
     * call getCommonParams	n端常用参数统一获取
     * @sample getCommonParams();
     */
    @JavascriptInterface
    public String getCommonParams (String param) {

        final JsResultBuilder result = new JsResultBuilder();
        // Common network parameters are exposed only when the view reports a local URL; otherwise
        // the page gets just _result success.
        if (mBrowserView != null && mBrowserView.isLocalUrl()) {
            result.putAll(NetworkParams.getInstance().getParams(false));
        }

        return result.buildResult(true);
    }

    /**
     * call replyBookComment 评论详情页选中回复对象（comment area）；只有评论详情页处理，其他页面返回失败
     */
    @JavascriptInterface
    public String replyBookComment(String param) {
        // Always fail here; subclasses override this to handle the reply.
        return new JsResultBuilder().buildResult(false);
    }


    /**
     * Created lazily by updateTitleBar and reused by later calls; protected so subclasses reach
     * the same bridge.
     */
    protected ActionBarBridge mActionBarAbility;

    private void runOnUiThread(Runnable r) {
        Utility.runOnUiThread(r);
    }

    /**
     * Hook for subclasses; the base version does nothing and returns false.
     */
    protected boolean handleNeedLogin(JSONObject params){
        return false;
    }
}
