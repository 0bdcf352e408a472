/*
 * Shows a book's comments as a web page and links it to the native comment editor. The book fields
 * arrive as intent extras and choose the page URL before the browser base class is created. When a
 * page loads, its page id is read as parameters that may replace those fields, decide whether a
 * bottom write-comment entry is shown and supply the script used to insert new comments. Tapping
 * the entry opens the editor with a listener. For a result with status 1 and a logged-in user,
 * that listener passes the comment and user data to the page script.
 */
package com.melnetro.android.features.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.melnetro.android.AppConfig;
import com.melnetro.android.app.ActivityUtils;
import com.melnetro.android.app.urls.CommentPageUrls;
import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.browser.BrowserActivity;
import com.melnetro.android.core.browser.js.JsResultBuilder;
import com.melnetro.android.core.browser.js.JsParams;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.LogUtils;
import com.melnetro.android.utils.OnSingleTapUtils;
import com.melnetro.android.utils.WeakReferenceWrapper;

public class BookCommentListActivity extends BrowserActivity {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private String bookId;
    private String bookName;
    private String authorName;
    private String mSource;
    /**
     * Script target from the last loaded page; it is read when a comment result arrives, and an
     * empty value stops insertion.
     */
    private String commentJsUrl;

    private View commentView;
    private CommentListener commentListener;


    /**
     * Only the book id, name, author and source are passed on; any other fields of the data are
     * dropped.
     */
    public static void startCommentList(Activity activity, BookCommentData bookCommentData) {
        Intent intent = new Intent(activity, BookCommentListActivity.class);
        intent.putExtra("bookId", bookCommentData.getBookId());
        intent.putExtra("bookName", bookCommentData.getBookName());
        intent.putExtra("authorName", bookCommentData.getAuthorName());
        intent.putExtra("source", bookCommentData.getSource());
        ActivityUtils.startActivitySafely(activity, intent);
        ActivityUtils.setPendingTransitionLeftRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        bookName = intent.getStringExtra("bookName");
        authorName = intent.getStringExtra("authorName");
        mSource = intent.getStringExtra("source");

        // The URL is built from the extras and set before super.onCreate is called.
        setUrl(CommentPageUrls.getBookCommentUrl(bookId, mSource));

        super.onCreate(savedInstanceState);
    }

    /**
     * The script URL is stored even when the entry is hidden. Showing inflates the entry only
     * once, without attaching it, and adds it through addBottomView; hiding removes it and clears
     * the field, so a later show inflates a fresh one.
     */
    private void showCommentEntry(boolean show, String url) {
        this.commentJsUrl = url;

        if (show) {
            // The entry view is inflated and added only when it is not already shown.
            if (commentView == null) {
                commentView = LayoutInflater.from(this).inflate(R.layout.view_bookcomment, getBottomContainer(), false);
                commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that OnSingleTapUtils does not count as single taps are ignored.
                        if (!OnSingleTapUtils.isSingleTap()) {
                            return;
                        }
                        openCommentEditor();
                    }
                });
                addBottomView(commentView);
            }
        } else {
            if (commentView != null) {
                removeBottomView(commentView);
                commentView = null;
            }
        }
    }

    /**
     * Uses the current book fields, which a loaded page may have replaced. The listener is created
     * once and reused on later openings, and only its wrapped form is handed to the editor.
     */
    private void openCommentEditor() {
        BookCommentData commentData = new BookCommentData();
        commentData.setBookId(bookId);
        commentData.setAuthorName(authorName);
        commentData.setBookName(bookName);
        commentData.setSource(mSource);
        if (commentListener == null) {
            commentListener = new CommentListener() {

                @Override
                public void onCommentResult(BookCommentData bookCommentData) {
                    if (TextUtils.isEmpty(commentJsUrl)
                            || bookCommentData == null
                            || 1 != bookCommentData.getStatus()) {
                        return;
                    }
                    Account user = AccountManagerHolder.getInstance().getCurrentAccount();
                    if (user == null) {
                        return;
                    }

                    // Builds a success result from the account and the returned comment, then
                    // turns it into a call of the page script.
                    JsResultBuilder jsParamsBuilder = new JsResultBuilder();
                    jsParamsBuilder.put("nickName", user.username)
                            .put("userId", user.uid)
                            .put("userIconUrl", user.portraitUri)
                            .put("bookId", bookCommentData.getBookId())
                            .put("bookName", bookCommentData.getBookName())
                            .put("authorName", bookCommentData.getAuthorName())
                            .put("comment", bookCommentData.getComment())
                            .put("commentId", bookCommentData.getCommentId())
                            .put("commentTime", bookCommentData.getCommentTime())
                            .buildResult(true);
                    String newCommentJs = jsParamsBuilder.toJsCall(commentJsUrl);
                    loadJavascript(newCommentJs);
                }
            };
        }

        BookCommentEditActivity.startCommentEdit(this, commentData, WeakReferenceWrapper.wrap(commentListener));
    }

    @Override
    protected void onPageLoadSuccess(String pageId) {
        if (DEBUG) {
            LogUtils.i("BookCommentListActivity", "onPageLoadSuccess:" + pageId);
        }
        if (!TextUtils.isEmpty(pageId)) {
            JsParams reader = new JsParams(pageId);
            boolean showWriteComment = reader.getBoolean("showWriteComment");
            String insertCommentJs = reader.getRawString("insertCommentJs");

            String bookId = reader.getString("bookId");
            String bookName = reader.getString("bookName");
            String authorName = reader.getString("authorName");
            String source = reader.getString("source");
            if (!TextUtils.isEmpty(bookId)) {
                this.bookId = bookId;
            }
            if (!TextUtils.isEmpty(bookName)) {
                this.bookName = bookName;
            }
            if (!TextUtils.isEmpty(authorName)) {
                this.authorName = authorName;
            }
            if (!TextUtils.isEmpty(source)) {
                this.mSource = source;
            }

            showCommentEntry(showWriteComment, insertCommentJs);
        }
        super.onPageLoadSuccess(pageId);
    }
}
