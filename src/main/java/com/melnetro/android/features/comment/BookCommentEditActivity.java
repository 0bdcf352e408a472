/*
 * Lets a user write a comment on one book, keep it as a per-book draft and send it. A caller
 * passes the book data and an optional result listener through DataHolder rather than the intent.
 * Setup runs in onDelayedCreate, which reads those values, builds the views and restores any
 * draft. A text watcher keeps the send menu item and the character counter in step with the text,
 * and the emoji button swaps the soft keyboard for an emoji panel. Sending runs a UI, worker, UI
 * task chain; on success the listener is called, the book's comment list opens and this screen
 * finishes, and onDestroy saves or deletes the draft.
 */
package com.melnetro.android.features.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.MelneTroApplication;
import com.melnetro.android.core.network.config.ResultInfo;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.emoji.EmojiSlidePageView;
import com.melnetro.android.ui.emoji.EmojiconEditText;
import com.melnetro.android.ui.menu.MenuItem;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.Utility;
import com.melnetro.android.utils.cache.DataHolder;
import com.mivatec.feature.action.handler.ConfigSettings;

public class BookCommentEditActivity extends ActionBarActivity {

    private static final String TAG = Utility.getStandardTagName("BookCommentEditActivity");
    private static final boolean DEBUG = AppConfig.DEBUG;

    private EmojiconEditText editText;
    private TextView tipsView;
    private ImageView emojiButton;
    private EmojiSlidePageView emojiPage;
    private MenuItem sendMenuItem;
    /**
     * Drafts are read, written and deleted by book id.
     */
    private CommentStorage commentStorage = new CommentStorage();

    private BookCommentData commentData;
    private CommentListener commentListener;

    /**
     * Default limit that initViews replaces with the configured value; the input filter, the
     * counter, the cursor clamp and the send check all use it.
     */
    private int maxLength = 1000;

    public static void startCommentEdit(Activity activity, BookCommentData commentData) {
        startCommentEdit(activity, commentData, null);
    }

