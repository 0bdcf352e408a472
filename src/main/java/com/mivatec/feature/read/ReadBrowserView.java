/*
 * Renders one chapter of the reader in a WebView loaded from a bundled HTML page. It exposes an
 * "app" JavaScript bridge that the page calls for chapter text, display settings and sharing.
 * updateChapter reloads the content only when a different chapter object arrives, then rebuilds
 * the footer; the footer with its collect and share actions is shown only for phrase-mode
 * chapters. Settings events from the event bus are passed on to page scripts, and scroll events
 * drive a bottom guide that appears once the reader reaches the end of a non-phrase chapter.
 * setBookInfo and updateChapter must be called before the bridge, footer or share paths read
 * bookInfo and chapter.
 */
package com.mivatec.feature.read;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivatec.feature.bean.BookInfo;
import com.mivatec.feature.bean.ChapterInfo;
import com.mivatec.feature.book.BookCollector;
import com.mivatec.feature.book.BookCollector.CollectCallback;
import com.mivatec.feature.read.settings.ReadSettings;
import com.mivatec.feature.read.view.BottomGuideView;
import com.mivatec.feature.read.view.ReadFooterView;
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
 * 阅读页BrowserView
 */
public class ReadBrowserView extends BrowserView implements ReadActionListener, ReadFooterView.ReadFooterListener,
        ScrollChangedListener {
    private Context mContext;
    private BookInfo bookInfo;
    private ChapterInfo chapter;
    private ReadFooterView footerView;
    private GestureDetector mGestureDetector;
    private InterceptClickListener interceptListener;
    private BottomGuideView guideView;
    /**
     * mChecked records whether the guide decision has been made for the current chapter, and
     * guideChecked holds that decision; hideGuide resets both.
     */
    private boolean mChecked;
    private boolean guideChecked;

    public ReadBrowserView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Registers the bridge under the name "app", so page scripts reach the WebJavascriptObject
        // methods as app.getContent() and the like.
        addJavascriptInterface(new WebJavascriptObject(), "app");
        setLongClickDisabled(true);
        // The WebView and this container both get the saved reader background color.
        int bgColor = ReadSettings.getInstance(context).getBackgroundColor();
        getWebView().setBackgroundColor(bgColor);
        getWebView().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getWebView().getSettings().setAppCacheEnabled(true);
        setBackgroundColor(bgColor);
        // Only confirmed single taps are handled, and each is passed to the intercept listener
        // when one is set.
        mGestureDetector = new GestureDetector(null, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return interceptListener != null && interceptListener.onSingleTapIntercepted();
            }
        });
        // Events are fed to the gesture detector only while an intercept listener is set; with
        // none, this returns false without calling the detector.
        setOnTouchEventDispatchListener(new TouchEventDispatchListener() {
            @Override
            public boolean interceptTouchEvent(BaseWebView webView, MotionEvent event) {
                return interceptListener != null && mGestureDetector.onTouchEvent(event);
            }
        });
        // This registration is undone in onDestroy; if that call is skipped, the view stays
        // registered with the event bus.
        EventBusWrapper.register(this);
    }

    public void setInterceptClickListener(InterceptClickListener interceptClickListener) {
        this.interceptListener = interceptClickListener;
    }

    public void setBookInfo(BookInfo info) {
        this.bookInfo = info;
    }

    public void updateChapter(ChapterInfo chapterInfo) {
        // A null chapter is only logged, and the current chapter stays in place.
        if (chapterInfo == null) {
            LogUtils.e("ReadBrowserView", "updateChapter info empty");
        } else if (chapter != chapterInfo) {
            chapter = chapterInfo;
            loadContent();
        }
        updateFooter();
    }

    @Override
    public void recycle() {

    }

    @Override
    public void onDestroy() {
        EventBusWrapper.unregister(this);
    }

    public void loadContent() {
        clearContent();
        // Phrase-mode chapters load phrase.html and all others load reader.html; both branches
        // first jump the scroll back to the top.
        if (chapter.isPhraseMode()) {
            getWebView().scrollTo(0, 0);
            // An upward fling with y velocity -10000 follows the jump, so any further motion heads
            // toward the top, where the view already is.
            getWebView().flingScroll(0, -10000);
            getWebView().loadUrl("file:///android_asset/preset/phrase.html");
        } else {
            getWebView().scrollTo(0, 0);
            getWebView().flingScroll(0, -10000);
            getWebView().loadUrl("file:///android_asset/preset/reader.html");
        }
    }

    private void clearContent() {
        // Empties the current page body through a script before loadContent asks for the new page.
        loadJavascript("javascript:(function clear(){document.body.innerText=''})()");
    }

    private void updateFooter() {
        if (chapter.isPhraseMode()) {
            if (footerView == null) {
                footerView = new ReadFooterView(mContext);
                // The footer's top is placed 110 dp above the bottom of the screen; for example,
                // on a 1920 px screen where 110 dp converts to 330 px, it sits at y 1590.
                int dy = Utility.getScreenHeight(mContext) - Utility.dip2px(mContext, 110.0F);
                footerView.setY(dy);
                footerView.setClickListener(this);
            }
            // indexOfChild stops the same footer from being added twice when updateFooter runs
            // again for another phrase chapter.
            if (indexOfChild(footerView) < 0) {
                addView(footerView);
            }
            footerView.setNightMode(ReadSettings.getInstance(mContext).isNightMode());
            footerView.setCollected(chapter.isCollected());
        } else if (footerView != null) {
            // For non-phrase chapters the footer is detached but kept, so it is reused if a phrase
            // chapter comes back.
            removeView(footerView);
        }
    }

    @Override
    public void onChapterChanged() {
        // Refreshes only the collected state of an existing phrase footer, then clears the guide
        // state so the new chapter is checked afresh.
        if (footerView != null && chapter != null && chapter.isPhraseMode()) {
            footerView.setCollected(chapter.isCollected());
        }
        hideGuide();
    }

    @Override
    public void shareMotto() {
        // Builds the share payload from the book and the whole chapter text, then opens the share
        // screen; both bookInfo and chapter must already be set.
        ShareImageInfo info = new ShareImageInfo();
        info.setID(bookInfo.getBookID());
        info.setCid(chapter.getCid());
        info.setPage("read");
        // TYPE_GOLD shares the whole chapter content, while shareText uses TYPE_TEXT for a text
        // selection.
        info.setType(ShareImageInfo.TYPE_GOLD);
        info.setBookName(bookInfo.getBookName());
        info.setAuthor(bookInfo.getAuthorName());
        info.setJumpUrl(bookInfo.getShareUrl());
        info.setIntroduction(bookInfo.getIntroduction());
        info.setContent(chapter.getContent());
        info.setCoverUrl(bookInfo.getCoverUrl());
        info.setNight(ReadSettings.getInstance(mContext).isNightMode());
        info.setBigIcon(false);
        ShareContentActivity.start(mContext, info);
        UTRecordApi.record("page_read", "readingpage_motto_collection");
    }

    private void shareText(String text) {
        // Builds the same payload as shareMotto, but with the selected text as content and no
        // statistics event; it is reached only through the bridge's UI-thread post.
        ShareImageInfo info = new ShareImageInfo();
        info.setType(ShareImageInfo.TYPE_TEXT);
        info.setID(bookInfo.getBookID());
        info.setCid(chapter.getCid());
        info.setPage("read");
        info.setBookName(bookInfo.getBookName());
        info.setAuthor(bookInfo.getAuthorName());
        info.setJumpUrl(bookInfo.getShareUrl());
        info.setIntroduction(bookInfo.getIntroduction());
        info.setCoverUrl(bookInfo.getCoverUrl());
        info.setContent(text);
        info.setNight(ReadSettings.getInstance(mContext).isNightMode());
        info.setBigIcon(false);
        ShareContentActivity.start(mContext, info);
    }

    @Override
    public void collectMotto() {
        BookCollector collector = new BookCollector(mContext);
        // The callback flips the local collected flag and the footer only when the collector
        // reports success; on failure both stay as they were.
        CollectCallback callback = new CollectCallback() {
            @Override
            public void onCollected(boolean success) {
                if (success) {
                    chapter.setCollected(!chapter.isCollected());
                    footerView.setCollected(chapter.isCollected());
                }
            }
        };
        // The current flag picks the action: a chapter already collected is removed, and any other
        // is added.
        if (chapter.isCollected()) {
            collector.removeCollect(bookInfo.getBookID(), chapter.getCid(), callback);
        } else {
            collector.addCollect(bookInfo.getBookID(), chapter.getCid(), callback);
        }
        UTRecordApi.record("page_read", "readingpage_motto_collection");
    }

    @Override
    public void loadScript() {
        // Injects the shared page script from JsScriptProvider into the loaded page.
        loadJavascript(JsScriptProvider.getPageScript());
    }

    /**
     * 阅读设置变化通知（字体大小、夜间模式）
     */
    @Subscribe
    public void onEventMainThread(ReadSettingEvent event) {
        if (event.isFontSizeChanged()) {
            // The new font size is passed to the page's changeFontSize as a string.
            loadJavascript("changeFontSize", String.valueOf(event.getFontSize()));
        }
        if (event.isNightModeChanged()) {
            // The footer is rebuilt only when a chapter exists, because updateFooter reads that
            // chapter's mode.
            if (chapter != null) {
                updateFooter();
            }
            // The background codes are 2 for night and 1 for day, the same codes getConfig reports
            // as themeMode.
            loadJavascript("changeBgColor", String.valueOf(event.isNightMode() ? 2 : 1));
        }
    }

    @Override
    protected void onPageFinished(BaseWebView view, String url) {
        super.onPageFinished(view, url);
        // The scroll listener that drives the guide is attached only while the guide has not yet
        // been shown; once it has, later page loads skip attaching it.
        if (!BottomGuideView.isGuideShown()) {
            setOnScrollChangedListener(this);
        }
    }

    private void hideGuide() {
        // Clearing both flags makes shouldShowGuide decide again on the next scroll.
        showGuide(false);
        mChecked = false;
        guideChecked = false;
    }

    public boolean shouldShowGuide() {
        // Once the decision is made, the stored answer is reused until hideGuide resets it.
        if (mChecked) {
            return guideChecked;
        }
        // Only non-phrase chapters without a copywriter block are eligible. Any other chapter
        // leaves mChecked false, so it is checked again on every call and returns false, since
        // guideChecked is still at its reset value.
        if (chapter != null && !chapter.isPhraseMode() && !chapter.hasCopywriter()) {
            guideChecked = !BottomGuideView.isGuideShown();
            mChecked = true;
        }
        return guideChecked;
    }

    public void showGuide(boolean shown) {
        if (shown) {
            // The guide view is created on its first show, wired to the intercept listener set at
            // that moment, and reused after that.
            if (guideView == null) {
                guideView = new BottomGuideView(getContext());
                guideView.setListener(interceptListener);
                addView(guideView);
            }
            // The content height is refreshed from this view's current height on every show.
            guideView.setContentHeight(getHeight());
            guideView.show();
        } else if (guideView != null) {
            guideView.hide();
        }
    }

    private boolean isAtBottom() {
        WebView webView = getWebView();
        // The content height is unscaled, so it is multiplied by the scale before comparing. The
        // bottom counts as reached within 10 px; for example, content 1000 at scale 2 gives 2000,
        // and scrollY 1195 plus a height of 800 gives 1995, which is inside the range.
        float totalHeight = webView.getContentHeight() * webView.getScale();
        int webViewHeight = webView.getHeight();
        int start = webView.getScrollY();
        return Math.abs(totalHeight - (start + webViewHeight)) <= 10;
    }


    public class WebJavascriptObject extends WebBaseJavascriptObject {
        @JavascriptInterface
        public String shareWebText(String jsonString) {
            // Called on a JavaScript binder thread, so sharing is posted to the UI thread. An
            // empty content is not posted and returns failure to the page.
            JsParams jsonObject = new JsParams(jsonString);
            final String content = jsonObject.getString("content");
            boolean success = !TextUtils.isEmpty(content);
            if (success) {
                ReadBrowserView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        shareText(content);
                    }
                });
            }
            JsResultBuilder json = new JsResultBuilder();
            return json.buildResult(success);
        }

        @JavascriptInterface
        public String getContent() {
            // Returns the current chapter's title, subtitle and content as JSON. copywriter and
            // declaration are added only for non-phrase chapters that have a copywriter, and each
            // only when the book's text is non-empty.
            JSONObject json = new JSONObject();
            try {
                json.put("title", chapter.getTitle());
                json.put("subtitle", chapter.getSubtitle());
                json.put("content", chapter.getContent());
                if (!chapter.isPhraseMode() && chapter.hasCopywriter()) {
                    if (!TextUtils.isEmpty(bookInfo.getCopywriter())) {
                        json.put("copywriter", bookInfo.getCopywriter());
                    }
                    if (!TextUtils.isEmpty(bookInfo.getDeclaration())) {
                        json.put("declaration", bookInfo.getDeclaration());
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only printed, and the object built so far is still returned.
                e.printStackTrace();
            }
            return json.toString();
        }

        @JavascriptInterface
        public String getConfig() {
            // Gives the page the settings it needs: themeMode 2 for night and 1 for day, plus the
            // saved font size.
            ReadSettings settings = ReadSettings.getInstance(ReadBrowserView.this.getContext());
            boolean nightMode = settings.isNightMode();
            int fontSize = settings.getFontSize();
            JSONObject json = new JSONObject();
            try {
                json.put("themeMode", nightMode ? 2 : 1);
                json.put("fontSize", fontSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Implemented by the host to claim single taps on the page; showGuide also passes the same
     * listener to the guide view.
     */
    public interface InterceptClickListener {
        boolean onSingleTapIntercepted();

        void onDismissRequested();
    }

    @Override
    public void onScrollChanged(BaseWebView webView, int left, int top, int oldLeft, int oldTop) {
        // Every scroll decides again: the guide is shown at the bottom when allowed, and any other
        // position hides it.
        if (isAtBottom() && shouldShowGuide()) {
            showGuide(true);
        } else {
            showGuide(false);
        }
    }
}
