/*
 * Shows one chapter of a book in a web view and loads one of two bundled HTML pages depending on
 * whether the chapter is free. It answers that page's JavaScript calls for chapter content, reader
 * config and text sharing. Callers set the listener and book data first, then call updateChapter,
 * which stores the chapter, reloads the page and adds or removes the bottom collect/share bar. The
 * view registers on the event bus when built, unregisters in onDestroy, and reacts to font-size
 * and night-mode events. Subclasses turn on bottom-of-page tracking through needsScrollCheckState,
 * onReachBottom and onLeaveBottom.
 */
package com.mivatec.feature.read;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.BookResult;
import com.mivatec.feature.bean.ChapterInfo;
import com.mivatec.feature.book.CollectHelper;
import com.mivatec.feature.read.event.ReadSettingEvent;
import com.mivatec.feature.read.event.ReadStateChange;
import com.mivatec.feature.read.setting.ReaderSettings;
import com.mivatec.feature.read.view.GoldButtonView;
import com.mivatec.feature.share.ShareContentActivity;
import com.mivatec.feature.share.bean.ShareImageInfo;
import com.melnetro.android.core.browser.BrowserView;
import com.melnetro.android.core.browser.js.JsParams;
import com.melnetro.android.core.browser.js.JsResultBuilder;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.JsScriptProvider;
import com.melnetro.android.core.browser.webkit.ScrollChangedListener;
import com.melnetro.android.core.browser.webkit.TouchEventDispatchListener;
import com.melnetro.android.core.log.statistics.api.UTRecordApi;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.event.Subscribe;
import com.melnetro.android.utils.event.api.EventBusWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：ReadBrowserBaseView
 * 类描述：阅读页浏览器基类
 */
public class ReadBrowserBaseView extends BrowserView implements ReadPageCallback, GoldButtonView.Listener, ScrollChangedListener {

    /**
     * Context given at construction; used to build the bottom bar, read reader settings and start
     * the share screen.
     */
    protected Context mContext;

    /**
     * Receives single taps; while it is null, touch events are never passed to the gesture
     * detector.
     */
    protected ReadPageActionListener pageActionListener;

    /*阅读页面的手势探测对象*/
    protected GestureDetector mGestureDetector;

    /*书籍信息*/
    protected BookInfo mBookInfo;

    /*当前展示章节信息*/
    protected ChapterInfo chapter;

    /*原始书籍数据*/
    protected BookResult bookData;

    /*阅读页面的底部操作栏*/
    private GoldButtonView bottomBar;

    /**
     * Reset from needsScrollCheckState on each updateChapter; when true, onPageFinished attaches
     * this view as the scroll listener and schedules a bottom check.
     */
    private boolean needsScrollCheck;
    /**
     * Remembers whether the last check found the page at the bottom, so onReachBottom and
     * onLeaveBottom fire once per change of state and not on every scroll event.
     */
    private boolean reachedBottom;
    /**
     * Distance from the bottom, set from 220 dp in init, within which isAtBottom reports true.
     */
    private int scrollThreshold;

    public ReadBrowserBaseView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Exposes WebJavascriptObject to page scripts under the name app, so the loaded pages can
        // call shareWebText, getContent and getConfig.
        addJavascriptInterface(new WebJavascriptObject(), "app");
        setLongClickDisabled(true);

        ReaderSettings settings = ReaderSettings.getInstance(context);
        int colorId = settings.getBackgroundColor();

        // The web view here and this container below both take the reader's saved background
        // colour.
        getWebView().setBackgroundColor(colorId);
        getWebView().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getWebView().getSettings().setAppCacheEnabled(true);

        setBackgroundColor(colorId);