    /**
     * Both keys are cleared before the new values are stored, so a null listener cannot leave an
     * earlier caller's listener in place; onDelayedCreate reads the two keys back.
     */
    public static void startCommentEdit(Activity activity, BookCommentData commentData, CommentListener commentListener) {
        DataHolder.remove("comment_data");
        DataHolder.remove("comment_listener");
        DataHolder.put("comment_data", commentData);
        DataHolder.put("comment_listener", commentListener);
        Intent intent = new Intent(activity, BookCommentEditActivity.class);
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate; with delayed creation, layout and data loading
        // happen in onDelayedCreate rather than here.
        setWatchKeyboardStatusFlag(true);
        setDelayedCreate(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDelayedCreate() {
        super.onDelayedCreate();

        this.commentData = (BookCommentData) DataHolder.get("comment_data");
        this.commentListener = (CommentListener) DataHolder.get("comment_listener");

        // Without a book id there is nothing to comment on or to key a draft by, so the screen
        // closes with an invalid-parameters toast; editText stays null, which saveDraft checks
        // for.
        if (this.commentData == null || TextUtils.isEmpty(this.commentData.getBookId())) {
            finish();
            ToastUtils.show(R.string.params_invalid);
            return;
        }

        setContentView(R.layout.activity_book_comment_edit);
        initViews();

        // Must run after initViews because it writes into editText.
        loadSavedComment();

        // initViews left the field unfocused; after 280 ms it becomes focusable, takes focus and
        // the soft keyboard opens.
        MelneTroApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewFocus(editText, true);
                Utility.showInputMethod(getApplication(), editText);
            }
        }, 280);
    }

    /**
     * The length filter also applies to setText, so a draft longer than the current limit is cut;
     * clamping the cursor to maxLength keeps it in range, e.g. a 1200-character draft with a limit
     * of 1000 puts the cursor at 1000.
     */
    private void loadSavedComment() {
        BookComment savedComment = commentStorage.getComment(commentData.getBookId());
        if (savedComment != null && !TextUtils.isEmpty(savedComment.getComment())) {
            String comment = savedComment.getComment();
            editText.setText(comment);
            editText.setSelection(Math.min(comment.length(), maxLength));
        }
    }

    /**
     * Called from onDestroy: non-empty text is stored as the book's draft with status 0, and empty
     * text deletes the draft, so clearing the text after a successful send also removes it.
     * Returns early when setup never ran.
     */
    private void saveDraft() {
        if (editText == null || commentData == null || TextUtils.isEmpty(commentData.getBookId())) {
            return;
        }
        String comment = editText.getText().toString();
        String bookId = commentData.getBookId();
        if (TextUtils.isEmpty(comment)) {
            commentStorage.deleteComment(bookId);
        } else {
            BookComment bookComment = new BookComment();
            bookComment.setComment(comment);
            bookComment.setBookId(bookId);
            bookComment.setStatus(0);
            commentStorage.saveComment(bookComment);
        }
    }

    @Override
    protected void onDestroy() {
        saveDraft();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBackPressedWithKeyboard();
    }

    private void initViews() {
        editText = (EmojiconEditText) findViewById(R.id.edit_book_comment_edit);
        tipsView = (TextView) findViewById(R.id.edit_book_comment_tips);
        emojiButton = (ImageView) findViewById(R.id.edit_book_comment_emoji_button);
        emojiPage = (EmojiSlidePageView) findViewById(R.id.edit_book_comment_emoji_page);

        editText.setEmojiconSize(Utility.dip2px(this, 20));

        // The configured limit replaces the default before the filter and counter use it, so both
        // agree.
        maxLength = ConfigSettings.getInstance().getInt("config_key_commentMaxLimit", 1000);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Sets the counter before any typing, e.g. 0 of 1000.
        updateNumberTips(editText.getText().length());

        // Switches between emoji panel and keyboard: the keyboard is hidden before the panel
        // shows, and the panel is dismissed before the keyboard returns.
        emojiButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (emojiPage.isShown()) {
                    toggleEmojiPanel(false);
                    Utility.showInputMethod(BookCommentEditActivity.this, editText);
                } else {
                    Utility.hideInputMethod(BookCommentEditActivity.this, editText);
                    toggleEmojiPanel(true);
                }
            }
        });

        emojiPage.setEmojiconEditText(editText);

        editText.addTextChangedListener(textWatcher);

        setViewFocus(editText, false);
    }

    private void setViewFocus(View view, boolean focusable) {
        if (view != null) {
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
            if (focusable) {
                view.requestFocus();
            } else {
                view.clearFocus();
            }
        }
    }


    private void updateNumberTips(int length) {
        tipsView.setText(getString(R.string.edit_book_comment_number_tips, length, maxLength));
    }

    /**
     * The panel takes the last known keyboard height, so the layout keeps its size when switching;
     * when no height is known (0 or less), its layout height is left as is. The button icon shows
     * the input a tap would switch to.
     */
    private void toggleEmojiPanel(boolean show) {
        if (show) {
            emojiButton.setImageResource(R.drawable.input_keyboard_icon_selector);
            int keyboardHeight = getKeyboardHeight();
            if (keyboardHeight > 0) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emojiPage.getLayoutParams();
                param.height = keyboardHeight;
            }
            emojiPage.show();
        } else {
            emojiPage.dismiss();
            emojiButton.setImageResource(R.drawable.input_emoji_icon_selector);
        }
    }

    /**
     * Hides the emoji panel whenever the keyboard appears, so the two are never shown together.
     */
    @Override
    public void onKeyboardPopup(boolean popup) {
        super.onKeyboardPopup(popup);
        if (popup) {
            toggleEmojiPanel(false);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);

        // Item id 1 is matched in onOptionsMenuItemSelected; the item starts disabled and the text
        // watcher enables it.
        sendMenuItem = new MenuItem(this, 1, getString(R.string.send));
        sendMenuItem.setAlwaysShow(true);
        sendMenuItem.setEnabled(false);
        actionBar.addMenuItem(sendMenuItem);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                sendComment();
                break;
        }
        super.onOptionsMenuItemSelected(item);
    }

    /**
     * Without a network only a toast is shown. Otherwise three tasks run in order: on the UI
     * thread the keyboard hides and a loading dialog appears; on a worker thread the text is
     * copied into commentData and sent; back on the UI thread the dialog closes and the API
     * result, passed in as result, is handled.
     */
    private void sendComment() {
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(getString(R.string.no_network));
            return;
        }
        getTaskManager().next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object result) {
                Utility.hideInputMethod(BookCommentEditActivity.this, editText);
                showLoadingDialog(getString(R.string.sending));
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object result) {
                prepareComment();
                return CommentApi.sendComment(commentData);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tk, Object result) {
                dismissLoadingDialog();
                handleCommentResult((ResultInfo<BookCommentData>) result);
                return null;
            }
        }).execute();
    }

    /**
     * Copies the current text into the shared commentData with status 0 just before sending.
     */
    private void prepareComment() {
        String comment = editText.getText().toString();
        commentData.setComment(comment);
        commentData.setStatus(0);
    }

    /**
     * A null result, or one with an empty message, gets the generic failure toast and stops here,
     * even if it reports success. Otherwise the server's message is shown unless the code is one
     * of the two login codes, and only a successful result goes on to onCommentSuccess.
     */
    private void handleCommentResult(ResultInfo<BookCommentData> result) {
        if (DEBUG) {
            LogUtils.i(TAG, "handleCommentResult: result=" + (result == null ? "null" : result.getErrCode() + result.getErrMsg()));
        }
        if (result == null || TextUtils.isEmpty(result.getErrMsg())) {
            showToast(getString(R.string.comment_fail));
            return;
        }

        String errorCode = result.getErrCode();
        // These error codes mean a login is needed; no toast is shown for them
        if (TextUtils.equals("103001", errorCode)
                || TextUtils.equals("103002", errorCode)) {
            if (DEBUG) {
                LogUtils.d(TAG, "handleCommentResult: need login, errorCode=" + errorCode);
            }
        } else {
            showToast(result.getErrMsg());
        }
        if (result.isSuccess()) {
            onCommentSuccess(result.getResult());
        }
    }

    /**
     * The parameter is the server's returned data and shadows the field: the listener gets the
     * returned data, while the comment list opens with book fields copied from the field. Clearing
     * the text first makes saveDraft in onDestroy delete the draft.
     */
    private void onCommentSuccess(BookCommentData commentData) {
        editText.getText().clear();

        if (commentListener != null && commentData != null) {
            if (DEBUG) {
                LogUtils.i(TAG, "onCommentSuccess: callBack mResultListener");
            }
            commentListener.onCommentResult(commentData);
        }

        BookCommentData data = new BookCommentData();
        data.setBookId(this.commentData.getBookId());
        data.setBookName(this.commentData.getBookName());
        data.setAuthorName(this.commentData.getAuthorName());
        data.setSource(this.commentData.getSource());
        BookCommentListActivity.startCommentList(this, data);
        finish();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (sendMenuItem != null) {
                int textLength = s.toString().trim().length();
                if (textLength < 2 || textLength > maxLength) {
                    if (sendMenuItem.isEnabled()) {
                        sendMenuItem.setEnabled(false);
                        getBdActionBar().notifyMenuItemUpdated(sendMenuItem);
                    }
                } else {
                    if (!sendMenuItem.isEnabled()) {
                        sendMenuItem.setEnabled(true);
                        getBdActionBar().notifyMenuItemUpdated(sendMenuItem);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length < maxLength) {
                tipsView.setTextColor(getResources().getColor(R.color.edit_text_color_hint));
            } else {
                tipsView.setTextColor(getResources().getColor(R.color.common_yellow_day));
            }
            updateNumberTips(length);
        }
    };
}
