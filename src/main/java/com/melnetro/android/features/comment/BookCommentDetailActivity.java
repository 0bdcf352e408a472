/*
 * Shows one comment's detail page in the in-app browser and adds a native reply box below it. The
 * comment data arrives through DataHolder, or from the intent as a fallback. Without both a book
 * id and a comment id the screen closes. When the page reports it has loaded, its parameters
 * decide whether the reply box appears and update the book fields. The page calls replyBookComment
 * to choose the target of a reply. Sending checks login and the network, then runs a UI, worker
 * and UI task chain around CommentApi.sendReply. After a successful reply, a script template from
 * the page inserts the reply. commentData is the mutable state every one of these paths writes and
 * the send reads.
 */
package com.melnetro.android.features.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnLoginResultListener;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.JsResultBuilder;
import com.melnetro.android.core.browser.js.JsParams;
import com.melnetro.android.core.browser.js.WebBaseJavascriptObject;
import com.melnetro.android.core.browser.webkit.BaseWebView;
import com.melnetro.android.core.browser.webkit.TouchEventDispatchListener;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.emoji.EmojiMessageInputView;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.cache.DataHolder;
import com.mivatec.feature.action.handler.ConfigSettings;

/**
 * 评论详情界面
 * 支持对评论详情的回复
 */