        /*使用SimpleOnGestureListener，只监听单击事件*/
        mGestureDetector = new GestureDetector(null, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The listener's return value decides whether the confirmed tap counts as
                // consumed.
                if (pageActionListener != null) {
                    return pageActionListener.onPageTap();
                }
                return false;
            }

        });

        /*设置触摸事件分发监听器，有页面操作监听器时交给手势探测处理*/
        setOnTouchEventDispatchListener(new TouchEventDispatchListener() {
            @Override
            public boolean interceptTouchEvent(BaseWebView webView, MotionEvent ev) {
                // Returns whatever the detector reports as handled; with no listener set, touches
                // are never intercepted and go straight to the web view.
                if (pageActionListener != null) {
                    return mGestureDetector.onTouchEvent(ev);
                }
                return false;
            }
        });


        // Needed for the two onEventMainThread handlers; balanced by the unregister in onDestroy.
        EventBusWrapper.register(this);

        scrollThreshold = Utility.dip2px(context, 220.0F);
    }

    public void setReadPageActionListener(ReadPageActionListener listener) {
        pageActionListener = listener;
    }

    /**
     * Keeps both the raw result and its BookInfo; sharing, collecting and getContent read
     * mBookInfo, so this must be called before any of them run.
     */
    public void setBookInfo(BookResult bookData) {
        mBookInfo = bookData.getBookInfo();
        this.bookData = bookData;
    }

    /**
     * 章节页面更新入口
     *
     * @param info 章节信息
     */
    public void updateChapter(ChapterInfo info) {
        // A null chapter is only logged; updateBottomBar below tolerates a chapter that was never
        // set.
        if (info == null) {//当章节信息为空时
            LogUtils.e("ReadBrowserView", "updateChapter info empty");

        } else if (chapter != info) {//更新数据和URL
            // Reloads only when a different object arrives; passing the same instance again
            // refreshes the bottom bar without reloading the page.
            chapter = info;
            loadChapterPage();
        }
        updateBottomBar();

        // Re-evaluated on every call, null chapter included, so the next onPageFinished uses the
        // subclass's current answer.
        needsScrollCheck = needsScrollCheckState();
    }

    @Override
    public void recycle() {

    }

    @Override
    public void onDestroy() {
        EventBusWrapper.unregister(this);
    }

    /**
     * 加载章节内容页
     */
    @CallSuper
    public void loadChapterPage() {
        /*清除已显示的文本，防止以前的页面数据污染*/
        clearPageText();

        // Free chapters get phrase.html, all others reader.html; in both cases the page reads its
        // text back through getContent.
        if (chapter.isFree()) {
            //停留在第一节
            getWebView().scrollTo(0, 0);
            getWebView().flingScroll(0, -10000);
            getWebView().loadUrl("file:///android_asset/preset/phrase.html");
        } else {
            //停留在第一节
            getWebView().scrollTo(0, 0);
            getWebView().flingScroll(0, -10000);
            getWebView().loadUrl("file:///android_asset/preset/reader.html");
        }
    }

    /**
     * 清除已显示的文本，防止以前的页面数据污染
     */
    private void clearPageText() {
        String js = "javascript:(function clear(){document.body.innerText=''})()";
        loadJavascript(js);
    }

    /**
     * 底部操作栏数据刷新
     */
    private void updateBottomBar() {
        if (chapter != null && chapter.isFree()) {//免费章节支持收藏功能
            // The bar is created once and reused; it stays attached only while the current chapter
            // is free.
            if (bottomBar == null) {
                bottomBar = new GoldButtonView(mContext);
                // Places the bar 110 dp above the screen height; for example, if 110 dp converts
                // to 330 px on a 1920 px screen, Y becomes 1590.
                int topMargin = Utility.getScreenHeight(mContext) - Utility.dip2px(mContext, 110.0F);
                bottomBar.setY(topMargin);
                bottomBar.setClickListener(this);
            }
            // Checked before adding so repeated updateChapter calls never attach the same bar
            // twice.
            if (indexOfChild(bottomBar) < 0) {
                addView(bottomBar);
            }
            // Theme and collected flag are reapplied on every call, which also serves the
            // night-mode event that calls this method.
            bottomBar.applyTheme(ReaderSettings.getInstance(mContext).isNightMode());
            bottomBar.setCollected(chapter.isCollected());

        } else {
            if (bottomBar != null) {
                removeView(bottomBar);
            }
        }
    }

    @Override
    public void refreshCollectState() {
        // Only syncs a bar that exists for a free chapter; the flag itself comes from the
        // ChapterInfo, which ReadDataManager.applyCollectInfo fills from the server's tag ids.
        if (bottomBar != null && chapter != null && chapter.isFree()) {
            bottomBar.setCollected(chapter.isCollected());
        }
    }

    /**
     * 底部操作栏-分享被点击
     */
    @Override
    public void onShareClick() {
        // Shares the whole chapter content as a gold-type card with the book's metadata and theme,
        // then records the share in statistics.
        ShareImageInfo shareInfo = new ShareImageInfo();
        shareInfo.setID(mBookInfo.getBookID());
        shareInfo.setCid(chapter.getCid());
        shareInfo.setPage("read");
        shareInfo.setType(ShareImageInfo.TYPE_GOLD);
        shareInfo.setBookName(mBookInfo.getBookName());
        shareInfo.setAuthor(mBookInfo.getAuthorName());
        shareInfo.setJumpUrl(mBookInfo.getShareUrl());
        shareInfo.setIntroduction(mBookInfo.getIntroduction());

        shareInfo.setContent(chapter.getContent());
        shareInfo.setCoverUrl(mBookInfo.getCoverUrl());
        shareInfo.setNight(ReaderSettings.getInstance(mContext).isNightMode());
        shareInfo.setBigIcon(false);
        ShareContentActivity.start(mContext, shareInfo);

        UTRecordApi.record("page_read", "readingpage_motto_share");
    }

    /**
     * 分享选中的文字
     *
     * @param text 分享内容
     */
    private void shareText(String text) {
        // Runs on the UI thread through the post in shareWebText; requires mBookInfo and chapter
        // to be set.
        ShareImageInfo shareInfo = new ShareImageInfo();
        shareInfo.setType(ShareImageInfo.TYPE_TEXT);
        shareInfo.setID(mBookInfo.getBookID());
        shareInfo.setCid(chapter.getCid());
        // TYPE_TEXT marks a shared text selection; onShareClick uses TYPE_GOLD with the whole
        // chapter content.
        shareInfo.setPage("read");
        shareInfo.setBookName(mBookInfo.getBookName());
        shareInfo.setAuthor(mBookInfo.getAuthorName());
        shareInfo.setJumpUrl(mBookInfo.getShareUrl());
        shareInfo.setIntroduction(mBookInfo.getIntroduction());
        shareInfo.setCoverUrl(mBookInfo.getCoverUrl());
        shareInfo.setContent(text);
        shareInfo.setNight(ReaderSettings.getInstance(mContext).isNightMode());

        shareInfo.setBigIcon(false);
        ShareContentActivity.start(mContext, shareInfo);
    }

    /**
     * 底部操作栏-收藏被点击
     */
    @Override
    public void onCollectClick() {
        CollectHelper helper = new CollectHelper(mContext);
        // The chapter is captured so a reply arriving after the user moves on still updates the
        // chapter it was sent for; the bar changes only if that chapter is still shown.
        final ChapterInfo target = chapter;
        // Target state is the inverse of the current flag and is applied only when the helper
        // reports success; on failure nothing changes.
        final boolean collect = !chapter.isCollected();
        CollectHelper.Callback callback = new CollectHelper.Callback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    target.setCollected(collect);
                    if (chapter == target) {
                        bottomBar.setCollected(collect);
                    }
                }
            }
        };
        if (chapter.isCollected()) {//当前已收藏，再次操作则为取消收藏
            helper.removeBookCollectByType(mBookInfo.getBookID(), chapter.getCid(), callback);
        } else {
            helper.addBookCollectByType(mBookInfo.getBookID(), chapter.getCid(), callback);
        }
        // Recorded on every click, whatever the request's result.
        UTRecordApi.record("page_read", "readingpage_motto_collection");
    }

    @Override
    public void loadPageScript() {
        loadJavascript(JsScriptProvider.getPageScript());
    }

    @Subscribe
    public void onEventMainThread(ReadStateChange event) {
        // Delegates to handleChapterEvent, an empty hook that subclasses override.
        handleChapterEvent(event);
    }

    protected void handleChapterEvent(ReadStateChange event) {

    }

    @Subscribe
    public void onEventMainThread(ReadSettingEvent event) {
        if (event.isTextSizeChanged()) {
            // Passes the new size level as a string argument to the page's changeFontSize
            // function.
            loadJavascript("changeFontSize", String.valueOf(event.getTextSizeLevel()));
        }
        if (event.isNightModeChanged()) {
            // Rebuilds the bar's theme before the subclass hook and the page colour change.
            updateBottomBar();
            applyNightMode(event.isNightMode());
            // Night maps to 2 and day to 1, the same codes getConfig returns as themeMode.
            loadJavascript("changeBgColor", String.valueOf(event.isNightMode() ? 2 : 1));
        }
    }

    protected void applyNightMode(boolean isNightMode) {
    }

    @Override
    protected void onPageFinished(BaseWebView view, String url) {
        super.onPageFinished(view, url);
        // Scroll tracking is wired only when needsScrollCheck was true at the last updateChapter.
        if (needsScrollCheck) {
            setOnScrollChangedListener(this);
            // 延迟后检查页面是否已在底部
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A short page can fit inside the threshold without ever scrolling, so the
                    // position is checked once after 688 ms; setting reachedBottom stops the first
                    // scroll event from reporting the bottom again.
                    if (isAtBottom()) {
                        onReachBottom();
                        reachedBottom = true;
                    }
                }
            }, 688L);
        }
    }

    /**
     * 浏览器Js对象
     */
    public class WebJavascriptObject extends WebBaseJavascriptObject {

        /**
         * 分享webview中文本
         *
         * @param data JS传入参数,{"content":""}
         * @return JS返回参数,operation状态标志
         */
        @JavascriptInterface
        public String shareWebText(String data) {
            // Parses the JSON argument; a missing or empty content returns a failure result and
            // shares nothing.
            JsParams params = new JsParams(data);
            final String content = params.getString("content");
            boolean result = !TextUtils.isEmpty(content);
            /*JS接口不在UI线程调用，分享操作需post到UI线程处理*/
            if (result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        shareText(content);
                    }
                });
            }
            return new JsResultBuilder().buildResult(result);
        }

        /**
         * Builds the chapter payload for the page; subtitle carries the audio URL, and copywriter
         * and declaration are added only for a non-free offline chapter and only when non-empty,
         * which in buildChapters means the last chapter's main entry.
         */
        @JavascriptInterface
        public String getContent() {
            JSONObject object = new JSONObject();
            try {
                object.put("title", chapter.getTitle());
                object.put("subtitle", chapter.getAudioUrl());
                object.put("content", chapter.getContent());
                if (!chapter.isFree() && chapter.isOffline()) {
                    if (!TextUtils.isEmpty(mBookInfo.getCopywriter())) {
                        object.put("copywriter", mBookInfo.getCopywriter());
                    }
                    if (!TextUtils.isEmpty(mBookInfo.getDeclaration())) {
                        object.put("declaration", mBookInfo.getDeclaration());
                    }
                }
            } catch (JSONException e) {
                // A JSONException is only printed; the partly filled object is still returned.
                e.printStackTrace();
            }
            return object.toString();
        }

        /**
         * Reads the settings on every call, so a reloaded page picks up changes; themeMode is 2 at
         * night and 1 by day, fontSize is the stored level.
         */
        @JavascriptInterface
        public String getConfig() {
            ReaderSettings settings = ReaderSettings.getInstance(ReadBrowserBaseView.this.getContext());
            boolean isNightMode = settings.isNightMode();
            int textSizeLevel = settings.getTextSizeLevel();

            JSONObject object = new JSONObject();
            try {
                object.put("themeMode", isNightMode ? 2 : 1);
                object.put("fontSize", textSizeLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
    }

    /**
     * 阅读页面操作回调接口
     */
    public interface ReadPageActionListener {
        /**
         * 阅读页面被点击的回掉
         *
         * @return true判断点击事件被消费，否则未被消费
         */
        boolean onPageTap();

        void onPageScrollEnd();
    }

    @Override
    public void onScrollChanged(BaseWebView webView, int currentX, int currentY, int oldX, int oldY) {
        // Calls a hook only on a change of state; for example, further scrolling inside the bottom
        // zone calls nothing after the first entry.
        boolean atBottom = isAtBottom();
        if (atBottom && reachedBottom == false) {
            onReachBottom();
            reachedBottom = true;
        } else if (atBottom == false && reachedBottom) {
            onLeaveBottom();
            reachedBottom = false;
        }
    }

    private boolean isAtBottom() {
        boolean atBottom = false;
        WebView webView = getWebView();
        int contentHeight = webView.getContentHeight();
        float scale = webView.getScale();
        // contentHeight is multiplied by the zoom scale to compare it with pixel scroll values;
        // content 1000 at scale 2 gives 2000, and with scrollY 1200 and height 600 the distance is
        // 200, within any threshold of 200 px or more.
        float h = contentHeight * scale;
        int scrollY = webView.getScrollY();
        int webViewHeight = webView.getHeight();
        // The absolute value makes positions past the content end count by the same distance as
        // positions above it.
        float distanceToBottom = Math.abs(h - (scrollY + webViewHeight));
        if (distanceToBottom <= scrollThreshold) {
            atBottom = true;
        }

        return atBottom;
    }

    protected void onReachBottom() {
    }

    /**
     * Default false keeps scroll tracking off; subclasses return true to receive onReachBottom and
     * onLeaveBottom.
     */
    protected boolean needsScrollCheckState() {
        return false;
    }

    protected void onLeaveBottom() {
    }

}