public class BookCommentDetailActivity extends BrowserActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Created lazily, and only when the page asks for a reply box; it stays null otherwise, which
     * is why callers check it.
     */
    private EmojiMessageInputView inputView;
    private BookCommentData commentData;
    /**
     * Transparent view added with the input while logged out, so a tap starts login instead of
     * editing; it is hidden after a successful login.
     */
    private View maskView;
    /**
     * Script template from the page, used to build the insertion script after a reply succeeds;
     * when it is empty, nothing is inserted.
     */
    private String insertReplyJs;

    public static void start(Context context, BookCommentData data) {
        // The data travels through DataHolder under this key rather than as intent extras, and
        // loadCommentData reads the same key back.
        DataHolder.put("comment_detail_data", data);

        Intent intent = new Intent(context, BookCommentDetailActivity.class);
        ActivityUtils.startActivitySafely(context, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);

        super.onCreate(savedInstanceState);

        // On invalid data no URL is loaded; the screen shows a toast and finishes.
        if (loadCommentData()) {
            loadDetailUrl();
        } else {
            showToast(getString(R.string.params_invalid));
            finish();
        }

    }

    private boolean loadCommentData() {
        BookCommentData parcel = (BookCommentData) DataHolder.get("comment_detail_data");
        if (parcel == null) {
            parcel = BookCommentData.fromIntent(getIntent());
        }

        // Both ids are required, or commentData stays null and false is returned. Forcing reply
        // type 1 makes the first hint use the root commenter's name.
        if (parcel != null && !TextUtils.isEmpty(parcel.getBookId()) && !TextUtils.isEmpty(parcel.getCommentId())) {
            commentData = parcel;
            commentData.setReplyType(1);
        }

        return commentData != null;
    }

    private void loadDetailUrl() {
        String url = CommentPageUrls.getCommentDetailUrl(commentData.getCommentId());
        loadUrl(url);
    }

    private boolean isLogin() {
        return AccountManagerHolder.getInstance().isLoggedIn();
    }

    private void requireLogin(final boolean sendReply) {
        // sendReply picks both the toast text and what runs after a successful login. Any other
        // login result does nothing, and the mask stays in place.
        showToast(getString(sendReply ? R.string.identity_verify_msg : R.string.view_need_login));

        AccountManagerHolder.getInstance().login(getApplication(), null, new OnLoginResultListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == OnLoginResultListener.SUCCESS) {
                    if (maskView != null) {
                        maskView.setVisibility(View.GONE);
                    }

                    if (sendReply) {
                        sendComment();// 发送回复
                    } else {
                        showReplyInput();// 展开评论框
                    }
                }
            }
        });
    }

    private void showReplyInput() {
        if (inputView == null) {
            return;
        }
        if (isLogin()) {
            if (maskView != null && maskView.isShown()) {
                maskView.setVisibility(View.GONE);
            }

            String hint;
            // Reply type 1 addresses the root commenter and any other type addresses the replied
            // user. An empty name falls back to the default hint; otherwise the name is formatted
            // into the reply_to string.
            if (commentData.getReplyType() == 1) {
                hint = StringUtils.optVal(commentData.getRootUname(), "");
            } else {
                hint = StringUtils.optVal(commentData.getReplyUname(), "");
            }

            if (TextUtils.isEmpty(hint)) {
                inputView.updateDefaultEditHintText();
            } else {
                inputView.setEmojiconEditTextHint(getString(R.string.reply_to, hint));
            }
            inputView.showKeyboard();
        } else {
            requireLogin(false);
        }
    }

    private void sendComment() {
        // The network is checked before any UI change, so on failure the typed text and keyboard
        // stay as they were.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }

        final String title = getString(R.string.sending);
        // The three tasks run in order. The last one treats its data as the ResultInfo returned by
        // the worker task.
        getTaskManager()
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object data) {
                        if (inputView != null) {
                            inputView.hideEmojiOrKeyboard();
                        }
                        showLoadingDialog(title);
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object data) {
                        // Sends whatever commentData holds at this point: the page-supplied target
                        // fields plus the content set by the send listener.
                        return CommentApi.sendReply(commentData);
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager manager, Object data) {
                        dismissLoadingDialog();
                        handleCommentResult((ResultInfo<BookCommentData>) data);
                        return null;
                    }
                })
                .execute();
    }

    private void handleCommentResult(ResultInfo<BookCommentData> result) {
        if (DEBUG) {
            LogUtils.i("BookCommentEditActivity",
                    "handleCommentResult: result=" + (result == null ? "null" : (result.getErrCode() + result.getErrMsg())));
        }
        // A null result or an empty message gives the generic failure toast, and success is not
        // checked, so no reply is inserted.
        if (result == null || TextUtils.isEmpty(result.getErrMsg())) {
            showToast(getString(R.string.comment_fail));
        } else {
            String errorCode = result.getErrCode();
            // For these two codes no toast is shown. Every other message is shown, including on
            // success, and the success check below runs either way.
            if (TextUtils.equals("103001", errorCode)
                    || TextUtils.equals("103002", errorCode)) {
                if (DEBUG) {
                    LogUtils.d("BookCommentEditActivity", "handleReplyResult: need login, errorCode=" + errorCode);
                }
            } else {
                showToast(result.getErrMsg());
            }

            if (result.isSuccess()) {
                onReplySuccess(result.getResult());
            }
        }
    }

    /**
     * 回复成功后清空输入框并插入回复
     */
    private void onReplySuccess(BookCommentData replyData) {
        // The input is cleared even when the result carries no reply data.
        inputView.clearEditTextMessage();
        if (replyData != null) {
            // The script is run only when the page supplied a template and the returned reply has
            // type 1.
            if (!TextUtils.isEmpty(insertReplyJs) && replyData.getType() == 1) {
                String js = replyData.buildReplyScript(insertReplyJs);
                loadJavascript(js);
                if (DEBUG) {
                    LogUtils.i("BookCommentEditActivity", "onReplySuccess() loadJavascript= " + js);
                }
            }
            replyData.notifyChanged();
        }
    }


    @Override
    protected void onPageLoadSuccess(String params) {
        super.onPageLoadSuccess(params);
        /**
         *  <code>showWriteComment</code> // 控制输入框显示
         *  <code>insertReplyJs</code> //回复成功后的执行的脚本
         *  <code>bookId</code> // 实时更新评论对象Id
         *  <code>bookName</code> // 实时更新评论对象Name
         *  <code>authorName</code> // 实时更新评论对象作者名称
         */
        JsParams reader = new JsParams(params);
        boolean showWriteComment = reader.getBoolean("showWriteComment");
        insertReplyJs = reader.getRawString("insertReplyJs");
        String bookId = reader.getString("bookId");
        String bookName = reader.getString("bookName");
        String authorName = reader.getString("authorName");
        String src = reader.getString("source");
        // Book fields are overwritten only by non-empty values, so a page that omits them keeps
        // the values passed to start.
        if (!TextUtils.isEmpty(bookId)) {
            commentData.setBookId(bookId);
        }
        if (!TextUtils.isEmpty(bookName)) {
            commentData.setBookName(bookName);
        }
        if (!TextUtils.isEmpty(authorName)) {
            commentData.setAuthorName(authorName);
        }
        if (!TextUtils.isEmpty(src)) {
            commentData.setSource(src);
        }
        // Unlike the fields above, the root ids are set from whatever the page sent.
        commentData.setRootUid(reader.getString("rootUid"));
        commentData.setRootMid(reader.getString("rootMid"));

        if (showWriteComment) {
            // createInputView does nothing when the input already exists, so repeated page loads
            // don't add a second box.
            createInputView();
        }

        View bottomView = getBottomContainer();
        if (bottomView != null) {
            bottomView.setVisibility(showWriteComment ? View.VISIBLE : View.GONE);
        }

        // The touch hook is installed only while the reply box is shown, so a tap on the page can
        // close the keyboard or emoji panel.
        getBrowserView().setOnTouchEventDispatchListener(showWriteComment ? touchListener : null);
        updateMenu();
    }

    private void createInputView() {
        if (inputView == null) {
            inputView = new EmojiMessageInputView(this);
            inputView.setOnInputViewClickListener(sendListener);
            inputView.setTextChangedListener(textChangedListener);
            // The maximum comes from remote config with a default of 500 characters, and at least
            // 2 characters are required.
            int maxLimit = ConfigSettings.getInstance().getInt("config_key_replyMaxLimit", 500);
            inputView.setMaxContentCount(maxLimit);
            inputView.setMinContentCount(2);
            addBottomView(inputView);

            // The mask is only created if the user is logged out when the input is built. It has
            // the input's default height and sends taps to login.
            if (!isLogin() && maskView == null) {
                maskView = new View(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.emoji_input_default_height));
                maskView.setLayoutParams(params);
                maskView.setBackgroundColor(Color.TRANSPARENT);
                maskView.setOnClickListener(maskClickListener);
                addBottomView(maskView);
            }
        }
    }

    private void updateMenu() {
        if (commentData.hasCommentList()) {// 可跳转到评论列表时，支持跳转
            // onPageLoadSuccess can run on every page load; this check keeps the menu from getting
            // a duplicate item with id 1.
            if (getBdActionBar().findItem(1) == null) {
                MenuItem item = new MenuItem(this, 1, getString(R.string.more_comment));
                item.setAlwaysShow(true);
                getBdActionBar().addMenuItem(item);
            }
        }
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == 1) {// to 评论列表
            // A fresh object carries only the book fields and source, so the current reply fields
            // don't reach the list screen.
            BookCommentData data = new BookCommentData();
            data.setBookId(commentData.getBookId());
            data.setBookName(commentData.getBookName());
            data.setAuthorName(commentData.getAuthorName());
            data.setSource(commentData.getSource());
            BookCommentListActivity.startCommentList(this, data);
        }
    }

    private OnSingleClickListener maskClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            requireLogin(false);
        }
    };

    private EmojiMessageInputView.OnInputViewClickListener sendListener = new EmojiMessageInputView.OnInputViewClickListener() {
        @Override
        public void onSendClicked(String content) {
            commentData.setContent(content);
            sendComment();
        }
    };

    private EmojiMessageInputView.OnInputTextChangedListener textChangedListener = new EmojiMessageInputView.OnInputTextChangedListener() {
        @Override
        public void onInputTextFull() {
            showToast(getString(R.string.edit_full));
        }
    };

    private TouchEventDispatchListener touchListener = new TouchEventDispatchListener() {
        @Override
        public boolean interceptTouchEvent(BaseWebView view, MotionEvent event) {
            // Only ACTION_DOWN is considered, and only while the keyboard or emoji panel is open.
            // hideEmojiOrKeyboard's result decides whether the touch is consumed; every other
            // event goes on to the page.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (inputView != null) {
                    if (isKeyboardShown() || inputView.isEmojiLayoutShown()) {
                        return inputView.hideEmojiOrKeyboard();
                    }
                }
            }
            return false;
        }
    };

    @Override
    protected WebBaseJavascriptObject createDefaultJsObject() {
        // Wraps the base bridge object and adds replyBookComment for the page.
        return new WebBaseJavascriptObjectWrapper(this) {
            @Override
            @JavascriptInterface
            public String replyBookComment(String params) {
                if (DEBUG) {
                    LogUtils.i("BookCommentEditActivity", "replyBookComment：" + params);
                }

                JsParams reader = new JsParams(params);
                // Every reply field is overwritten from this call, so a key the page omits
                // replaces the earlier value.
                commentData.setBookId(reader.getString("bookId"));
                commentData.setBookName(reader.getString("bookName"));
                commentData.setAuthorName(reader.getString("authorName"));
                commentData.setRootMid(reader.getString("rootMid"));
                commentData.setRootUid(reader.getString("rootUid"));
                commentData.setRootUname(reader.getString("rootUname"));
                commentData.setReplyType(reader.getInt("replyType"));
                commentData.setReplyMid(reader.getString("replyMid"));
                commentData.setReplyUid(reader.getString("replyUid"));
                commentData.setReplyComment(reader.getString("replyComment"));
                commentData.setReplyUname(reader.getString("replyUname"));

                // Bridge calls run off the UI thread, so opening the input is posted. The call
                // returns true before the input has appeared.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReplyInput();
                    }
                });
                return new JsResultBuilder()
                        .buildResult(true);
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (inputView != null) {
            // The input sees the back press first, and then the base handles it together with the
            // keyboard state.
            inputView.onBackPressed();
        }

        onBackPressedWithKeyboard();
    }

    @Override
    public void onKeyboardPopup(boolean isShown) {
        super.onKeyboardPopup(isShown);
        if (inputView != null) {
            // The keyboard height is passed on so the input view can adjust to the keyboard's
            // size.
            inputView.onKeyboardPopup(isShown, getKeyboardHeight());
        }
    }
}
